/*
 * Sends a purchase call through SecureRequest to the raw "buy" endpoint and hands the returned
 * JSON object to the listener unchanged. The constructor only stores the purchase choice.
 * buildParams later turns each stored int into a string parameter, adds a fixed version value and
 * the scene, and calls the base class updateToken before returning the map.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyRequest extends SecureRequest<JSONObject> {

    private String relateBid;
    private int buyItem;
    private int payWay;
    private int buyType;
    private int scene;

    public BuyRequest(int buyType, int payWay, int buyItem,int scene, String relateBid, ResponseListener<JSONObject> listener) {
        super(ApiUrls.rawApiUrl("buy"), listener);
        this.buyType = buyType;
        this.payWay = payWay;
        this.buyItem = buyItem;
        this.scene=scene;
        this.relateBid = relateBid;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("buy_type", String.valueOf(buyType));
        params.put("pay_way", String.valueOf(payWay));
        params.put("buy_item", String.valueOf(buyItem));
        // Constant value sent with every call, whatever the constructor arguments were.
        params.put("buyvip_v", "2");
        //场景参数
        params.put("scene", String.valueOf(scene));
        // TextUtils.isEmpty is true for both null and "", so relate_bid is left out of the map in
        // either case.
        if (!TextUtils.isEmpty(relateBid)) {
            params.put("relate_bid", relateBid);
        }
        // Called on every build, so each post goes through the base class token update before its
        // parameters are used.
        updateToken();
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Passes the response object through as is; a null response yields null for the listener.
        if (data != null) {
            return data;
        }
        return null;
    }
}
