/*
 * Asks call/quickChat/numstatus for the quick-chat counts and maps the data object onto
 * QuickChatNumStatusBean with Gson.
 */
package com.zenvidor.hongyan.android.function.voip.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.voip.bean.QuickChatNumStatusBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quick-chat waiting and talking counts. No parameters.
 */
public class QuickChatNumStatusRequest extends SecureRequest<QuickChatNumStatusBean> {

    public QuickChatNumStatusRequest(ResponseListener<QuickChatNumStatusBean> listener) {
        super(ApiUrls.apiUrl("call/quickChat/numstatus"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        // Returns null instead of an empty map; how null is sent is left to SecureRequest.
        return null;
    }

    @Override
    public QuickChatNumStatusBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Each of the four counts is filled from the key of the same name. A key the answer leaves
        // out stays 0.
        return new Gson().fromJson(dataObj.toString(), QuickChatNumStatusBean.class);
    }
}
