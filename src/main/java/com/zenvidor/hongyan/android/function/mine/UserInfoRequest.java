/*
 * Requests a user's profile through SecureRequest, sending uid when one is given. The response is
 * handed as raw JSON to the shared UserCache, then mapped to a UserBean with Gson.
 */
package com.zenvidor.hongyan.android.function.mine;

import com.zenvidor.hongyan.android.function.mine.bean.UserBean;
import com.zenvidor.hongyan.android.function.mine.cache.UserCache;
import com.zenvidor.hongyan.android.utils.StringUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends SecureRequest<UserBean> {
    private UserBean user = null;
    private String uid = null;

    public UserInfoRequest(String url, String uid, ResponseListener<UserBean> listener) {
        super(url, listener);
        this.uid = uid;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // With a null uid, the request is built without a uid parameter.
        if (uid != null) {
            params.put("uid", uid);
        }
        return params;
    }

    @Override
    public UserBean parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        // The cache is updated before the Gson mapping, so it receives the response even if
        // mapping then throws.
        UserCache.getInstance().update(jsonObject);
        Gson gson = new Gson();
        user = gson.fromJson(StringUtils.toStringOrEmpty(jsonObject),
                new TypeToken<UserBean>() {
                }.getType());
        // The parsed bean is also kept in user, which is replaced on each parse.
        return user;
    }
}
