package com.zenvidor.hongyan.android.function.message.bean;

/**
 * A locally stored ticket (youpiao) charge for a conversation that still has to be reported to the
 * server; time is also its key.
 */
public class ChargeRecord {
    private String uid;
    private String beautyId;
    private int count;
    private int charge;
    private String time;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBeautyId() {
        return beautyId;
    }

    public void setBeautyId(String beautyId) {
        this.beautyId = beautyId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
