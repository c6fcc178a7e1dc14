/*
 * Requests the address of the rating page. The request adds no parameters of its own, and
 * parseData reduces the response data to its "url" field.
 */
package com.zenvidor.hongyan.android.function.mine.setting.request;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the url of the page where the app can be rated.
 */
public class AppScoreRequest extends SecureRequest<String> {

    public AppScoreRequest(String url, ResponseListener<String> listener) {
        super(url, listener);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public String parseData(JSONObject data) throws JSONException, IllegalStateException {
        // optString yields an empty string, not null, when "url" is missing.
        return data.optString("url");
    }
}
