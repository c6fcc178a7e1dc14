/*
 * Groups the data for one screen: a calling dynamic, tips, an advert, a per-minute cost and a
 * button text. Setters store values as given, so any object field may be null until it is set. A
 * cost left unset reads as 0.
 */
package com.zenvidor.hongyan.android.function.quickchat.bean;

import com.zenvidor.hongyan.android.common.IBean;

public class BegChatBean implements IBean {
    private CallingDynamic callingDynamic;
    private BegChatTips tips;
    private int costPerMinute;
    private Advert advert;
    private String buttonText;

    public Advert getAdvert() {
        return advert;
    }

    public String getButtonText() {
        return buttonText;
    }

    public CallingDynamic getCallingDynamic() {
        return callingDynamic;
    }

    public int getCostPerMinute() {
        return costPerMinute;
    }

    public BegChatTips getTips() {
        return tips;
    }

    public void setAdvert(Advert advert) {
        this.advert = advert;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setCallingDynamic(CallingDynamic callingDynamic) {
        this.callingDynamic = callingDynamic;
    }

    public void setCostPerMinute(int costPerMinute) {
        this.costPerMinute = costPerMinute;
    }

    public void setTips(BegChatTips tips) {
        this.tips = tips;
    }
}
