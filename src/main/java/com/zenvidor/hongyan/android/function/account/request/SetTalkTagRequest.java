/*
 * Posts a tag type and a string of ids to the label set endpoint and logs both values each time
 * the parameters are built.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置用户聊天标签请求
 */
public class SetTalkTagRequest extends SecureRequest<JSONObject> {
    private int type;
    private String ids;

    public SetTalkTagRequest(int type, String idString, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("label/set"), listener);
        this.type = type;
        this.ids = idString;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // type is sent as its decimal text, so 2 becomes "2"; a null ids is put as a null value.
        params.put("type", String.valueOf(type));
        params.put("ids", ids);
        // Runs on every call to buildParams, writing under the "dev" tag.
        Logger.log("dev","type:"+type+",ids:"+ ids);
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        // The result is always null whatever the reply holds, so only the absence of an error
        // signals success.
        return null;
    }
}
