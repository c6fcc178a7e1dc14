package com.zenvidor.hongyan.android.mqtt.MQTTMessage;

/**
 * Command carried in the second int of a match-channel packet header.
 */
public enum MQTTMessageCMD {
    /** will message: the broker sends it when this client drops */
    OFFLINE(100),
    /** waits to be picked in a match type (a user begging: beg chat) */
    REQUEST_MATCH(101),
    CANCEL_MATCH(102),
    /** starts receiving USER_LIST of the other role waiting in a match type (rob chat) */
    START_MATCH(103),
    STOP_MATCH(104),
    CALL_INCOMING(105),
    CALL_ACCEPTED(106),
    CALL_ENDED(107),
    /** server to client: the accounts currently waiting */
    USER_LIST(201);

    private final int value;

    MQTTMessageCMD(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the command with this value, or null when none has it
     */
    public static MQTTMessageCMD valueOf(int value) {
        for (MQTTMessageCMD cmd : values()) {
            if (cmd.value == value) {
                return cmd;
            }
        }
        return null;
    }
}
