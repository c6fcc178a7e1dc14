/*
 * Requests the recharge options from a url given by the caller and maps the whole reply data
 * object onto PayChargeBeanV2 with Gson.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.function.mine.bean.PayChargeBeanV2;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the recharge options from the given url. It sends no params.
 */
public class PayChargeRequest extends SecureRequest<PayChargeBeanV2> {

    public PayChargeRequest(String url, ResponseListener<PayChargeBeanV2> listener) {
        super(url, listener);
    }

    @Override
    public Map<String, String> buildParams() {
        // Returns null instead of a map; what the request then sends is up to SecureRequest.
        return null;
    }

    @Override
    public PayChargeBeanV2 parseData(JSONObject data) throws JSONException, IllegalStateException {
        return new Gson().fromJson(data.toString(), PayChargeBeanV2.class);
    }
}
