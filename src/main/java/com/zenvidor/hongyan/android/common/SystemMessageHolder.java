package com.zenvidor.hongyan.android.common;

/**
 * Carries a received system conversation message on the event bus, apart from other messages.
 */
public class SystemMessageHolder extends MessageHolder {
}
