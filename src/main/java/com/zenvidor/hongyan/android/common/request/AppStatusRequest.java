/*
 * Requests the app/coqq endpoint and, while parsing, copies three integer fields of the reply into
 * shared singletons: li_t and is_show_msg go to SharedConfigLoader as refresh interval and load
 * status, and platform_shenhe_status goes to AccountManager. parseData then returns the same
 * JSONObject, so the caller receives the raw reply after those settings are stored.
 */
package com.zenvidor.hongyan.android.common.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.SharedConfigLoader;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStatusRequest extends SecureRequest {


    public AppStatusRequest(ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("app/coqq"), listener);
    }

    @Override
    public Object parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        handleStatus(jsonObject);
        return jsonObject;
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    public JSONObject handleStatus(JSONObject jsonObject) throws JSONException, IllegalStateException {
        // A null reply is returned as null and leaves every stored setting unchanged.
        if (jsonObject != null) {

            Logger.log("dza","=====jsonObject.optInt(li_t)==="+jsonObject.optInt("li_t"));
            Logger.log("dza","=====jsonObject.optBoolean(is_show_msg)==="+jsonObject.optBoolean("is_show_msg"));



            // optInt yields 0 for a missing or non-numeric key, so a reply without li_t stores 0
            // rather than keeping the previous interval.
            SharedConfigLoader.getInstance().setRefreshInterval(jsonObject.optInt("li_t"));
            SharedConfigLoader.getInstance().setLoadStatus(jsonObject.optInt("is_show_msg"));
            AccountManager.getInstance().setShenheStatus(jsonObject.optInt("platform_shenhe_status"));
        }
        return jsonObject;
    }

}
