/*
 * Tags a call as audio (code 0) or video (code 1).
 */
package com.zenvidor.hongyan.android.function.voip;

public enum MediaType {

    AUDIO(0),

    VIDEO(1);

    private int code;

    private MediaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
