package com.zenvidor.hongyan.android.common.bean;

import com.zenvidor.hongyan.android.common.IBean;

import java.io.Serializable;

/**
 * The discounts ("zhekou") of an offer on Android, one factor per pay way (index 0, 1, 2 by pay
 * way code, as BuyActivity reads them).
 */
public class Discount implements IBean, Serializable {
    private float[] android;

    public float[] getAndroid() {
        return android;
    }
}
