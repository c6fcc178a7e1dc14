/*
 * Lists the scenes a chat can start from, each with a fixed integer code. No constant uses 12 or
 * 13, so the codes run 0 to 11 and then 14 to 18.
 */
package com.zenvidor.hongyan.android.function.voip;

public enum ChatScene {

    DEFAULT(0),

    ZHENGYOULING(1),

    MATCH(2),
    NORMAL(3),

    INVITE_ACCEPT(4),
    INVITE_CALLBACK(5),
    DIAL_BACK(6),
    SNATCH_CHAT(7),
    INVITE_CALLBACK_SINGLE(8),
    VIDEO_CHAT(9),

    BEAUTY_SPACE(10),
    IM_LOOK_HER(11),

    QUICK_MATCH(14),

    CHAT_ROOM(15),

    MALE_ROB_FEMALE(16),

    FEMALE_ROB_MALE(17),

    VOIP_CALL_SERVER(18);

    private int code;

    private ChatScene(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
