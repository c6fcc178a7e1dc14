/*
 * Posts the signed-in account's uid to wx/jianchabangding-android and turns the reply into the
 * integer found under its status key.
 */
package com.zenvidor.hongyan.android.function.withdrawals.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingCheckRequest extends SecureRequest<Integer> {

    public BindingCheckRequest(ResponseListener<Integer> listener) {
        super(ApiUrls.apiUrl("wx/jianchabangding-android"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // The uid is read from the account singleton each time the parameters are built, not when
        // the request is constructed.
        params.put("beauty_id", AccountManager.getInstance().getAccountInfo().getUid());
        return params;
    }

    @Override
    public Integer parseData(JSONObject data) throws JSONException, IllegalStateException {
        // A null data object yields 0. optInt also returns 0 when status is missing or not
        // numeric, so a caller cannot tell an absent status from a real 0.
        if (data != null) {
            return data.optInt("status");
        }
        return 0;
    }
}
