package com.zenvidor.hongyan.android.function.message.bean;

/**
 * Posted when the user leaves a voice chat room through its message button, asking for the messages
 * tab.
 */
public class MessageEvent {
}
