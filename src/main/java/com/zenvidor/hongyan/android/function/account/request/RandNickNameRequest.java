/*
 * Fetches a random nickname with no parameters and maps the whole reply object into a
 * RandNickNameBean with Gson.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.bean.RandNickNameBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RandNickNameRequest extends SecureRequest<RandNickNameBean> {

    public RandNickNameRequest(ResponseListener<RandNickNameBean> listener) {
        super(ApiUrls.apiUrl("randnickname"), listener);
    }

    @Override
    public RandNickNameBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // A null reply yields a null bean instead of a parse error.
        if (data == null) {
            return null;
        }
        // Turns the JSONObject back into text so Gson can bind it; bean fields with no matching
        // key keep their defaults.
        RandNickNameBean RandNickNameBeans = new Gson().fromJson(data.toString(), new TypeToken< RandNickNameBean>() {
        }.getType());
        return RandNickNameBeans;
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
