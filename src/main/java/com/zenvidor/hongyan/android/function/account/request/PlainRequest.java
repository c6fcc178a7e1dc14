/*
 * Sends a request with no parameters to any given URL and hands back the reply JSONObject as its
 * result.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlainRequest extends SecureRequest {

    public PlainRequest(String url, ResponseListener listener) {
        super(url, listener);
    }

    @Override
    public Object parseData(JSONObject data) throws JSONException, IllegalStateException {
        handleResponse(data);
        return data;
    }

    @Override
    public Map<String, String> buildParams() {
        // Returns null rather than an empty map to mean no parameters.
        return null;
    }

    /**
     * Returns its input unchanged; parseData ignores this return value and passes data on itself.
     */
    public JSONObject handleResponse(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
