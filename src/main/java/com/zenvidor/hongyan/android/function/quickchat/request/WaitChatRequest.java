/*
 * Loads the wait-call page data from call/quickChat/waitCallPage and maps the JSON reply into a
 * BegChatBean with Gson.
 */
package com.zenvidor.hongyan.android.function.quickchat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.quickchat.bean.BegChatBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitChatRequest extends SecureRequest<BegChatBean> {

    public WaitChatRequest(ResponseListener<BegChatBean> responseListener) {
        super(ApiUrls.apiUrl("call/quickChat/waitCallPage"), responseListener);
    }

    @Override
    public Map<String, String> buildParams() {
        // Returns a new, empty, mutable map instead of null, so callers of buildParams always get
        // a map with no entries.
        return new HashMap<>();
    }

    @Override
    public BegChatBean parseData(JSONObject object) throws JSONException, IllegalStateException {
        BegChatBean result = new Gson().fromJson(object.toString(), BegChatBean.class);
        return result;
    }


}
