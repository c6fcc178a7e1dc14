package com.zenvidor.hongyan.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvidor.hongyan.android.common.bean.BeautyWearInfoBean;

/**
 * An avatar (HeaderView) with the gift "crown" its owner wears above it: the gift's picture and,
 * when asked, how many of it were given, in the gift's colour. Subclasses may build their own
 * layout in initViews, assigning the protected views.
 */
public class WearHeaderView extends RelativeLayout {

    protected Context context;
    protected HeaderView headerView;
    protected RelativeLayout crownLayout;
    protected TextView crownNumText;
    protected ImageView crownImage;
    /** Which header of a ranking row (0 user, 1 beauty) and the row; kept for the owner. */
    private int headerType;
    private int position;
    private String beautyId;

    public WearHeaderView(Context context) {
        this(context, null);
    }

    public WearHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        hideCrown();
    }

    /** Builds the avatar with the crown above it. */
    protected void initViews() {
        headerView = new HeaderView(context);
        LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        headerParams.addRule(CENTER_IN_PARENT);
        addView(headerView, headerParams);

        crownLayout = new RelativeLayout(context);
        LayoutParams crownParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        crownParams.addRule(CENTER_HORIZONTAL);
        crownParams.addRule(ALIGN_PARENT_TOP);
        addView(crownLayout, crownParams);

        crownImage = new ImageView(context);
        crownImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        crownLayout.addView(crownImage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        crownNumText = new TextView(context);
        crownNumText.setTextSize(10);
        crownNumText.setGravity(Gravity.CENTER);
        LayoutParams numParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        numParams.addRule(CENTER_IN_PARENT);
        crownLayout.addView(crownNumText, numParams);
    }

    public void setHeaderUrl(String url) {
        headerView.setHeaderUrl(url);
    }

    public void setIsVip(boolean isVip) {
        headerView.setIsVip(isVip);
    }

    /** The avatar's size in px. */
    public void setHeaderSize(int width, int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.width = width;
        params.height = height;
        headerView.setLayoutParams(params);
    }

    /** The crown picture's size in px. */
    public void setWearSize(int width, int height) {
        ViewGroup.LayoutParams params = crownImage.getLayoutParams();
        params.width = width;
        params.height = height;
        crownImage.setLayoutParams(params);
    }

    /**
     * Shows the worn gift, or hides the crown for null; showCount also shows the number given.
     */
    public void setWearInfo(BeautyWearInfoBean wearInfo, boolean showCount) {
        if (wearInfo == null || TextUtils.isEmpty(wearInfo.getImg1())) {
            hideCrown();
            return;
        }
        crownLayout.setVisibility(VISIBLE);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(wearInfo.getImg1(), crownImage);
        }
        if (showCount && wearInfo.getCount() > 0) {
            crownNumText.setVisibility(VISIBLE);
            crownNumText.setText(String.valueOf(wearInfo.getCount()));
            if (!TextUtils.isEmpty(wearInfo.getColor())) {
                try {
                    crownNumText.setTextColor(Color.parseColor(wearInfo.getColor()));
                } catch (IllegalArgumentException e) {
                    crownNumText.setTextColor(Color.WHITE);
                }
            }
        } else {
            crownNumText.setVisibility(GONE);
        }
    }

    public void setWearGiftInfo(BeautyWearInfoBean wearInfo, boolean showCount) {
        setWearInfo(wearInfo, showCount);
    }

    public void hideCrown() {
        crownLayout.setVisibility(GONE);
    }

    /** Back to an avatar without crown. */
    public void reset() {
        hideCrown();
        headerView.setIsVip(false);
    }

    public void bindPosition(int headerType, int position) {
        this.headerType = headerType;
        this.position = position;
    }

    public void setBeautyId(String beautyId) {
        this.beautyId = beautyId;
    }
}
