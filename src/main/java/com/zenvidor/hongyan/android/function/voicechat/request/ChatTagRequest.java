/*
 * Asks the room/tags endpoint for the category tags and passes its data object to the listener as
 * a raw JSONObject, leaving the caller to read the fields.
 */
package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the room category tags; the answer holds "tags" and "default_tag_id".
 */
public class ChatTagRequest extends SecureRequest<JSONObject> {
    public ChatTagRequest(ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("room/tags"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        // A fresh empty map, because this request adds no fields of its own.
        Map<String, String> params = new HashMap<>();
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return dataObj;
    }
}
