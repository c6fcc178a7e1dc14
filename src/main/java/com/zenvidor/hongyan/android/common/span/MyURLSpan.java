package com.zenvidor.hongyan.android.common.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenvidor.hongyan.android.function.webview.WebviewActivity;

/**
 * A link in message text. Web addresses (LinkUtils gives them the scheme
 * "cn.mmh.msxa.url://") open in the app's web page; the action marks carry no address and only
 * show as links.
 */
public class MyURLSpan extends ClickableSpan {

    private static final String URL_SCHEME = "cn.mmh.msxa.url://";

    private final Context context;
    private final String url;

    public MyURLSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        if (url != null && url.startsWith(URL_SCHEME)) {
            String address = url.substring(URL_SCHEME.length());
            WebviewActivity.openUrl(context, address.startsWith("http") ? address : "http://" + address);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
