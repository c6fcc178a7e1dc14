/*
 * Shows the activity's rule page in a WebView. initWebView configures the settings and the user
 * agent. It then installs a chrome client that swaps the WebView for full-screen custom content
 * and back, and a view client that cancels on certificate errors and routes link loads, probing
 * plain http links with getStatusCode. The page URL comes from StarBeautyManager's info once it
 * reports ready. The lifecycle overrides only call the base class.
 */
package com.zenvidor.hongyan.android.function.recommend.starbeauty;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.function.common.Condition;
import com.zenvidor.hongyan.android.function.recommend.starbeauty.bean.StarBeautyInfoBean;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.view.CustomWebView;

/**
 * 星美力活动规则说明
 */
public class RuleDescFragment extends BaseFragment implements Condition {

    /**
     * Kept in a field so the chrome client callbacks can detach it from its parent and attach it
     * again.
     */
    private CustomWebView webView;
    @Override
    protected String getTitle() {
        return super.getTitle();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_girlstar_ruledesc, null);
        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initWebView(view);
    }

    /**
     * 初始化webview
     */
    private void initWebView(View view){
        webView = view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // Enables JavaScript, DOM storage and a database at the app's configured path for the
        // page. The layout uses narrow columns with overview mode and no wide viewport.
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(false);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(AppConstants.StoragePaths.webviewDbPath);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The stock user agent is kept and " HYApp/" plus the app's version name is appended, so
        // the page can read the app version.
        String userAgent = settings.getUserAgentString();
        userAgent = userAgent + " HYApp/" + NetworkUtils.getVersionName(view.getContext());
        settings.setUserAgentString(userAgent);

        webView.setWebChromeClient(new WebChromeClient(){
            // Both fields are set together when custom content is shown, and both are cleared when
            // it is hidden.
            private View customView = null;
            private CustomViewCallback customViewCallback = null;

            @Override
            public void onHideCustomView() {
                // Restoring runs only while custom content is shown. The callback is told first,
                // then the custom view in the parent is replaced by the WebView again.
                if (customView != null) {
                    if(customViewCallback != null){
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                    ViewGroup parent = (ViewGroup) customView.getParent();
                    parent.removeView(customView);
                    parent.addView(webView);
                    customView = null;
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // If a callback is still held, this call just closes the current content through
                // it and returns without showing the new view.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                    return;
                }
                Activity activity = getActivity();
                // The window goes full screen and the WebView is swapped out of its parent for the
                // supplied view. Both the view and the callback are kept so onHideCustomView can
                // reverse the swap.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
                parent.addView(view);
                customView = view;
                customViewCallback = callback;
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel(); // 证书无效时不加载
                return;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only plain http links are probed before loading, on a thread of their own since
                // Android allows no network on the UI thread, and a status of 400 or more stops
                // the load. Every other URL, and any failed probe (-1), is loaded in this same
                // WebView rather than handed to another app.
                if(url.startsWith("http://")){
                    new Thread(() -> {
                        int code = getStatusCode(url);
                        view.post(() -> {
                            if(code >= 400){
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
        // The mixed-content setting exists from API 21 onward. Blocking it keeps http resources
        // from loading inside https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The rule URL is known only after StarBeautyManager has loaded its info. With no info or
        // no URL, the WebView stays blank.
        StarBeautyManager.getInstance().whenReady(new StarBeautyManager.OnReadyCallback() {
            @Override
            public void onReady() {
                StarBeautyInfoBean infoBean = StarBeautyManager.getInstance().getInfo();
                if (infoBean != null && infoBean.getH5_url() != null) {
                    webView.loadUrl(infoBean.getH5_url());
                }
            }
        });
    }

    /**
     * 获取url的状态码
     */
    private int getStatusCode(String url){
        // Runs a blocking GET and returns its status code, or -1 if anything in building or
        // executing the request throws.
        int responseCode = -1;
        try {
            HttpGet http = new HttpGet(url);
            responseCode = new DefaultHttpClient().execute(http).getStatusLine().getStatusCode();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return responseCode;
    }

    @Override
    public boolean isValid() {
        // This screen always reports false for the Condition check.
        return false;
    }
}
