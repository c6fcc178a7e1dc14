/*
 * Names the phases of a call, each tied to a fixed integer code from 1 to 5.
 */
package com.zenvidor.hongyan.android.function.voip;

public enum CallState {

    OUTGOING(1),

    INCOMING(2),

    RINGING(3),

    CONNECTED(4),

    IDLE(5);

    private int code;

    private CallState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
