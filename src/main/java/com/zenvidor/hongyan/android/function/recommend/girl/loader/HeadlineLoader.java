/*
 * Wraps BroadcastRequest with request, which posts it, and isRequesting, which reports
 * isRequested; parsing of the message list is inherited.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.loader;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.BroadcastMsg;
import com.zenvidor.hongyan.android.function.recommend.girl.request.BroadcastRequest;

import java.util.List;

/**
 * 头条消息加载器
 */
public class HeadlineLoader extends BroadcastRequest {

    public HeadlineLoader(ResponseListener<List<BroadcastMsg>> listener) {
        super(listener);
    }

    public boolean isRequesting() {
        return isRequested();
    }

    public void request() {
        post();
    }
}
