/*
 * Asks for the current account's visitors and adds no parameters of its own. The data object is
 * returned unparsed, so the listener reads viewer_count and list itself.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 看过我的美女：data 中 viewer_count 为人数，list 为来访者
 */
public class BeautyVisitedRequest extends SecureRequest<JSONObject> {

    public BeautyVisitedRequest(ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("beauty_visited"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
