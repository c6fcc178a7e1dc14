/*
 * Fetches the general list of payment ways from the "payway" API and maps each top-level JSON key,
 * parsed as an integer, to its string value. buildParams returns null, so this class adds no
 * request parameters of its own.
 */
package com.zenvidor.hongyan.android.function.buy;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> Description: 获取支付方式列表 </p>
 */

public class PayWayRequest extends SecureRequest<Map<Integer, String>> {

    public PayWayRequest(ResponseListener<Map<Integer, String>> listener) {
        super(ApiUrls.apiUrl("payway"), listener);
    }

    @Override
    public Map<Integer, String> parseData(JSONObject data) throws JSONException, IllegalStateException {
        Map<Integer, String> payWayList = new HashMap<>();
        Iterator<String> iterator = data.keys();
        String key;
        String value;
        // A null key iterator leaves the map empty instead of failing.
        if (null != iterator) {
            while (iterator.hasNext()) {

                key = iterator.next();
                // optString gives the string form of each value, so numbers or booleans arrive as
                // text.
                value = data.optString(key);

                // Keys must parse as integers: "2" maps to 2, and a non-numeric key throws
                // NumberFormatException. Entries keep no order in the HashMap.
                payWayList.put(Integer.valueOf(key), value);
            }

        }
        return payWayList;
    }

    @Override
    public Map<String, String> buildParams() {
        // This class contributes no parameters to the call.
        return null;
    }
}
