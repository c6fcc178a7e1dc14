/*
 * Checks the ban status without sending parameters and reduces the reply to the is_ban integer.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询当前账户是否被禁止求聊/抢聊：1 为禁止
 */
public class BegBanCheckRequest extends SecureRequest<Integer> {

    public BegBanCheckRequest(ResponseListener<Integer> listener) {
        super(ApiUrls.apiUrl("call/quickChat/banstatus"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public Integer parseData(JSONObject data) throws JSONException, IllegalStateException {
        // optInt yields 0 when is_ban is missing or not a number, so such a reply reads as not
        // banned.
        return data.optInt("is_ban");
    }
}
