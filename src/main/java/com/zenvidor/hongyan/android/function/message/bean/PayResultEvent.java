package com.zenvidor.hongyan.android.function.message.bean;

/**
 * A payment came back from the pay screen, so a buying screen shows its payment result dialog.
 */
public class PayResultEvent {
}
