// Stand-in for the JVerification one-key phone sign-in SDK: not the vendor's code. It initialises
// like the SDK but cannot verify a phone number: checkVerifyEnable answers false and loginAuth
// answers 6001 (token not obtained), which the app handles by falling back to the other sign-ins.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    /** Code the SDK gives a successful init. */
    private static final int CODE_INIT_SUCCESS = 8000;
    /** Code the SDK gives when no login token could be obtained. */
    private static final int CODE_LOGIN_FAILED = 6001;

    private static volatile boolean initSuccess;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, int timeout, RequestCallback<String> callback) {
        initSuccess = true;
        if (callback != null) {
            callback.onResult(CODE_INIT_SUCCESS, "init success");
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * Whether this device and network allow one-key sign-in; the stand-in has no carrier to ask.
     */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (listener != null) {
            listener.onResult(CODE_LOGIN_FAILED, "one-key login is not available", "");
        }
    }

    public static void dismissLoginAuthActivity() {
    }

    /**
     * No auth page is open, so it is closed at once.
     */
    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(0, "dismissed");
        }
    }
}
