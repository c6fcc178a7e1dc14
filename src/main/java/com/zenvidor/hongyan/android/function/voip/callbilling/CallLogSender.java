/*
 * Lazily created singleton that uploads a call log, tagged with a trace id and a version number,
 * by sending a SendCallLogRequest with put(). Both response callbacks are empty, so the caller
 * gets no result and a failed upload is not retried.
 */
package com.zenvidor.hongyan.android.function.voip.callbilling;

import com.zenvidor.hongyan.android.function.voip.request.SendCallLogRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import org.json.JSONObject;

public class CallLogSender {

    private static CallLogSender instance;

    /**
     * Not synchronized: the first caller creates the instance and every later call returns that
     * same object.
     */
    public static CallLogSender getInstance() {
        if (instance == null) {
            instance = new CallLogSender();
        }
        return instance;
    }

    public void sendCallLog(String traceId, String log, int version) {
        new SendCallLogRequest(traceId, log, version, new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onError(ErrorCollector error) {
            }
        }).put();
    }
}
