/*
 * Turns a server-issued WeChat order into an SDK PayReq and sends it through the application-wide
 * API object. If the installed app reports a supported API level at or below a fixed threshold, it
 * shows a toast instead. The singleton keeps no state.
 */
package com.zenvidor.hongyan.android.function.pay.wxpay;

import android.content.Context;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXPayManager {

    private static WXPayManager instance;

    public WXPayManager(Context context) {
    }

    /**
     * Synchronized so that concurrent first calls create one instance; once it exists, later calls
     * ignore their context argument.
     */
    public synchronized static WXPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new WXPayManager(context.getApplicationContext());
        }

        return instance;
    }

    public void sendPayRequest(WXOrderBean wxOrderBean, int recharge_amount_cny) {

        // 微信版本过低，不支持支付
        if (sfApplication.wxApi.getWXAppSupportAPI() <= 570425345) {
            ToastUtils.showToast(ResourceUtils.getString(R.string.str_pay_weixin_unsupportable));
            return;
        }

        PayReq payReq = new PayReq();
        // The amount travels as a decimal string, e.g. 600 becomes "600".
        payReq.extData = String.valueOf(recharge_amount_cny);
        payReq.appId = wxOrderBean.getAppid();
        payReq.partnerId = wxOrderBean.getMch_id();
        payReq.prepayId = wxOrderBean.getPrepay_id();
        payReq.nonceStr = wxOrderBean.getNonce_str();
        payReq.timeStamp = wxOrderBean.getTimestamp();
        payReq.packageValue = "Sign=WXPay";
        payReq.sign = wxOrderBean.getSign2();

        sfApplication.wxApi.sendReq(payReq);
    }

}
