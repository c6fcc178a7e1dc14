/*
 * Runs an Alipay app payment on a background thread and handles the result on the handler's
 * thread. pay records payType and starts a thread that calls PayTask.pay, wraps the raw result in
 * a PayResultBean and sends message 1. handleMessage clears the processing flag, then turns the
 * result status into account notifications, a toast and, on cancel, a return to the purchase
 * screen. payType 1 goes to notifyPurchaseSuccess and 0 to notifyBuySuccess; any other value only
 * gets a toast.
 */
package com.zenvidor.hongyan.android.function.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PaymentHandler;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.utils.ToastUtils;

public class AlipayPayer {

    private Activity activity;
    private String payResult;
    private PayResultBean payResultBean;
    /**
     * Overwritten on each pay call and read later when the result message arrives, so a second pay
     * before the first result changes how the first result is routed.
     */
    private int payType;

    public AlipayPayer(Activity activity) {
        this.activity = activity;
    }

    public void pay(final String orderInfo, int payType) {

        this.payType = payType;
        // PayTask.pay blocks until the payment UI returns, so it runs off the calling thread.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                payResult = alipay.pay(orderInfo, true);
                payResultBean = new PayResultBean(payResult);
                // payResultBean is written on the pay thread before this message is sent, so
                // handleMessage sees it set.
                handler.sendEmptyMessage(1);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this AlipayPayer,
     * which is where handleMessage and its UI calls run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared before the switch, so any outcome, including an unknown message, releases
            // the processing state.
            PaymentHandler.setProcessing(false);
            switch (msg.what) {
                case 1:
                    // With a non-empty result, status 9000 counts as success, 8000 as still being
                    // confirmed, and anything else as failure.
                    if (payResultBean.getResult().length() > 0) {
                        String resultStatus = payResultBean.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            AccountManager.getInstance().setPayingUser(true);
                            if (payType == 1) {
                                AccountManager.getInstance().notifyPurchaseSuccess();
                            } else if (payType == 0) {
                                AccountManager.getInstance().notifyBuySuccess(true);
                                ToastUtils.showToast(R.string.tips_paysuccess);
                            } else {
                                ToastUtils.showToast(R.string.tips_paysuccess);
                            }
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showToast(R.string.tips_pay_checking);
                        } else {
                            ToastUtils.showToast(R.string.title_pay_failed);
                            if (payType == 0) {
                                AccountManager.getInstance().notifyBuySuccess(false);
                            }
                        }
                    } else {
                        // With an empty result 6001 is treated as a cancel. Any other status is
                        // reported as a failure.
                        if (TextUtils.equals(payResultBean.getResultStatus(), "6001")) {
                            // The purchase screen is reopened only while the paying flag is still
                            // set. payType 1 reopens it with (0, 32) and payType 0 with (1, 0).
                            // The flag is then cleared, so a later cancel does not reopen it
                            // again.
                            if (PaymentHandler.isPaying()) {
                                if (payType == 1) {
                                    PurchaseActivity.start(activity, 0, 32);
                                } else if (payType == 0) {
                                    PurchaseActivity.start(activity, 1, 0);
                                }
                                PaymentHandler.setPaying(false);
                            }
                            if (payType == 0) {
                                AccountManager.getInstance().notifyBuySuccess(false);
                            }
                            ToastUtils.showToast(R.string.title_pay_cancel);
                        } else {
                            // A failure clears the paying flag without reopening the purchase
                            // screen.
                            PaymentHandler.setPaying(false);
                            if (payType == 0) {
                                AccountManager.getInstance().notifyBuySuccess(false);
                            }
                            ToastUtils.showToast(R.string.title_pay_failed);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
