package com.zenvidor.hongyan.android.function.voicechat;

import com.zenvidor.hongyan.android.function.voip.VoipManager;

/** The voice channel as the app's engine holds it. */
final class VoipRtc {
    private VoipRtc() {
    }

    static String channel() {
        return VoipManager.getInstance().getRtcEngine().getCurrentChannel();
    }
}
