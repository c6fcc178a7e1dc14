/*
 * Fetches income figures from the beauty income endpoint and maps the reply JSON onto IncomeBean
 * with Gson. buildParams supplies no parameters of its own.
 */
package com.zenvidor.hongyan.android.function.withdrawals.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeRequest extends SecureRequest<IncomeRequest.IncomeBean> {


    public IncomeRequest(ResponseListener<IncomeBean> listener) {
        super(ApiUrls.beautyUrl("income"), listener);
    }

    @Override
    public Map<String, String> buildParams() {

        return null;
    }

    @Override
    public IncomeBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Gson matches JSON keys to field names exactly, so renaming a field such as
        // can_draw_money would leave it at its default. A null data would throw at toString.
        IncomeBean bean = new Gson().fromJson(data.toString(), IncomeBean.class);
        return bean;
    }

    /**
     * Field names mirror the reply keys. Any key missing from the reply leaves its number at 0, so
     * a zero can mean either "none" or "not sent".
     */
    public class IncomeBean implements IBean {
        /**
         * Read and written only through the getter and setter below; nothing in this request
         * computes or checks it.
         */
        private int can_draw_money;
        private int gold;//金币数量
        private float rmb;//人民币数量
        private int tixian_gold;

        public int getCan_draw_money() {
            return can_draw_money;
        }

        public int getGold() {
            return gold;
        }

        public float getRmb() {
            return rmb;
        }

        public void setCan_draw_money(int can_draw_money) {
            this.can_draw_money = can_draw_money;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public void setRmb(float rmb) {
            this.rmb = rmb;
        }

        public int getTixian_gold() {
            return tixian_gold;
        }

        public void setTixian_gold(int tixian_gold) {
            this.tixian_gold = tixian_gold;
        }
    }

}
