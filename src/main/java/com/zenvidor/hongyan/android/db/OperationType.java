/*
 * Lists the database operations with the integer codes carried in Message.what to DbWorkerHandler.
 * fromCode turns a code back into its constant and returns null for any other value.
 */
package com.zenvidor.hongyan.android.db;

public enum OperationType {

    OPTION_INSERT(1),
    OPTION_UPDATE(2),
    OPTION_REPLACE(3),
    OPTION_DELETE(4),
    OPTION_QUERY(5);

    /**
     * Package-private so the managers here can copy it into Message.what.
     */
    int code;

    OperationType(int code) {
        this.code = code;
    }

    public static OperationType fromCode(int code){

        switch (code){

            case 1:
                return OPTION_INSERT;
            case 2:
                return OPTION_UPDATE;
            case 3:
                return OPTION_REPLACE;
            case 4:
                return OPTION_DELETE;
            case 5:
                return OPTION_QUERY;
            default:
                break;
        }

        return null;
    }
}
