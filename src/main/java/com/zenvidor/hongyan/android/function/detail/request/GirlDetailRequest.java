/*
 * Loads one beauty's profile by id and maps the whole data object to a GirlBean with Gson.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美女详情资料
 */
public class GirlDetailRequest extends SecureRequest<GirlBean> {

    private String girlId;

    public GirlDetailRequest(String girlId, ResponseListener<GirlBean> listener) {
        super(ApiUrls.apiUrl("beauty_detail"), listener);
        this.girlId = girlId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", girlId);
        return params;
    }

    @Override
    public GirlBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Gson matches JSON keys to GirlBean field names. Missing keys leave default values, and a
        // type mismatch throws, which fails the parse. A new Gson instance is made for each
        // response.
        return new Gson().fromJson(data.toString(), GirlBean.class);
    }
}
