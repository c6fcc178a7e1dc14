/*
 * Sends a single p_id parameter holding the photo id as decimal text and passes the reply data
 * object to the listener unchanged, so the caller reads any result fields itself.
 */
package com.zenvidor.hongyan.android.function.mine.editinfo;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one photo of the user's photo wall by its id.
 */
public class DeletePhotoRequest extends SecureRequest<JSONObject> {
    private final int photoId;

    public DeletePhotoRequest(String url, int photoId, ResponseListener<JSONObject> listener) {
        super(url, listener);
        this.photoId = photoId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // An id of 42 goes out as p_id=42.
        params.put("p_id", String.valueOf(photoId));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
