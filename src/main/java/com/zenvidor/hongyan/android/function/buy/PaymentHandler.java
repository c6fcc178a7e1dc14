/*
 * Creates an order with BuyRequest and hands the server's reply to the matching payment channel. A
 * static processing flag, shared by every instance, makes requestPay ignore calls while a request
 * is pending. This class clears the flag on request errors, when the activity is gone, and when
 * the user backs out of the confirmation dialog; otherwise it relies on setProcessing from
 * elsewhere. Orders of 2000 or more in t_money_by_product first need confirmation in a dialog
 * whose text depends on scene. buyType and payMonths are static so other code can read the latest
 * request's values.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.common.ConfirmDialog;
import com.zenvidor.hongyan.android.function.pay.alipay.AlipayOrderBean;
import com.zenvidor.hongyan.android.function.pay.alipay.AlipayPayer;
import com.zenvidor.hongyan.android.function.pay.aliwappay.AliWapPayActivity;
import com.zenvidor.hongyan.android.function.pay.wxpay.WXOrderBean;
import com.zenvidor.hongyan.android.function.pay.wxpay.WXPayManager;
import com.zenvidor.hongyan.android.function.pay.wxwappay.OrderBean;
import com.zenvidor.hongyan.android.function.pay.wxwappay.WXWapPay;
import com.zenvidor.hongyan.android.pay.liupay.LiupayHelper;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;
import com.google.gson.Gson;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PaymentHandler {
    private static boolean processing;
    /**
     * Read and written only through isPaying and setPaying; nothing in this class changes it.
     */
    private static boolean payingFlag;
    public static int buyType;
    public static int payMonths;
    /**
     * Held weakly so a pending request does not keep a closed activity in memory.
     */
    private WeakReference<Activity> activityRef;
    /**
     * In dispatchPayOrder, 0 routes to Alipay and 1 to the WX channels; other values start no
     * payment.
     */
    private int payChannel;
    private int scene = 0;

    public PaymentHandler(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public static boolean isProcessing() {
        return processing;
    }

    public static void setProcessing(boolean isProcessing) {
        processing = isProcessing;
    }

    public void requestPay(final int buyType, final int buyWay, int rmd, int monthType, String userId, final ResponseListener<JSONObject> listener) {
        // A call made while another is pending returns without invoking the listener.
        if (isProcessing()) {
            return;
        }
        setProcessing(true);
        PaymentHandler.buyType = buyType;
        this.payChannel = buyWay;
        payMonths = monthType;
        BuyRequest buyRequest = new BuyRequest(buyType, buyWay, rmd, monthType, userId, new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

                if (activityRef == null || activityRef.get() == null) {
                    setProcessing(false);
                    return;
                }
                Activity activity = activityRef.get();
                // Large amounts ask for confirmation first; everything else goes straight to payment
                if (activity != null && !activity.isFinishing() && result != null && result.optInt("t_money_by_product") >= 2000) {
                    showBuyConfirmDialog(activity, result);
                } else {
                    dispatchPayOrder(activity, result);
                }
                // The listener hears of success once the dialog is shown or payment has started,
                // not when payment completes.
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                setProcessing(false);
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        buyRequest.send();
    }

    private void showBuyConfirmDialog(Activity activity, final JSONObject object) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        if (scene == 1) {
            // 2600 selects the more-than-2500 text and 2200 the more-than-2000 text; scene 1 uses
            // the _scene_rcd variants.
            if (object.optInt("t_money_by_product") >= 2500) {
                dialog.setDescription(R.string.tips_charge_more_than_2500_scene_rcd);
            }
            else {
                dialog.setDescription(R.string.tips_charge_more_than_2000_scene_rcd);
            }
        }
        else {
            if (object.optInt("t_money_by_product") >= 2500) {
                dialog.setDescription(R.string.tips_charge_more_than_2500);
            }
            else {
                dialog.setDescription(R.string.tips_charge_more_than_2000);
            }
        }

        dialog.setCancelButton(R.string.title_think_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backing out is the only dialog path that clears the processing flag, which lets
                // the user request again.
                setProcessing(false);
                dialog.dismiss();
            }
        });
        dialog.setOkButton(R.string.title_buy_continue, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchPayOrder(activity, object);
            }
        });
        // Not cancelable, so back presses and outside taps do not close it and the user must pick
        // a button.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public static boolean isPaying() {
        return payingFlag;
    }

    public static void setPaying(boolean paying) {
        payingFlag = paying;
    }

    private void dispatchPayOrder(Activity activity, JSONObject result) {
        // With channel 1, a mch_name of wxwappay, jiaxinyun or sixpay selects a web or helper flow
        // and returns. Any other name falls through to the WX SDK request below.
        if (result.has("mch_name") && payChannel == 1) {
            if ("wxwappay".equals(result.optString("mch_name"))) {
                OrderBean order = new Gson().fromJson(result.toString(), OrderBean.class);
                WXWapPay.start(activity, order, buyType);
                return;
            }
            else if ("jiaxinyun".equals(result.optString("mch_name"))) {
                RequestMsg msg = new RequestMsg();
                // This flow needs only the token_id from the reply.
                msg.setTokenId(result.optString("token_id"));
                msg.setTradeType(MainApplication.PAY_WX_WAP);
                PayPlugin.unifiedH5Pay(activity, msg);
                return;
            }
            else if ("sixpay".equals(result.optString("mch_name"))) {
                LiupayHelper.startPay2(activity, buyType, result);
                return;
            }
        }

        if (payChannel == 0) {
            AlipayOrderBean orderInfo = new Gson().fromJson(result.toString(), AlipayOrderBean.class);
            // A non-empty pay_info means the web Alipay flow; otherwise the signatures go to the
            // Alipay SDK payer.
            if (!TextUtils.isEmpty(orderInfo.getPay_info())) {
                AliWapPayActivity.start(activity, orderInfo, buyType);
            }
            else {
                AlipayPayer alipayPayer = new AlipayPayer(activity);
                alipayPayer.pay(orderInfo.getSignatures(), PaymentHandler.buyType);
            }
        }
        else if (payChannel == 1) {
            WXOrderBean orderInfo = new Gson().fromJson(result.toString(), WXOrderBean.class);
            WXPayManager.getInstance(activity).sendPayRequest(orderInfo, buyType);
        }
    }
}
