/*
 * Fetches the payment ways for buying VIP from the "payway_for_buy_vip" API. It turns the
 * top-level JSON object into a map from integer key to string value. buildParams returns null, so
 * this class adds no request parameters of its own.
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
 * 获得购买VIP时的支付方式列表
 */
public class PayWayForBuyVipRequest extends SecureRequest<Map<Integer, String>> {

    public PayWayForBuyVipRequest(ResponseListener<Map<Integer, String>> listener) {
        super(ApiUrls.apiUrl("payway_for_buy_vip"), listener);
    }

    @Override
    public Map<Integer, String> parseData(JSONObject data) throws JSONException, IllegalStateException {
        Map<Integer, String> payWayList = new HashMap<>();
        Iterator<String> iterator = data.keys();
        String key;
        String value;
        // Guards the loop so that a null key iterator yields an empty map.
        if (null != iterator) {
            while (iterator.hasNext()) {

                key = iterator.next();
                // optString returns non-string values in their string form and "" when a value is
                // missing.
                value = data.optString(key);

                // Each key must be numeric: "1" becomes 1, and a key like "abc" makes
                // Integer.valueOf throw NumberFormatException. HashMap keeps no key order.
                payWayList.put(Integer.valueOf(key), value);
            }

        }
        return payWayList;
    }

    @Override
    public Map<String, String> buildParams() {
        // Null means this class supplies no parameters for the call.
        return null;
    }
}
