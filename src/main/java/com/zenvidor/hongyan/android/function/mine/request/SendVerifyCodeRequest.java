package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.function.account.request.SmsCodeRequest;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an SMS code to a phone on the beauty route, as SmsCodeRequest does. The listener gets the
 * server's message.
 */
public class SendVerifyCodeRequest extends SecureRequest<String> {
    private final String mobile;

    public SendVerifyCodeRequest(String mobile, ResponseListener<String> listener) {
        super(SmsCodeRequest.getSmsKey(false), listener);
        this.mobile = mobile;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        return encryptParams(params);
    }

    @Override
    public String parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data == null ? null : data.optString("msg");
    }
}
