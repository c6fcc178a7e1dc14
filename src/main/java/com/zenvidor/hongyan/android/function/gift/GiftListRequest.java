/*
 * Posts to the giftlist endpoint, filtered by panel type unless the type is ALL. The data.list
 * array of the response becomes a list of GiftBean objects through Gson.
 */
package com.zenvidor.hongyan.android.function.gift;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gifts of one panel type (data.list, in panel order); without a type, the whole catalog.
 */
public class GiftListRequest extends SecureRequest<List<GiftBean>> {
    /** Asks for the whole catalog. */
    public static final int ALL = -1;

    /**
     * ALL (-1) means no filter; any other value is sent as the type parameter.
     */
    private int type;

    public GiftListRequest(int type, ResponseListener<List<GiftBean>> listener) {
        super(ApiUrls.apiUrl("giftlist"), listener);
        this.type = type;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // With type ALL the params map stays empty, so the server gets no type and returns the
        // whole catalog.
        if (type != ALL) {
            params.put("type", String.valueOf(type));
        }
        return params;
    }

    @Override
    public List<GiftBean> parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        JSONArray list = dataObj.optJSONArray("list");
        // A response without a list yields an empty list rather than null, so callers can loop
        // over the result without a null check.
        if (list == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(list.toString(), new TypeToken<List<GiftBean>>() {
        }.getType());
    }
}
