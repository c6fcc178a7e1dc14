/*
 * Splits the raw result on semicolons and fills each field from the part that starts with its
 * name; a field with no matching part stays an empty string.
 */
package com.zenvidor.hongyan.android.function.pay.alipay;

import android.text.TextUtils;

/**
 * Parses the Alipay SDK result text: "resultStatus={9000};memo={...};result={...}".
 */
public class PayResultBean {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResultBean(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // resultStatus is tested first because a "resultStatus=..." part also starts with "result"
        // and would otherwise overwrite result.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        // Skips the key and the '=' after it. Braces are stripped only when the value opens with
        // '{' and has a later '}'; for example, "{9000}" gives "9000" and "{}" gives "".
        String value = part.substring(key.length() + 1);
        int start = value.indexOf('{');
        int end = value.lastIndexOf('}');
        return start == 0 && end > 0 ? value.substring(1, end) : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
