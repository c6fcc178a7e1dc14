/*
 * Reads the account's gold balance without sending parameters and returns the gold field as an
 * Integer.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前账户的金币余额
 */
public class GoldBalanceRequest extends SecureRequest<Integer> {

    public GoldBalanceRequest(ResponseListener<Integer> listener) {
        super(ApiUrls.apiUrl("usergold"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public Integer parseData(JSONObject data) throws JSONException, IllegalStateException {
        // optInt gives 0 for a missing or non-numeric gold field, so a malformed reply shows as a
        // zero balance.
        return data.optInt("gold");
    }
}
