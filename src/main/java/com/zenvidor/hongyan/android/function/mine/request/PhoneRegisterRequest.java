/*
 * Posts the phone number and SMS code to the fixed beauty checkcode url and hands the listener
 * only the msg text of the reply.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a phone number and its SMS code before the join application goes on. The listener gets
 * the server's message.
 */
public class PhoneRegisterRequest extends SecureRequest<String> {
    private final String mobile;
    private final String code;

    public PhoneRegisterRequest(String mobile, String code, ResponseListener<String> listener) {
        // The url is fixed here, unlike most requests in this package, which take it from the
        // caller.
        super(ApiUrls.beautyUrl("checkcode"), listener);
        this.mobile = mobile;
        this.code = code;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        return params;
    }

    @Override
    public String parseData(JSONObject data) throws JSONException, IllegalStateException {
        // A null data object gives null; data without a msg key gives the empty string, since
        // optString falls back to it.
        return data == null ? null : data.optString("msg");
    }
}
