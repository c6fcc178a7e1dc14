package com.zenvidor.hongyan.android.function.live.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A live stream matched to an incoming call, played behind the ringing screen.
 */
public class LiveMatchBean implements IBean {
    private String rtmpUrl;

    public String getRtmpUrl() {
        return rtmpUrl;
    }
}
