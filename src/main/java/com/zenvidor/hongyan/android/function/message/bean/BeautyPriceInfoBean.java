package com.zenvidor.hongyan.android.function.message.bean;

import com.zenvidor.hongyan.android.common.IBean;

/**
 * A host's call price, per unit of call time; 0 means calls cannot be placed now.
 */
public class BeautyPriceInfoBean implements IBean {
    private String beautyId;
    private int unit_price;

    public void setBeautyId(String beautyId) {
        this.beautyId = beautyId;
    }

    public int getUnit_price() {
        return unit_price;
    }
}
