// Stand-in for the JVerification (one-key phone sign-in) SDK's callback type: not the vendor's code.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
