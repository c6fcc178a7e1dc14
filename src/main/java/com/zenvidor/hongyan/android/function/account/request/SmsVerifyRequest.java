/*
 * Sends a mobile number through encryptParams to the fixed api czjs_s endpoint and passes the
 * reply JSONObject back unchanged; unlike SmsCodeRequest, the caller does not choose the URL.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerifyRequest extends SecureRequest {
    private String mobile;

    public SmsVerifyRequest(String mobile, ResponseListener listener) {
        super(ApiUrls.apiUrl("czjs_s"), listener);
        this.mobile = mobile;
    }

    @Override
    public Object parseData(JSONObject data) throws JSONException, IllegalStateException {
        handleResponse(data);
        return data;
    }

    public JSONObject handleResponse(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        // The plain map is replaced by whatever encryptParams returns.
        return encryptParams(params);
    }
}
