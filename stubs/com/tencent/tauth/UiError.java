// Stand-in for the QQ Connect SDK's error: not the vendor's code. The app reads the fields under
// the short names the SDK was compiled with: a the code, b the message, c the detail.
package com.tencent.tauth;

public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.a = errorCode;
        this.b = errorMessage;
        this.c = errorDetail;
    }
}
