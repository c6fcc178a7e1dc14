/*
 * Fetches the call/dynamic endpoint and maps its JSON reply into a ChatDynamic.
 */
package com.zenvidor.hongyan.android.function.quickchat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.quickchat.bean.ChatDynamic;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDynamicRequest extends SecureRequest<ChatDynamic> {

    public ChatDynamicRequest(ResponseListener<ChatDynamic> responseListener) {
        super(ApiUrls.apiUrl("call/dynamic"), responseListener);
    }

    @Override
    public ChatDynamic parseData(JSONObject object) throws JSONException, IllegalStateException {
        // The JSONObject is turned back into text so that Gson can bind its fields by name onto
        // ChatDynamic, using a new Gson instance for each response.
        return new Gson().fromJson(object.toString(),ChatDynamic.class);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
