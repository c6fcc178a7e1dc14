/*
 * Sends the logout call to the user "logout" url with no parameters of its own and passes the
 * response's "msg" text to the listener.
 */
package com.zenvidor.hongyan.android.function.mine.setting.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server the account signs out. The listener gets the server's message.
 */
public class LogoutRequest extends SecureRequest<String> {

    public LogoutRequest(ResponseListener<String> listener) {
        super(ApiUrls.userUrl("logout"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public String parseData(JSONObject data) throws JSONException, IllegalStateException {
        // A null data object yields null rather than throwing; an object without "msg" yields an
        // empty string.
        return data == null ? null : data.optString("msg");
    }
}
