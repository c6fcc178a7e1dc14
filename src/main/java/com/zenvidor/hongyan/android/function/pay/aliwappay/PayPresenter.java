/*
 * What the H5 pay screen's presenter does: store order info, then check order status.
 */
package com.zenvidor.hongyan.android.function.pay.aliwappay;

public interface PayPresenter {

    void checkOrderStatus();

    void setOrderInfo(int buyType, String orderId);
}
