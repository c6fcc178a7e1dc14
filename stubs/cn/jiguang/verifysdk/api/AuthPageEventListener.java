// Stand-in for the JVerification (one-key phone sign-in) SDK's auth page listener: not the vendor's code.
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int code, String message);
}
