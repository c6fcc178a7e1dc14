/*
 * Shows one web page inside an activity. The static launchers put the target address in the
 * "activity_url" extra, and onCreate reads it back through initView and loads it; openUrl and
 * openUrlWithShare first append account, channel and version query parameters plus a digest. When
 * the device is offline, initView shows a notice instead. When online, it configures the WebView,
 * attaches a JavaScript bridge, and installs chrome and view clients that drive the progress bar,
 * the title, full-screen custom views and link routing. Back presses walk the page history before
 * the activity finishes.
 */
package com.zenvidor.hongyan.android.function.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.AppConstants;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.share.ShareBean;
import com.zenvidor.hongyan.android.utils.ChannelUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.JSUtils;
import com.zenvidor.hongyan.android.utils.NetworkUtils;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebviewActivity extends SystemBarTintActivity implements View.OnClickListener {

	private SimpleActionBar actionBar;

	private WebView webView;
	private WebSettings webSettings;
	private ProgressBar progressBar;
	private ProgressBar loadingBar;
	private TextView noNetworkView;

	/**
	 * Stays null when initView takes the no-network branch, which is why shouldOverrideUrlLoading
	 * checks it first.
	 */
	private JSUtils jsUtils;

	private void initView() {
		actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
		actionBar.setOnBackClickListener(this);
		actionBar.setTitle("");

		webView = (WebView) findViewById(R.id.webview);
		loadingBar = (ProgressBar) findViewById(R.id.loading);
		noNetworkView = (TextView) findViewById(R.id.no_network);
		// On the offline branch, none of webSettings, progressBar or jsUtils is assigned, and no
		// page is loaded; onDestroy checks webSettings for null for this reason.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			loadingBar.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.INVISIBLE);
			noNetworkView.setVisibility(View.VISIBLE);
		} else {
			resetAccessibilityState();
			webSettings = webView.getSettings();
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			webSettings.setAllowFileAccess(true);
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);

			// The bridge is attached before the first loadUrl so that page scripts can reach it
			// from the first page on.
			jsUtils = JSUtils.addToWebView(this, webView);

			// Assigned only on the online branch; the chrome client below is its only user.
			progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
			webSettings.setSupportZoom(true);

			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDomStorageEnabled(true);

			webSettings.setDatabaseEnabled(true);
			String dbPath = AppConstants.StoragePaths.webviewDbPath;
			webSettings.setDatabasePath(dbPath);

			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

			// The app marker is appended to the platform's default agent string; a version name of
			// 2.3.1 adds " HYApp/2.3.1" to the end.
			String userAgent = webSettings.getUserAgentString() + " HYApp/" + NetworkUtils.getVersionName(this);
			webSettings.setUserAgentString(userAgent);

			// The value is whatever the launcher stored; both launchers below always set this
			// extra.
			String activity_url = getIntent().getStringExtra("activity_url");
			webView.loadUrl(activity_url);

			webView.setDownloadListener(new DownloadHandler());
			webView.setWebChromeClient(new WebChromeClient() {

				// State shared by onShowCustomView and onHideCustomView: the view that currently
				// replaces the WebView and the callback used to tell the page it has been hidden.
				private View customView = null;
				private CustomViewCallback customViewCallback = null;

				@Override
				public void onShowCustomView(View view, CustomViewCallback callback) {
					// If a callback is still held, this request only reports the current view as
					// hidden and clears the callback. The new view is not attached, and customView
					// stays set so that a later onHideCustomView can still put the WebView back.
					if (customViewCallback != null) {
						customViewCallback.onCustomViewHidden();
						customViewCallback = null;
						return;
					}

					WebviewActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

					if (WebviewActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						WebviewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					actionBar.setVisibility(View.GONE);
					setStatusBarColor(R.color.transparent_no_color);

					// The WebView is detached and the page's full-screen view takes its place in
					// the same parent; onHideCustomView reverses this through customView's parent.
					ViewGroup parent = (ViewGroup) webView.getParent();
					parent.removeView(webView);
					parent.addView(view);
					customView = view;
					customViewCallback = callback;
				}

				@Override
				public void onHideCustomView() {
					// Nothing was swapped in, so there is no layout, orientation or status bar to
					// restore.
					if (customView == null) {
						return;
					}
					if (customViewCallback != null) {
						customViewCallback.onCustomViewHidden();
						customViewCallback = null;
					}
					if (WebviewActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						WebviewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					setStatusBarColor(R.color.statusbar_bg);
					clearFullscreenFlag();
					actionBar.setVisibility(View.VISIBLE);
					ViewGroup parent = (ViewGroup) customView.getParent();
					parent.removeView(customView);
					parent.addView(webView);
					customView = null;
				}

				@Override
				public void onProgressChanged(WebView view, int progress) {

					// Progress runs from 0 to 100. At 100 the bar is hidden, and any lower value
					// shows it again, so each new page load brings the bar back.
					if (progress == 100) {
						progressBar.setVisibility(View.GONE);
					} else {
						if (progressBar.getVisibility() == View.GONE)
							progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(progress);
					}
					super.onProgressChanged(view, progress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// onPageFinished sets the title again from the WebView when it is non-empty.
					actionBar.setTitle(title);
				}

			});

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (!TextUtils.isEmpty(view.getTitle())) {
						actionBar.setTitle(view.getTitle());
					}
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Any certificate error cancels that load instead of continuing.
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The order matters: links the bridge claims are stopped first, then
					// app-launch links are sent out as intents, and only then are web links loaded
					// in place.
					if (jsUtils != null) {
						if (jsUtils.shouldInterceptUrl(url)) {
							view.stopLoading();
							return true;
						}
					}

					if (isAlipayStartUrl(url)) {
						// openIntentUrl returns false when parsing or launching fails, which hands
						// the link back to the WebView's default handling.
						return openIntentUrl(url);
					} else if (url.startsWith("http") || url.startsWith("https")) {
						// Web links load in this same WebView and are consumed by returning true;
						// any other scheme falls through to the default.
						view.loadUrl(url);
						return true;
					} else {
						return super.shouldOverrideUrlLoading(view, url);
					}
				}

			});

			// setMixedContentMode exists only from API 21, so older versions keep the platform
			// default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}
		}
	}

	// On API 17, switches the accessibility manager's state off via reflection while it is enabled.
	private void resetAccessibilityState() {
		// Any exception from the lookup or the reflective call is swallowed, and the state stays
		// as it was.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Context context = getBaseContext();
			if (context != null) {
				try {
					final AccessibilityManager accessibilityManager = (AccessibilityManager) context
							.getSystemService(Context.ACCESSIBILITY_SERVICE);
					if (!accessibilityManager.isEnabled()) {
						return;
					}
					Method method = accessibilityManager.getClass().getDeclaredMethod("setState", int.class);
					method.setAccessible(true);
					method.invoke(accessibilityManager, 0);
				} catch (Exception e) {
				}
			}
		}
	}

	private void clearFullscreenFlag() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Only the fullscreen bit is masked out, and the other window flags are kept; the
		// no-limits layout flag is then cleared separately.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// Only the address is used; it is passed to whatever app handles ACTION_VIEW for it,
			// and the other download details are ignored.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		// The action bar's back icon behaves like the back key: it steps back in history first and
		// finishes only when no history is left.
		if (v.getId() == R.id.back_icon) {
			goBackOrFinish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		initView();
	}

	@Override
	protected void onDestroy() {
		if (webSettings != null) {
			webSettings.setJavaScriptEnabled(false);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only when the WebView has history; otherwise default handling runs,
		// which normally finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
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
	}

	/**
	 * Used by the back icon; unlike onKeyDown, it finishes the activity itself when no history is
	 * left.
	 */
	protected void goBackOrFinish() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	public static String appendCommonParams(String url) {
		String uidName = "uid";
		// Accounts with role 1 carry their id under "beauty_uid" instead of "uid".
		if (AccountManager.getInstance().getAccountInfo().getRole() == 1) {
			uidName = "beauty_uid";
		}

		String uid = AccountManager.getInstance().getAccountInfo().getUid();
		Map<String, String> params = new HashMap<>();
		// Each check is a plain substring test. For example, a URL that already holds
		// "beauty_uid=" also contains "uid=", so no "uid" is added.
		if (!url.contains(uidName + "=") && !params.containsKey(uidName)) {
			params.put(uidName, AccountManager.getInstance().getAccountInfo().getUid());
		}
		if (!url.contains("platform_id=") && !params.containsKey("platform_id")) {
			params.put("platform_id", ChannelUtils.getChannel());
		}
		if (!url.contains("cver=")) {
			params.put("cver", String.valueOf(ImageCropper.getVersionCode()));
		}
		if (!url.contains("cchan=")) {
			params.put("cchan", ChannelUtils.getChannel());
		}
		// The signature is the digest of the uid, an underscore and a fixed suffix, and it is
		// added even when the URL already carries one.
		String csig = uid + "_" + "YOUR_CSIG_SALT";
		params.put("csig", CryptoUtils.digest(csig.getBytes()));
		return NetworkUtils2.appendParams(url, params);
	}

	private boolean isAlipayStartUrl(String url) {
		// Lowercasing makes the match case-insensitive. Above API 23 the two words may also appear
		// apart, such as "platformapi/x/startapp".
		url = url.toLowerCase(Locale.getDefault());
		if (url.contains("platformapi/startapp")) {
			return true;
		} else {
			return Build.VERSION.SDK_INT > Build.VERSION_CODES.M &&
					url.contains("platformapi") &&
					url.contains("startapp");
		}
	}

	private boolean openIntentUrl(String url) {
		try {
			// The link is parsed as an intent URI. The BROWSABLE category is added and any
			// explicit component is cleared, so the intent resolves by its action and data alone.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setComponent(null);
			startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same as openUrlWithShare, with no share data.
	 */
	public static void openUrl(Context context, String url) {
		openUrlWithShare(context, url, null);
	}

	/**
	 * Unlike openUrl, this passes the address through unchanged, with no common parameters
	 * appended.
	 */
	public static void openUrlInNewTask(Context context, String url) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, WebviewActivity.class);
		intent.putExtra("activity_url", url);
		context.startActivity(intent);
	}

	public static void openUrlWithShare(Context context, String url, ShareBean sharebean) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity Context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, WebviewActivity.class);
		intent.putExtra("activity_url", appendCommonParams(url));
		// Share data is attached only when the bean has a non-empty title; otherwise the extra is
		// absent.
		if(sharebean != null && !TextUtils.isEmpty(sharebean.getTitle()))
			intent.putExtra("activity_sharedata", sharebean);
		context.startActivity(intent);
	}

}
