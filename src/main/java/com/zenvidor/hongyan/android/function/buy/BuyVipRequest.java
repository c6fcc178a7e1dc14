/*
 * Sends a VIP purchase request for one month type to the gold/buyvip endpoint and returns the
 * response JSON as received.
 */
package com.zenvidor.hongyan.android.function.buy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;

public class BuyVipRequest extends SecureRequest {

    private int monthType;

    public BuyVipRequest(int monthType, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("gold/buyvip"), listener);
        this.monthType = monthType;
        updateToken();
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        parseResult(data);
        return data;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        // A monthType of 12 is sent as the string "12" under month_type.
        params.put("month_type", String.valueOf(monthType));
        return params;
    }

    public JSONObject parseResult(JSONObject result) throws JSONException, IllegalStateException {
        return result;
    }
}
