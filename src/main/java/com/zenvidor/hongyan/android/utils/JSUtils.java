package com.zenvidor.hongyan.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.buy.callcharge.CallChargeApplyActivity;

import io.rong.imlib.model.Conversation;

@SuppressLint("JavascriptInterface")
public class JSUtils {


    private final String TAG = JSUtils.class.getSimpleName();
    public Activity activity;
    private WebView webView;

    private JSUtils(Activity activity, WebView view) {
        this.activity = activity;
        this.webView = view;
    }


    public static JSUtils addToWebView(Activity activity, WebView webView) {
        JSUtils utils = new JSUtils(activity, webView);
        // Page script can reach only the methods marked @JavascriptInterface, and only through
        // this name.
        webView.addJavascriptInterface(utils, "HYAndroid");
        return utils;
    }

    private static final String URL_goToVipActivity = "hywebapp://goToVipActivity";
    private static final String URL_goToCallChargeApplyActivity = "hywebapp://goToCallChargeApplyActivity";
    private static final String URL_goToCharge = "hywebapp://goToChargeActivity";

    @JavascriptInterface
    public void goToCallChargeApplyActivity() {
        CallChargeApplyActivity.start(activity);
    }

    @JavascriptInterface
    public void goToChargeActivity(int id) {
        PurchaseActivity.start(activity, 1, id);
    }

    @JavascriptInterface
    public void goToVipActivity() {
        PurchaseActivity.start(activity, 0, 33);
    }

    @JavascriptInterface
    public void jsFunction() {
        // Bridge methods run on a WebView background thread, so the toast and finish are posted to
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(R.string.tips_paysuccess);
                activity.finish();
            }
        });

    }

    public boolean shouldInterceptUrl(String url) {
        if (URL_goToVipActivity.equals(url)) {
            goToVipActivity();
            return true;
        } else if (URL_goToCallChargeApplyActivity.equals(url)) {
            goToCallChargeApplyActivity();
            return true;
        } else if (URL_goToCharge.equals(url)) {
            // The link form carries no id, so it uses the no-argument overload below.
            goToChargeActivity();
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public void goToChargeActivity() {
        PurchaseActivity.start(activity, 1, 0);
    }

    @JavascriptInterface
    public void startConversation(String targetId) {
        Log.i("", "startConversation:" + targetId);
        // A null or empty id is ignored before any conversation is opened.
        if (TextUtils.isEmpty(targetId)) return;
        sfApplication.getInstance().startConversation(sfApplication.getContext(), Conversation.ConversationType.PRIVATE, targetId, "");
    }

}
