/*
 * Sends the uid as the only parameter and maps the reply data onto IdAuthBean with Gson, the same
 * pattern ApiRequest follows for the car verification.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.function.mine.bean.IdAuthBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the job verification of a user.
 */
public class IdAuthInfoRequest extends SecureRequest<IdAuthBean> {
    private final String uid;

    public IdAuthInfoRequest(String url, String uid, ResponseListener<IdAuthBean> listener) {
        super(url, listener);
        this.uid = uid;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        return params;
    }

    @Override
    public IdAuthBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Fields of IdAuthBean with no matching key in data keep their default values.
        return new Gson().fromJson(data.toString(), IdAuthBean.class);
    }
}
