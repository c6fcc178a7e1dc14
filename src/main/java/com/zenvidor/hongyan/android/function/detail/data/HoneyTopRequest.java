/*
 * Fetches a beauty's top contributors by sending her id as beauty_uid. parseData returns the data
 * object unchanged, so turning it into users and a count is up to the listener.
 */
package com.zenvidor.hongyan.android.function.detail.data;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美女贡献榜前几名：data 中 list 为用户（header, vip），count 为总人数
 */
public class HoneyTopRequest extends SecureRequest<JSONObject> {

    private String girlId;

    public HoneyTopRequest(String girlId, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("honey_top"), listener);
        this.girlId = girlId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // A null girlId is stored in the map as it is, since HashMap accepts null values.
        params.put("beauty_uid", girlId);
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
