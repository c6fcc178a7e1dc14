/*
 * Starts a payment through the LiupayTools SDK with order details taken from a server JSON object,
 * and maps the SDK's success or failure callback onto account updates and toasts. The activity,
 * pay type and order number sit in static fields, so each call overwrites those of the previous
 * one.
 */
package com.zenvidor.hongyan.android.pay.liupay;

import android.app.Activity;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PaymentHandler;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.sppay.i.IPayResult;
import com.sppay.pay.LiupayTools;

import org.json.JSONObject;

public class LiupayHelper {
    /**
     * Read inside the result callback rather than captured, so the branch taken follows the most
     * recent startPay2 call.
     */
    private static int payType;
    private static Activity activity;
    private static String outTradeNo;

    public static void startPay2(Activity activity, int payType, JSONObject data) {
        LiupayHelper.activity = activity;
        LiupayHelper.payType = payType;

        // Missing keys give an empty string, or 0 for total_fee, instead of throwing.
        String notifyUrl = data.optString("notify_url");
        outTradeNo = data.optString("out_trade_no");
        int totalFee = data.optInt("total_fee");
        String goodsName = data.optString("goods_name");

        LiupayTools.getInstance().startPay(activity, 1, outTradeNo, totalFee,
                goodsName, notifyUrl, String.valueOf(LiupayHelper.payType), new IPayResult() {
                    @Override
                    public void PayResult(boolean isPaySuccess) {
                        Logger.debug("hhq", "sixpay:" + isPaySuccess);
                        // Cleared before branching, so the processing flag is reset whether or not
                        // the payment succeeded.
                        PaymentHandler.setProcessing(false);
                        if (isPaySuccess) {
                            AccountManager.getInstance().setPayingUser(true);
                            // Types 1 and 2 each notify AccountManager of their own purchase kind,
                            // 2 also showing a success toast; any other type only shows a toast.
                            if (LiupayHelper.payType == 1) {
                                AccountManager.getInstance().notifyPurchaseSuccess();
                            } else if (LiupayHelper.payType == 2) {
                                AccountManager.getInstance().notifyYoupiaoPurchased();
								ToastUtils.showToast(R.string.str_buy_success);
                            } else {
								ToastUtils.showToast(R.string.tips_paysuccess);
                            }
                        } else {
                            ToastUtils.showToast(R.string.title_pay_failed);
                        }
                    }
                });
    }
}
