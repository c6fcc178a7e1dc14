/*
 * Screen callbacks the presenter uses to toast, reopen purchase, schedule queries and close.
 */
package com.zenvidor.hongyan.android.function.pay.aliwappay;

public interface PayView {

    void showToast(int message);

    void openPurchase(int purchaseWay, int source);

    void onFinish();

    void queryOrder();
}
