package com.zenvidor.hongyan.android.function.voip.bean;

/**
 * Posted on the event bus when a 1v1 call ends, so screens opened from the call close too.
 */
public class CallDisconnectEvent {
}
