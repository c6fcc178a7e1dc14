/*
 * Fetches the quick-chat call record from call/quickChat/record and maps the JSON reply into a
 * QuickChatRecordBean with Gson.
 */
package com.zenvidor.hongyan.android.function.quickchat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.quickchat.bean.QuickChatRecordBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordRequest extends SecureRequest {

    public RecordRequest(ResultListener resultListener) {
        super(ApiUrls.apiUrl("call/quickChat/record"), resultListener);
    }

    @Override
    public QuickChatRecordBean parseData(JSONObject object) throws JSONException, IllegalStateException {
        // The TypeToken here names a non-generic class, so it resolves to the same type as
        // QuickChatRecordBean.class.
        QuickChatRecordBean result = new Gson().fromJson(object.toString(),new TypeToken<QuickChatRecordBean>(){}.getType());
        return result;
    }


    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
