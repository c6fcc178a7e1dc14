/*
 * Calls the call_friends endpoint through SecureRequest with no request parameters. It maps the
 * response's data object onto CallFriendBean with Gson and hands it to the listener.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.message.bean.CallFriendBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosts the current user has had calls with.
 */
public class CallFriendRequest extends SecureRequest<CallFriendBean> {
    public CallFriendRequest(ResponseListener<CallFriendBean> listener) {
        super(ApiUrls.apiUrl("call_friends"), listener);
    }

    /**
     * Returns null because this endpoint takes no parameters of its own.
     */
    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    /**
     * Gson fills only the bean fields whose names match the JSON keys, and it throws on type
     * mismatches.
     */
    @Override
    public CallFriendBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return new Gson().fromJson(dataObj.toString(), CallFriendBean.class);
    }
}
