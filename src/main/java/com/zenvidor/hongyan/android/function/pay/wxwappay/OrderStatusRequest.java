/*
 * Asks the "orderstatus" endpoint about one order and maps the JSON reply onto an OrderStatusBean
 * with Gson. The base class gets the URL and listener; this class supplies only the parameters and
 * the parsing.
 */
package com.zenvidor.hongyan.android.function.pay.wxwappay;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusRequest extends SecureRequest<OrderStatusBean> {

    private String orderId;

    public OrderStatusRequest(String orderId, SecureRequest.ResponseListener<OrderStatusBean> listener) {
        super(ApiUrls.apiUrl("orderstatus"), listener);
        this.orderId = orderId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        return params;
    }

    @Override
    public OrderStatusBean parseData(JSONObject json) throws JSONException, IllegalStateException {
        Gson gson = new Gson();
        // Gson matches JSON keys to fields by name, so an absent key leaves an int field at 0.
        OrderStatusBean orderStatusBean = gson.fromJson(json.toString(), OrderStatusBean.class);
        return orderStatusBean;
    }

}
