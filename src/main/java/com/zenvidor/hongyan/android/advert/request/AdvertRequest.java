/*
 * Requests adverts of one type from the advert API and turns the advert field of the response data
 * into an AdvertData holding a list of AdvertBean.
 */
package com.zenvidor.hongyan.android.advert.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.advert.bean.AdvertData;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertRequest extends SecureRequest<AdvertData> {

    /**
     * Sent as the type parameter; it stays 0 unless setType is called before the request runs.
     */
    private int adType;

    public AdvertRequest(ResponseListener<AdvertData> responseListener) {
        super(ApiUrls.apiUrl("advert"), responseListener);
    }

    /**
     * Returns this so the type can be set in the same expression that creates the request.
     */
    public AdvertRequest setType(int type) {
        this.adType = type;
        return this;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + adType);
        return params;
    }

    @Override
    public AdvertData parseData(JSONObject data) throws JSONException, IllegalStateException {
        AdvertData advertData = new AdvertData();
        // optString gives an empty string when the advert key is absent, and Gson returns null for
        // empty input, so setData can receive null instead of an empty list.
        List<AdvertBean> banners = new Gson().fromJson(data.optString("advert"), new TypeToken<List<AdvertBean>>() {
        }.getType());

        advertData.setData(banners);

        return advertData;
    }
}
