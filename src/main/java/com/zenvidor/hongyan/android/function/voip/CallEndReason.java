/*
 * Maps each way a call can end to a fixed integer code and back. Local endings use codes 1 to 7,
 * and their remote counterparts add 10 (CANCEL 1 pairs with REMOTE_CANCEL 11). Codes 18 to 24
 * cover the other endings.
 */
package com.zenvidor.hongyan.android.function.voip;

public enum CallEndReason {

    CANCEL(1),

    REJECT(2),

    HANGUP(3),

    BUSY_LINE(4),

    NO_RESPONSE(5),

    ENGINE_UNSUPPORTED(6),

    NETWORK_ERROR(7),

    REMOTE_CANCEL(11),

    REMOTE_REJECT(12),

    REMOTE_HANGUP(13),

    REMOTE_BUSY_LINE(14),

    REMOTE_NO_RESPONSE(15),

    REMOTE_ENGINE_UNSUPPORTED(16),

    REMOTE_NETWORK_ERROR(17),

    FORCE_CLOSE(18),

    CANNOT_CONN(19),

    REMOTE_OFFLINE(20),

    HANGUP_SYSTEM(21),

    CHARGING_FAILURE(22),

    INSUFFICIENT_BALANCE(23),

    QUICK_MATCH_NO_RESPONSE(24);

    private int code;

    private CallEndReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans every constant in declaration order. A code with no constant, such as 8 or 0, returns
     * null, so callers must check the result.
     */
    public static CallEndReason fromCode(int code) {
        for (CallEndReason reason : values()) {
            if (reason.code == code) {
                return reason;
            }
        }
        return null;
    }

}
