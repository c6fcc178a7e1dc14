/*
 * A header view driven by PtrFrameLayout callbacks. Prepare shows the loading bar with the pull
 * prompt, and begin starts the icon animation with the refreshing text. Position changes switch
 * the prompt between pull and release as the pull crosses the refresh offset. The owner calls
 * setRefreshStatu to show success or failure before complete hides the view. Current y offsets
 * also go to an optional listener.
 */
package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header. It is made visible in onUIRefreshPrepare and hidden again in
 * onUIRefreshComplete.
 */
public class CustomPtrHeader extends FrameLayout implements PtrUIHandler {
    private int defaultColor;
    private int successColor;
    private LinearLayout loadingBar;
    private View rootView;
    private ImageView icon;
    private TextView text;
    private PositionChangeListener positionChangeListener;

    public CustomPtrHeader(Context context) {
        this(context, null);
    }

    public CustomPtrHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPtrHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        defaultColor = getContext().getResources().getColor(R.color.loading_default);
        successColor = getContext().getResources().getColor(R.color.loading_success);
        // Inflating with this as the root attaches the layout to the header and returns the header
        // itself. So rootView is this, and hiding it hides the whole header.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.loading_bar, this);
        rootView.setVisibility(View.GONE);

        icon = (ImageView) rootView.findViewById(R.id.icon);
        text = (TextView) rootView.findViewById(R.id.text);
        loadingBar = (LinearLayout) rootView.findViewById(R.id.loading_bar);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        rootView.setVisibility(VISIBLE);
        icon.setImageResource(R.drawable.loading_red);
        text.setTextColor(defaultColor);
        text.setText(getResources().getString(R.string.loading_refresh_pull));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        icon.setImageResource(R.drawable.loading_red);
        ((AnimationDrawable)icon.getDrawable()).start();
        text.setText(R.string.loading_refresh);
    }

    /**
     * Hides the view at once, so the text from setRefreshStatu shows only until this call.
     */
    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        icon.setImageResource(R.drawable.loading_red);
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // During a refresh, changes are ignored, so both the text and the listener stay frozen.
        if (frame.isRefreshing()) {
            return;
        }
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        if (positionChangeListener != null) {
            positionChangeListener.onPositionChanged(currentPos);
        }

        // The text changes only on the move that crosses the offset. Example with offset 120: last
        // 125 and current 118 shows the pull prompt, while last 110 and current 130 shows the
        // release prompt. Crossings that happen outside a touch change nothing.
        if (currentPos < mOffsetToRefresh
                && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                text.setTextColor(defaultColor);
                text.setText(getResources().getString(R.string.loading_refresh_pull));
            }
        } else if (currentPos > mOffsetToRefresh
                && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                text.setTextColor(defaultColor);
                text.setText(getResources().getString(R.string.loading_refresh_release));
            }
        }
    }

    public View getContainer() {
        return this.loadingBar;
    }

    public void setOnPositionChangeListener(PositionChangeListener positionChangeListener) {
        this.positionChangeListener = positionChangeListener;
    }

    public void setRefreshStatu(boolean b) {
        // On failure the colour stays as it was, which is the defaultColor set during prepare.
        text.setText(b ? R.string.loading_refresh_success : R.string.loading_refresh_fail);
        if (b){
            text.setTextColor(successColor);
        }
        icon.setImageResource(b ? R.drawable.loading_success : R.drawable.loading_fail);
    }

    /**
     * Gets getCurrentPosY, the current pull offset in pixels, on each position change outside a
     * refresh.
     */
    public interface PositionChangeListener {
        void onPositionChanged(int currentPos);
    }
}
