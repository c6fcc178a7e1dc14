// Stand-in for the JVerification (one-key phone sign-in) SDK's result listener: not the vendor's code.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
