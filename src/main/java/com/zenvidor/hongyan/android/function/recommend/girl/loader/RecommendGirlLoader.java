/*
 * Posts one request without parameters to the newuser_recommend_girls endpoint. It turns the
 * response's list array into NewUserRecommendGirlBean objects with Gson, for the listener given to
 * the constructor.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.loader;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.NewUserRecommendGirlBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载给新用户推荐的小姐姐
 */
public class RecommendGirlLoader extends SecureRequest<List<NewUserRecommendGirlBean>> {

    public RecommendGirlLoader(ResponseListener<List<NewUserRecommendGirlBean>> listener) {
        super(ApiUrls.apiUrl("newuser_recommend_girls"), listener);
    }

    public void load() {
        post();
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public List<NewUserRecommendGirlBean> parseData(JSONObject data) throws JSONException, IllegalStateException {
        JSONArray list = data.optJSONArray("list");
        // A response without a list array gives an empty list rather than null.
        if (list == null) {
            return new ArrayList<>();
        }
        // Gson needs the TypeToken to keep the element type of the generic list.
        return new Gson().fromJson(list.toString(), new TypeToken<List<NewUserRecommendGirlBean>>() {
        }.getType());
    }
}
