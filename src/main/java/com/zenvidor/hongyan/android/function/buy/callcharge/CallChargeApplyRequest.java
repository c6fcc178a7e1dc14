/*
 * Sends the phone number as the single "phone" parameter to "huafei/apply". The reply's data
 * object is handed back unparsed, so callers read any fields they need from it themselves.
 */
package com.zenvidor.hongyan.android.function.buy.callcharge;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies for the phone credit that comes with a VIP plan, to the given phone number.
 */
public class CallChargeApplyRequest extends SecureRequest<JSONObject> {
    private String phone;

    public CallChargeApplyRequest(String phone, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("huafei/apply"), listener);
        this.phone = phone;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // The number is sent exactly as given, with no checks here. CallChargeApplyActivity trims
        // it and rejects empty input before building this request.
        params.put("phone", phone);
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
