/*
 * Shows an Alipay H5 payment page in a WebView and, once the payment flow comes back, polls the
 * order status through a presenter. start packs the pay URL, order id and buyType into the intent.
 * onCreate attaches an AliWapPayPresenter, and initWebView passes it the order info and loads the
 * page unless the device is offline. PayWebViewClient passes http URLs to the SDK interceptor,
 * whose result callback sets paymentPending. The next onResume then shows the query message and
 * starts the delayed status checks, and the presenter decides through PayView whether to query
 * again or close.
 */
package com.zenvidor.hongyan.android.function.pay.aliwappay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.buy.PaymentHandler;
import com.zenvidor.hongyan.android.function.buy.PurchaseActivity;
import com.zenvidor.hongyan.android.function.pay.alipay.AlipayOrderBean;
import com.zenvidor.hongyan.android.function.pay.wxwappay.LoadingDialog;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;

public class AliWapPayActivity extends Activity implements PayView {

    private WebView webView;
    private TextView noNetworkView;
    private PayPresenter presenter;
    private String orderId;
    private int buyType;
    private LoadingDialog loadingDialog;
    /**
     * Set by the H5 result callback and used once in onResume, so each reported result starts one
     * query sequence.
     */
    private boolean paymentPending = false;
    /**
     * Runs the delayed status checks; onDestroy clears it so queued checks do not run after the
     * screen is gone.
     */
    private Handler handler = new Handler();

    private void initWebView() {
        Intent intent = getIntent();
        String activityUrl = intent.getStringExtra("activity_url");
        orderId = intent.getStringExtra("order_id");
        // buyType defaults to 1 when the extra is missing. orderId is null when start had no order
        // id, and then the presenter's status check does nothing.
        buyType = intent.getIntExtra("buyType", 1);
        // Must run before any status query, since the presenter reads orderId and payType from
        // this call.
        presenter.setOrderInfo(buyType, orderId);
        loadingDialog = new LoadingDialog(this, R.layout.view_tips_loading);
        loadingDialog.show();
        loadingDialog.setMessage(getString(R.string.msg_product_order));

        webView = (WebView) findViewById(R.id.webview);
        noNetworkView = (TextView) findViewById(R.id.no_network);
        // When offline, the page is never loaded, so paymentPending is never set and no order
        // query runs; the user only sees the no-network view.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingDialog.dismiss();
            webView.setVisibility(View.INVISIBLE);
            noNetworkView.setVisibility(View.VISIBLE);
            return;
        }

        WebSettings settings = webView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Cookies and DOM storage are turned on for the payment page. Third-party cookies need an
        // explicit call from Lollipop onward, which is why that line is version-gated.
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        settings.setDomStorageEnabled(true);
        webView.setVerticalScrollbarOverlay(true);

        webView.setWebViewClient(new PayWebViewClient());
        webView.loadUrl(activityUrl);
    }

    private class PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // Any URL beginning with "http", which includes https, is first offered to the Alipay
            // SDK. Other schemes fall to the else branch and are swallowed.
            if (urlString.startsWith("http") || urlString.startsWith("https")) {
                PayTask alipay = new PayTask(AliWapPayActivity.this);
                // When the SDK does not take the URL, it is loaded in this WebView instead. The
                // result callback ignores its argument; the outcome is read later from the server.
                boolean isIntercepted = alipay.payInterceptorWithUrl(urlString,
                        true, new H5PayCallback() {
                            @Override
                            public void onPayResult(final com.alipay.sdk.j.a_2 result) {
                                paymentPending = true;
                                PaymentHandler.setProcessing(false);
                            }
                        });
                if (!isIntercepted) {
                    view.loadUrl(urlString);
                }
                // Returning true in both branches means the WebView never navigates on its own, so
                // every page load goes through the loadUrl call above.
                return true;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back first steps through the page history and only closes the screen when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_wap_pay);
        // The presenter must exist before initWebView, which calls presenter.setOrderInfo.
        setPresenter(new AliWapPayPresenter(this));
        initWebView();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.removeAllViews();
            // Exceptions from destroy are ignored, so the reference is still cleared and the
            // dialog still dismissed.
            try {
                webView.destroy();
            } catch (Throwable ex) {

            }
            webView = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // The flag is reset before querying, so returning to the screen again does not start a
        // second query sequence.
        if (paymentPending) {
            paymentPending = false;
            loadingDialog.show();
            loadingDialog.setMessage(R.string.msg_query_order);
            queryOrder();
        }
    }

    public static void start(Context context, AlipayOrderBean orderDetail, int buyType) {
        Intent intent = new Intent();
        // NEW_TASK lets callers start this screen from a non-Activity context. The order id is
        // added only when it is non-empty.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, AliWapPayActivity.class);
        intent.putExtra("activity_url", orderDetail.getPay_info());
        if (orderDetail != null && !TextUtils.isEmpty(orderDetail.getOrder_id())) {
            intent.putExtra("order_id", orderDetail.getOrder_id());
        }
        intent.putExtra("buyType", buyType);
        context.startActivity(intent);
    }

    public void setPresenter(PayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(int message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void openPurchase(int purchaseWay, int source) {
        PurchaseActivity.start(this, purchaseWay, source);
    }

    @Override
    public void queryOrder() {
        // Each check waits 2000 ms. The presenter calls queryOrder again while the order is still
        // pending, so the checks are spaced about 2 s apart.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.checkOrderStatus();
            }
        }, 2000);
    }
}
