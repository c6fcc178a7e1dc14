/*
 * Calls the tic endpoint with the device's current time in milliseconds as parameter bs. The
 * parameters pass through encodeParams from SecureRequest, and the parsed reply is returned
 * unchanged.
 */
package com.zenvidor.hongyan.android.common.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校对时间戳
 */
public class TimestampRequest extends SecureRequest {


    public TimestampRequest(ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("tic"), listener);
    }

    @Override
    public Object parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        handleResponse(jsonObject);
        return jsonObject;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The clock is read when buildParams runs, so the value reflects when the parameters are
        // built, not when the request was constructed.
        params.put("bs", System.currentTimeMillis() + "");
        return encodeParams(params);
    }

    /**
     * Returns its argument unchanged; as a public non-final method it is the point where a
     * subclass can change what parseData does with the reply.
     */
    public JSONObject handleResponse(JSONObject jsonObject) throws JSONException, IllegalStateException {
        return jsonObject;
    }
}
