/*
 * Requests user/basic with no parameters and converts the whole reply to UserBasicBean with Gson,
 * which fills fields whose names match the JSON keys.
 */
package com.zenvidor.hongyan.android.common.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.bean.UserBasicBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBasicRequest extends SecureRequest<UserBasicBean> {

    public UserBasicRequest(ResponseListener<UserBasicBean> listener) {
        super(ApiUrls.apiUrl("user/basic"), listener);
    }

    @Override
    public UserBasicBean parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        // A new Gson instance is made on each parse, and the JSON object is turned back into text
        // first because this fromJson overload takes a String.
        return new Gson().fromJson(jsonObject.toString(), UserBasicBean.class);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
