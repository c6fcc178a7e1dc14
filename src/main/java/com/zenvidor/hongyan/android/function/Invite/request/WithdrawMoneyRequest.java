/*
 * Requests a withdrawal from mini/withdrawmoney. setMoneyAmount stores the amount and returns this
 * for chaining, buildParams sends it as a decimal string under "money", and parseData discards the
 * reply body and returns an empty WithDrawMoneyBean.
 */
package com.zenvidor.hongyan.android.function.Invite.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.Invite.bean.WithDrawMoneyBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawMoneyRequest extends SecureRequest<WithDrawMoneyBean> {

    /**
     * Defaults to 0, so a request built without setMoneyAmount sends money=0.
     */
    private int moneyAmount;

    public WithdrawMoneyRequest(ResponseListener<WithDrawMoneyBean> listener) {
        super(ApiUrls.apiUrl("mini/withdrawmoney"), listener);
    }


    public WithdrawMoneyRequest setMoneyAmount(int moneyAmount) {
        this.moneyAmount = moneyAmount;
        return this;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("money", moneyAmount + "");
        return params;
    }

    @Override
    public WithDrawMoneyBean parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        return new WithDrawMoneyBean();
    }
}
