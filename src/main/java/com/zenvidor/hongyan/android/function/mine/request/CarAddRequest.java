package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits the car verification: the car name and the storage key of the uploaded licence picture.
 * The listener gets the server's message.
 */
public class CarAddRequest extends SecureRequest<String> {
    private final String uid;
    private final String key;
    private final String carName;

    public CarAddRequest(String url, String uid, String key, String carName, ResponseListener<String> listener) {
        super(url, listener);
        this.uid = uid;
        this.key = key;
        this.carName = carName;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("key", key);
        params.put("car_name", carName);
        return params;
    }

    @Override
    public String parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data == null ? null : data.optString("msg");
    }
}
