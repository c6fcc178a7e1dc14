/*
 * Reads a "mobile" string from the usermobile endpoint, sending no parameters.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取使用正在登录的手机号
 */
public class UserMobileRequest extends SecureRequest<String> {

    public UserMobileRequest(ResponseListener<String> listener) {
        super(ApiUrls.apiUrl("usermobile"), listener);
    }

    @Override
    public String parseData(JSONObject data) throws JSONException, IllegalStateException {
        if (data != null){
            // optString gives "" when the field is missing, so only a null reply yields null.
            return data.optString("mobile");
        }
        return null;
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
