package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.request.PlainRequest;

import org.json.JSONObject;

/**
 * Loads which sign-ins are bound to the account. The listener gets the raw data object.
 */
public class AccountBindStatusRequest extends PlainRequest {

    public AccountBindStatusRequest(ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("useraccountbind/status"), listener);
    }
}
