/*
 * Fetches the tags for a type from the label peek endpoint and turns the reply's "labels" field
 * into a list of TalkTagBean with Gson.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.bean.TalkTagBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取聊天标签列表请求
 */
public class TalkTagListRequest extends SecureRequest<List<TalkTagBean>> {
    private int type;

    public TalkTagListRequest(int type, ResponseListener<List<TalkTagBean>> listener) {
        super(ApiUrls.apiUrl("label/peek"), listener);
        this.type = type;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        return params;
    }

    @Override
    public List<TalkTagBean> parseData(JSONObject data) throws JSONException, IllegalStateException {

        if (data != null){
            // optString turns a labels array into its JSON text and gives "" when the key is
            // missing, which Gson parses to null, so a reply without labels yields a null list,
            // not an exception; the cast is unchecked.
            return (List<TalkTagBean>) new Gson().fromJson(data.optString("labels").toString(), new TypeToken<List<TalkTagBean>>() {
            }.getType());
        }
        // A null reply also yields null, so callers must handle a null list.
        return null;
    }
}
