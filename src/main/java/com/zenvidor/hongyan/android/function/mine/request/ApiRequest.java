/*
 * Sends the uid given at construction as the only parameter and turns the reply data into a
 * CarAuthBean with Gson, whose fields are filled from matching JSON keys.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.function.mine.bean.CarAuthBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the car verification of a user.
 */
public class ApiRequest extends SecureRequest<CarAuthBean> {
    private final String uid;

    public ApiRequest(String url, String uid, ResponseListener<CarAuthBean> listener) {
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
    public CarAuthBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // A new Gson is built per reply; keys with no matching field are ignored and missing keys
        // leave fields at their defaults.
        return new Gson().fromJson(data.toString(), CarAuthBean.class);
    }
}
