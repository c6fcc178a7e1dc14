package com.zenvidor.hongyan.android.function.pay.wxwappay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.buy.PaymentHandler;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.utils.JSUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.NetworkUtils;

import java.lang.reflect.Method;

public class WXWapPay extends Activity implements View.OnClickListener {
    private boolean payLaunched = false; // 是否已跳转微信支付页面（只有这时候才去查询订单状态）
    /**
     * Created with the activity on the main thread, so delayed queries run there; onDestroy
     * removes any that are still pending.
     */
    private Handler handler = new Handler();
    private WebView webView;
    private WebSettings webSettings;
    private LoadingDialog loadingDialog;
    private TextView noNetworkView;
    private JSUtils jsUtils;
    /**
     * Counts the queries sent so far; an order still unsettled when this reaches 4 is treated as
     * failed.
     */
    private int queryCount = 0;
    private String orderId;
    /**
     * Read from the intent, and 1 when absent; the values 1 and 0 select different follow-ups
     * after a result, and other values skip them.
     */
    private int buyType;
    /**
     * Built on the first query and then reused; later queries send it again only while
     * isRequested() is false.
     */
    private OrderStatusRequest orderStatusRequest;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        loadingDialog = new LoadingDialog(this, R.layout.view_tips_loading);
        loadingDialog.show();
        loadingDialog.setMessage(this.getString(R.string.msg_product_order));
        webView = (WebView) findViewById(R.id.webview);
        noNetworkView = (TextView) findViewById(R.id.no_network);
        // Without a network the dialog is dismissed, the no-network text is shown and nothing is
        // loaded. webSettings stays null, which onDestroy checks, and payLaunched is never set.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingDialog.dismiss();
            noNetworkView.setVisibility(View.VISIBLE);
            return;
        }
        fixAccessibilityState();
        webSettings = webView.getSettings();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        // Attached after JavaScript is enabled; the client below asks it first whether to swallow
        // each navigation.
        jsUtils = JSUtils.addToWebView(this, webView);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setDefaultTextEncodingName("utf-8"); // 设置字符编码
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabasePath(AppConstants.StoragePaths.webviewDbPath);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Appends " HYApp/" and the app's version name to the stock user agent, so pages can tell
        // the app and its version from a plain browser.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " HYApp/" + NetworkUtils.getVersionName(this));
        Intent intent = getIntent();
        String activityUrl = intent.getStringExtra("activity_url");
        orderId = intent.getStringExtra("order_id");
        buyType = intent.getIntExtra("buyType", 1);
        webView.loadUrl(activityUrl);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (jsUtils != null && jsUtils.shouldInterceptUrl(url)) {
                    view.stopLoading();
                    return true;
                }

                if (url.startsWith("weixin://wap/pay?")) {
                    // Set before the link is tried, so the flag is on even when no app can take
                    // the link; that path closes the screen anyway.
                    payLaunched = true;
                    loadingDialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // When canResolveIntent accepts the intent, the link opens outside this
                    // screen. Otherwise the user is asked to install WeChat, the processing flag
                    // is cleared and the screen closes.
                    if (ImageCropper.canResolveIntent(WXWapPay.this, intent)) {
                        WXWapPay.this.startActivity(intent);
                        return true;
                    } else {
                        ToastUtils.showToast(R.string.first_install_wx);
                        PaymentHandler.setProcessing(false);
                        WXWapPay.this.finish();
                        return false;
                    }
                } else if (url.startsWith("http://")) {
                    // Only plain http links are probed, on a thread of their own since Android
                    // allows no network on the UI thread. Codes of 400 or more cancel the
                    // navigation, but -1 from a failed probe lets the load go ahead.
                    new Thread(() -> {
                        int statusCode = fetchStatusCode(url);
                        view.post(() -> {
                            if (statusCode >= 400) {
                                view.stopLoading();
                            } else {
                                view.loadUrl(url);
                            }
                        });
                    }).start();
                    return true;
                }

                view.loadUrl(url);

                return true;
            }
        });

        //版本不低于5.0
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 onward, http content on https pages is blocked by default; compatibility
            // mode lets some of it through.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                goBackOrFinish();
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_transparent_bg);
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // Pending queries are removed before the WebView is destroyed, so no delayed query starts
        // after the screen is gone.
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(false);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks the page history first, as goBackOrFinish does, but leaves
        // the last step to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack(); //返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();

        // Nothing is queried until the pay link has been handed off. After that, each resume
        // schedules one more query 2 seconds later, and each query counts toward the limit of 4.
        if (payLaunched) {
            loadingDialog.show();
            loadingDialog.setMessage(R.string.msg_query_order);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryOrderStatus();
                }
            }, 2000);
        }
    }

    // Android 4.2 上开启辅助功能时 WebView 可能崩溃，通过反射关闭其状态
    private void fixAccessibilityState() {
        // Acts only on API level 17 with accessibility enabled. It calls the hidden setState(int)
        // with 0 through reflection and swallows any failure, so page setup continues either way.
        if (android.os.Build.VERSION.SDK_INT != 17)
            return;
        Context context = this.getBaseContext();
        if (context != null) {
            AccessibilityManager am;
            try {
                am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (!am.isEnabled())
                    return;

                Method setState = am.getClass().getDeclaredMethod("setState", int.class);
                setState.setAccessible(true);
                setState.invoke(am, 0);
            } catch (Exception ignore) {

            }
        }
    }

    private void queryOrderStatus() {
        // With an empty or missing orderId, no query is sent and queryCount does not grow.
        if (!TextUtils.isEmpty(orderId)) {
            queryCount++;
            if (orderStatusRequest == null) {
                orderStatusRequest = new OrderStatusRequest(orderId, new SecureRequest.ResponseListener<OrderStatusBean>() {
                    @Override
                    public void onSuccess(OrderStatusBean orderStatusBean) {
                        // A null reply and a request error both end with a failure toast and close
                        // the screen, without calling handlePayResult.
                        if (orderStatusBean != null) {
                            handlePayResult(orderStatusBean);
                        } else {
                            ToastUtils.showToast(R.string.title_pay_failed);
                            WXWapPay.this.finish();
                        }
                    }

                    @Override
                    public void onError(ErrorCollector errorCollector) {
                        ToastUtils.showToast(R.string.title_pay_failed);
                        WXWapPay.this.finish();
                    }

                });
            }
            if (!orderStatusRequest.isRequested()) {
                orderStatusRequest.put();
            }
        }
    }

    /**
     * NEW_TASK lets callers pass a non-Activity context. order_id is added only for a non-empty
     * out_trade_no; otherwise queryOrderStatus sends nothing.
     */
    public static void start(Context context, OrderBean orderBean, int buyType) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WXWapPay.class);
        intent.putExtra("activity_url", orderBean.getPay_info());
        if (orderBean != null && !TextUtils.isEmpty(orderBean.getOut_trade_no())) {
            intent.putExtra("order_id", orderBean.getOut_trade_no());
        }
        intent.putExtra("buyType", buyType);
        context.startActivity(intent);
    }

    /**
     * A blocking GET that returns the HTTP status, or -1 when anything is thrown, e.g. an unknown
     * host; the caller runs it on a worker thread.
     */
    private int fetchStatusCode(String url) {
        int statusCode = -1;
        try {
            HttpGet req = new HttpGet(url);
            statusCode = new DefaultHttpClient().execute(req).getStatusLine().getStatusCode();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return statusCode;
    }

    /**
     * Checks pay_status 0 and 2 first, then charge_status 1, then the query limit. Example: a
     * reply of pay_status 1 with charge_status 0 on queries 1 to 3 schedules another query 2
     * seconds later each time, and the same reply on query 4 ends as a failure.
     */
    private void handlePayResult(OrderStatusBean orderStatusBean) {
        int pay_status = orderStatusBean.getPay_status();
        int charge_status = orderStatusBean.getCharge_status();
        // The processing flag is cleared here only for pay_status 0 or 2, or for pay_status 1 with
        // charge_status 1; the query-limit branch clears it separately.
        if ((pay_status == 1 && charge_status == 1) || pay_status == 0 || pay_status == 2) {
            PaymentHandler.setProcessing(false);
        }
        if (pay_status == 0) { //取消
            ToastUtils.showToast(R.string.cancel);
            // PurchaseActivity is reopened, with arguments chosen by buyType, and the paying mark
            // is cleared, but only while a payment is still marked as paying.
            if (PaymentHandler.isPaying()) {
                if (buyType == 1) {
                    PurchaseActivity.start(this, 0, 32);
                } else {
                    PurchaseActivity.start(this, 1, 0);
                }
                PaymentHandler.setPaying(false);
            }
            if(buyType==0){
                AccountManager.getInstance().notifyBuySuccess(false);
            }
            finish();
        } else if (pay_status == 2) { //失败
            if(buyType==0){
                AccountManager.getInstance().notifyBuySuccess(false);
            }
            ToastUtils.showToast(R.string.title_pay_failed);
            finish();
        } else if (charge_status == 1) { //成功
            ToastUtils.showToast(R.string.title_pay_success);
            AccountManager.getInstance().setPayingUser(true);

            if (buyType==1) {
                AccountManager.getInstance().notifyPurchaseSuccess();
            } else if(buyType==0){
                AccountManager.getInstance().notifyBuySuccess(true);
            }
            finish();
        } else if (queryCount >= 4) { //查询4次后仍是中间态
            ToastUtils.showToast(R.string.title_pay_failed);
            PaymentHandler.setProcessing(false);
            if(buyType==0){
                AccountManager.getInstance().notifyBuySuccess(false);
            }
            finish();
        } else { // 中间态（支付中）
            // The order is still unsettled, so the next query goes on the shared handler, where
            // onDestroy can cancel it.
            handler.postDelayed(new Runnable() {
                public void run() {
                    queryOrderStatus();
                }
            }, 2000L);
        }
    }

    /**
     * Serves the back icon: it steps back in the page history when possible and otherwise closes
     * the screen.
     */
    protected void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack(); //返回上一页面
        } else {
            finish();
        }
    }

}
