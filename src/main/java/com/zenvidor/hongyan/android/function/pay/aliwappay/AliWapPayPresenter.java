/*
 * Checks the server order status for an H5 Alipay payment and turns it into account notifications,
 * toasts and closing the view. setOrderInfo stores the buy type and order id. Each
 * checkOrderStatus increments queryCount and sends one request, which is built once and reused.
 * handleOrderStatus then either ends the flow through detachView or asks the view to schedule
 * another check, giving up on the fourth pending result.
 */
package com.zenvidor.hongyan.android.function.pay.aliwappay;

import android.text.TextUtils;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PaymentHandler;
import com.zenvidor.hongyan.android.function.pay.wxwappay.OrderStatusBean;
import com.zenvidor.hongyan.android.function.pay.wxwappay.OrderStatusRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

public class AliWapPayPresenter implements PayPresenter {

    private PayView view;
    private OrderStatusRequest orderStatusRequest;
    private String orderId;
    private int payType;
    /**
     * Incremented only when an order id is present, then compared with 4 in handleOrderStatus.
     */
    private int queryCount = 0;

    public AliWapPayPresenter(PayView view) {
        this.view = view;
    }

    /**
     * Finishes the screen and drops the view, so the presenter must not be used after this.
     */
    public void detachView() {
        view.onFinish();
        view = null;
    }

    @Override
    public void setOrderInfo(int buyType, String orderId) {
        this.payType = buyType;
        this.orderId = orderId;
    }

    @Override
    public void checkOrderStatus() {
        // With a null or empty id nothing is counted or sent, and the view is never closed from
        // here.
        if (!TextUtils.isEmpty(orderId)) {
            queryCount++;
            // Built once with the current orderId and reused by later checks; put is skipped while
            // isRequested reports true.
            if (orderStatusRequest == null) {
                orderStatusRequest = new OrderStatusRequest(orderId, new SecureRequest
                        .ResponseListener<OrderStatusBean>() {
                    @Override
                    public void onSuccess(OrderStatusBean responseBean) {
                        // A null response is treated as a failed payment.
                        if (responseBean != null) {
                            handleOrderStatus(responseBean);
                        } else {
                            view.showToast(R.string.title_pay_failed);
                            detachView();
                        }
                    }

                    @Override
                    public void onError(ErrorCollector errorInfo) {
                        view.showToast(R.string.title_pay_failed);
                        detachView();
                    }
                });
            }
            if (!orderStatusRequest.isRequested()) {
                orderStatusRequest.put();
            }
        }
    }

    private void handleOrderStatus(OrderStatusBean orderStatus) {
        int paymentStatus = orderStatus.getPay_status();
        int deliveryStatus = orderStatus.getCharge_status();
        // The order is finished when it is paid and delivered, or when paymentStatus is 0 or 2.
        // For example, paid (1) with delivery 0 is not finished and falls through to the
        // query-count check.
        boolean orderEnd = (paymentStatus == 1 && deliveryStatus == 1) ||
                paymentStatus == 0 ||
                paymentStatus == 2;
        if (orderEnd) {
            PaymentHandler.setProcessing(false);
        }

        // paymentStatus 2 is reported as a payment failure.
        if (paymentStatus == 2) {
            if (payType == 0) {
                AccountManager.getInstance().notifyBuySuccess(false);
            }
            view.showToast(R.string.title_pay_failed);
            detachView();
        } else if (paymentStatus == 0) {
            view.showToast(R.string.cancel);
            if (PaymentHandler.isPaying()) {
                if (payType == 1) {
                    view.openPurchase(0, 32);
                } else {
                    view.openPurchase(1, 32);
                }
                PaymentHandler.setPaying(false);
            }
            if (payType == 0) {
                AccountManager.getInstance().notifyBuySuccess(false);
            }
            detachView();
        } else if (deliveryStatus == 1) {
            view.showToast(R.string.title_pay_success);
            AccountManager.getInstance().setPayingUser(true);
            if (payType == 1) {
                AccountManager.getInstance().notifyPurchaseSuccess();
            } else if (payType == 0) {
                AccountManager.getInstance().notifyBuySuccess(true);
            }
            detachView();
        } else if (4 == queryCount) {
            view.showToast(R.string.title_pay_failed);
            PaymentHandler.setProcessing(false);
            if (payType == 0) {
                AccountManager.getInstance().notifyBuySuccess(false);
            }
            detachView();
        } else {
            view.queryOrder();
        }
    }
}
