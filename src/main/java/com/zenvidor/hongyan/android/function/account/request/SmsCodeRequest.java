/*
 * Sends a mobile number, passed through encryptParams, to a caller-given URL and returns the reply
 * JSONObject unchanged. getSmsKey picks one of two mmhz_s URLs to use as that url.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeRequest extends SecureRequest {

    private String mobile;

    public SmsCodeRequest(String url, String mobile, ResponseListener<JSONObject> listener) {
        super(url, listener);
        this.mobile = mobile;
    }

    @Override
    public Object parseData(JSONObject data) throws JSONException, IllegalStateException {
        handleResponse(data);
        return data;
    }

    public JSONObject handleResponse(JSONObject data) throws JSONException,
            IllegalStateException {
        return data;
    }

    public static String getSmsKey(boolean isOldVCode) {
        // Returns a URL: true picks the api mmhz_s endpoint and false the beauty one, in the same
        // way as getResetKey.
        return isOldVCode ? ApiUrls.apiUrl("mmhz_s") : ApiUrls
                .beautyUrl("mmhz_s");
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // The map is encrypted as a whole, and what encryptParams returns is the body used, not
        // the plain map.
        return encryptParams(params);
    }

}
