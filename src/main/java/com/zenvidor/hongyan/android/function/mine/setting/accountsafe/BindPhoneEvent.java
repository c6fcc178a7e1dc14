package com.zenvidor.hongyan.android.function.mine.setting.accountsafe;

/**
 * Bus event with the result of a phone binding step. type 1 is the bind itself; message holds
 * the error text when failed.
 */
public class BindPhoneEvent {
    public boolean failed;
    public int type;
    public String message;
}
