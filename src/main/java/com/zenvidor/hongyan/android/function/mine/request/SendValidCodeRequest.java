package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.function.account.request.SmsCodeRequest;

import org.json.JSONObject;

/**
 * Sends an SMS code to the phone being bound: an SMS code request on the binding url.
 */
public class SendValidCodeRequest extends SmsCodeRequest {

    public SendValidCodeRequest(String url, String mobile, ResponseListener<JSONObject> listener) {
        super(url, mobile, listener);
    }
}
