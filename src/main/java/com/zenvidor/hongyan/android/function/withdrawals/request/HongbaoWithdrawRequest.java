/*
 * Posts the signed-in account's uid and the amount given at construction to wx/hongbaotixian.
 * parseData always returns null, so the listener learns only whether the call succeeded or failed,
 * with no payload.
 */
package com.zenvidor.hongyan.android.function.withdrawals.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HongbaoWithdrawRequest extends SecureRequest<Void> {
    /**
     * Sent unchanged as total_amount; no format or range check happens here.
     */
    private String totalAmount;

    public HongbaoWithdrawRequest(String totalAmount, ResponseListener<Void> listener) {
        super(ApiUrls.apiUrl("wx/hongbaotixian"), listener);
        this.totalAmount = totalAmount;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_id", AccountManager.getInstance().getAccountInfo().getUid());
        // HashMap accepts null values, so a null amount passes through as a null entry.
        params.put("total_amount", totalAmount);
        return params;
    }

    @Override
    public Void parseData(JSONObject data) throws JSONException, IllegalStateException {
        return null;
    }
}
