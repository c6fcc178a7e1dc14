/*
 * Fetches the list of broadcast messages and hands each result to an optional outside listener. It
 * retries one minute later when the list comes back empty or the request fails. load() cancels any
 * queued retry, builds one request on first use with the internal listener, and posts it unless it
 * is already requested. The handler's message 0 calls load() again, and cancelPending() drops a
 * queued retry.
 */
package com.zenvidor.hongyan.android.function.recommend.girl;

import android.os.Handler;
import android.os.Message;

import com.zenvidor.hongyan.android.function.recommend.girl.bean.BroadcastMsg;
import com.zenvidor.hongyan.android.function.recommend.girl.request.BroadcastRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.List;

/**
 * 广播信息数据请求器
 */
public class BroadcastMsgLoader {

    private BroadcastRequest request;
    private SecureRequest.ResponseListener<List<BroadcastMsg>> listener;
    /**
     * Uses the looper of the thread that builds the loader; message 0 is the only one sent and
     * always means "call load() again".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                load();
            }
        }
    };

    private SecureRequest.ResponseListener<List<BroadcastMsg>> createListener() {
        return new SecureRequest.ResponseListener<List<BroadcastMsg>>() {
            @Override
            public void onSuccess(List<BroadcastMsg> msgList) {
                if (listener != null) {
                    listener.onSuccess(msgList);
                }
                // A non-empty list ends polling; null or empty schedules a retry 60 000 ms later.
                if (msgList == null || msgList.size() == 0) {
                    handler.sendEmptyMessageDelayed(0, 1000 * 60);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                if (listener != null) {
                    listener.onError(error);
                }
                handler.sendEmptyMessageDelayed(0, 1000 * 60);
            }
        };
    }

    public void setListener(SecureRequest.ResponseListener<List<BroadcastMsg>> listener) {
        this.listener = listener;
    }

    public void cancelPending() {
        handler.removeMessages(0);
    }

    public void load() {
        // Removing first keeps at most one queued retry when load() is also called by hand.
        handler.removeMessages(0);
        if (request == null) {
            request = new BroadcastRequest(createListener());
        }
        if (!request.isRequested()) {
            request.post();
        }

    }
}
