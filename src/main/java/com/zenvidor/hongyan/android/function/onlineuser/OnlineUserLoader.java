/*
 * Posts room_id to the room/onlineusers API and turns the response's list array into an
 * OnlineUserBean through Gson. request() posts only while isRequested() is false. release() hands
 * off to cancelAndRelease, which OnlineUserFragment calls before it drops or replaces a loader.
 */
package com.zenvidor.hongyan.android.function.onlineuser;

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
 * 加载语音房间的在线用户
 */
public class OnlineUserLoader extends SecureRequest<OnlineUserBean> {

    private String roomId;

    public OnlineUserLoader(ResponseListener<OnlineUserBean> listener, String roomId) {
        super(ApiUrls.apiUrl("room/onlineusers"), listener);
        this.roomId = roomId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        return params;
    }

    @Override
    public OnlineUserBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        OnlineUserBean bean = new OnlineUserBean();
        JSONArray list = data.optJSONArray("list");
        // A missing list gives an empty list, so the bean's data is never null here; the TypeToken
        // keeps the UserBean element type, which a plain List class would lose to erasure.
        List<OnlineUserBean.UserBean> users = list == null ? new ArrayList<OnlineUserBean.UserBean>()
                : new Gson().<List<OnlineUserBean.UserBean>>fromJson(list.toString(), new TypeToken<List<OnlineUserBean.UserBean>>() {
                }.getType());
        bean.setData(users);
        return bean;
    }

    public void request() {
        if (!isRequested()) {
            post();
        }
    }

    public void release() {
        cancelAndRelease();
    }
}
