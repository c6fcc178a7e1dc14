/*
 * Requests the short star-beauty info that StarBeautyManager loads and caches. It sends no
 * parameters, and Gson maps the whole data object onto a StarBeautyInfoBean.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.bean.StarBeautyInfoBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * description: 星妹妹信息请求数据类
 * */
public class ShortInfoRequest extends SecureRequest<StarBeautyInfoBean> {

    public ShortInfoRequest(ResponseListener<StarBeautyInfoBean> listener) {
        super(ApiUrls.apiUrl("star_beauty_short_info"), listener);
    }

    @Override
    public StarBeautyInfoBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // A null data object produces a null bean, which StarBeautyManager then stores as its
        // info.
        if (data != null) {
            Gson gson = new Gson();
            return gson.fromJson(data.toString(),
                    new TypeToken<StarBeautyInfoBean>() {
                    }.getType());
        }
        return null;
    }

    @Override
    public Map<String, String> buildParams() {
        // No request parameters are sent for this endpoint.
        return null;
    }

}
