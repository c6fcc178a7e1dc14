/*
 * Sends a gold exchange to the mini/exchangegold endpoint through SecureRequest. The chained
 * setGoldAmount stores the amount, buildParams posts it as a decimal string under "gold", and
 * parseData ignores the response body and returns an empty ExchangeGoldBean.
 */
package com.zenvidor.hongyan.android.function.Invite.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.Invite.bean.ExchangeGoldBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeGoldRequest extends SecureRequest<ExchangeGoldBean> {

    /**
     * Defaults to 0, so a request built without setGoldAmount sends gold=0.
     */
    private int goldAmount;

    public ExchangeGoldRequest(ResponseListener<ExchangeGoldBean> listener) {
        super(ApiUrls.apiUrl("mini/exchangegold"), listener);
    }

    public ExchangeGoldRequest setGoldAmount(int goldAmount) {
        this.goldAmount = goldAmount;
        return this;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("gold", goldAmount + "");
        return params;
    }

    @Override
    public ExchangeGoldBean parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        return new ExchangeGoldBean();
    }
}
