package com.zenvidor.hongyan.android.common.bean;

/**
 * Posted when the user hangs up or gives up a ringing call, so that the call in progress ends.
 */
public class HangupEvent {
}
