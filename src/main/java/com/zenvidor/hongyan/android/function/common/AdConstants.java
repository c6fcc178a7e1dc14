package com.zenvidor.hongyan.android.function.common;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The adverts of one ad position ("advert", param "type"), with the position numbers the app
 * asks for.
 */
public class AdConstants extends SecureRequest<AdvertBean> {

    /** The banner above the voice chat rooms. */
    public static final int POSITION_ID = 1;
    /** The popup advert on the recommend page. */
    public static final int RECOMMEND_AD = 2;

    private final int type;

    public AdConstants(int type, ResponseListener<AdvertBean> listener) {
        super(ApiUrls.apiUrl("advert"), listener);
        this.type = type;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        return params;
    }

    @Override
    public AdvertBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return new Gson().fromJson(dataObj.toString(), AdvertBean.class);
    }
}
