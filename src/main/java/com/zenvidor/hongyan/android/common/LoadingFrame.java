/*
 * A frame that overlays content and swaps between a loading panel and a no-network panel with a
 * retry button, and can hide itself entirely. Its child references are resolved in
 * onFinishInflate, so the frame has to be inflated from XML containing loading_layout, text_tip
 * and viewstub_no_network before any show or text method is called. The no-network panel is
 * inflated from its stub on first need and then reused, and its refresh button forwards clicks to
 * whatever OnRetryListener is set at that moment.
 */
package com.zenvidor.hongyan.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

public class LoadingFrame extends FrameLayout {

    private View loadingLayout;
    private TextView loadingText;
    private ViewStub noNetworkStub;
    private View noNetworkView;
    private OnRetryListener retryListener;
    private View refreshButton;

    public interface OnRetryListener {
        void onRetry();
    }

    public LoadingFrame(Context context) {
        super(context);
    }

    public LoadingFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A ViewStub can be inflated only once, so the cached noNetworkView guards every later call
     * from inflating it again.
     */
    private void inflateNoNetworkView() {
        if (noNetworkView == null) {
            noNetworkView = noNetworkStub.inflate();
            refreshButton = noNetworkView.findViewById(R.id.iv_no_network_refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so setOnRetryListener may be
                    // called before or after the panel is inflated.
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                }
            });
        }
    }

    /**
     * Hides the whole frame but leaves the child panels as they are; the next showLoading or
     * showNoNetwork sets them again.
     */
    public void hideLoading() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        ensureVisible();
        loadingLayout.setVisibility(View.VISIBLE);
        // Null until showNoNetwork has run once, and in that case there is nothing to hide.
        if (noNetworkView != null) {
            noNetworkView.setVisibility(View.GONE);
        }
    }

    public void showNoNetwork() {
        ensureVisible();
        loadingLayout.setVisibility(View.GONE);
        inflateNoNetworkView();
        noNetworkView.setVisibility(View.VISIBLE);
    }

    public void ensureVisible() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    public TextView getLoadingTextView() {
        return loadingText;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up here rather than in the constructors because children from XML exist only
        // after inflation finishes.
        loadingLayout = findViewById(R.id.loading_layout);
        noNetworkStub = (ViewStub) findViewById(R.id.viewstub_no_network);
        loadingText = (TextView) loadingLayout.findViewById(R.id.text_tip);
    }

    public void setLoadTextColor(int color) {
        loadingText.setTextColor(color);
    }

    public void setLoadingMessage(String content) {
        loadingText.setText(content);
    }

    /**
     * Overload that takes a string resource id instead of text.
     */
    public void setLoadingMessge(int resId) {
        loadingText.setText(resId);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }
}
