/*
 * Shows adverts in a ViewPager as a cover-flow carousel. Side padding, with padding clipping and
 * child clipping turned off, leaves the neighbouring pages visible, and a page transformer shrinks
 * each page by its distance from the centre slot. setData() copies the adverts, rebuilds the
 * pages, asks for a new layout and restarts autoplay. onMeasure() takes the height from the page
 * width and ratio. A main-thread Handler turns the page every 3 s while the view is attached,
 * autoplay is on and there are at least two adverts; a tap is handled according to the advert's
 * action.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.bean.MessageEvent2;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：当前页居中，两侧露出缩小的相邻页；可自动翻页。点击按广告的 action 跳转。
 */
public class CoverFlowBanner extends FrameLayout {

    /**
     * Milliseconds before the first automatic turn and between later turns.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000L;
    /**
     * Scale of a page one full step or more from the centre; nearer pages scale linearly between
     * this and 1.
     */
    private static final float SIDE_SCALE = 0.85f;

    private final ViewPager viewPager;
    private final List<AdvertBean.Advert> adverts = new ArrayList<>();
    /**
     * Bound to the main looper, so autoplay changes the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoPlay;
    // 图片宽高比 w/h，0 表示不限高度
    private float ratio;

    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (adverts.size() > 1) {
                // The modulo wraps from the last advert to the first; with 3 adverts, item 2 goes
                // to 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adverts.size(), true);
            }
            // The runnable reposts itself every time, so the loop runs until restartAutoPlay() or
            // onDetachedFromWindow() removes it.
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public CoverFlowBanner(Context context) {
        super(context);
        // Clipping is off here and on the pager so that scaled neighbour pages drawn into the
        // padding are not cut off.
        setClipChildren(false);
        viewPager = new ViewPager(context);
        viewPager.setClipChildren(false);
        // Keeps up to two pages on each side created, so the neighbours shown in the padding
        // exist.
        viewPager.setOffscreenPageLimit(2);
        int sidePadding = DensityUtils.dp2px(30f);
        // The 30dp padding on each side narrows each page; with clipToPadding off, neighbours draw
        // in that gap.
        viewPager.setPadding(sidePadding, 0, sidePadding, 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // With side padding the centred page sits at paddingLeft / clientWidth, not 0.
                int clientWidth = Math.max(1, viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight());
                // Example: width 1080 px and padding 90 px on each side give client width 900 and
                // centre 0.1. A page at 0.1 gets scale 1, one at 0.6 gets 1 - 0.15 * 0.5 = 0.925,
                // and one at 1.1 or beyond gets 0.85. Math.max(1, ...) avoids division by zero
                // before measuring.
                float centre = (float) viewPager.getPaddingLeft() / clientWidth;
                float offset = Math.min(1f, Math.abs(position - centre));
                float scale = 1f - (1f - SIDE_SCALE) * offset;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        viewPager.setAdapter(new BannerAdapter());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A null list empties the banner; either way the adverts are copied into this view's own list.
     */
    public void setData(List<AdvertBean.Advert> list, boolean autoPlay, float ratio) {
        adverts.clear();
        if (list != null) {
            adverts.addAll(list);
        }
        this.autoPlay = autoPlay;
        this.ratio = ratio;
        // Together with POSITION_NONE in the adapter, this makes the pager rebuild every page for
        // the new list.
        viewPager.getAdapter().notifyDataSetChanged();
        // A new ratio can change the measured height, so layout is run again.
        requestLayout();
        restartAutoPlay();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int pageWidth = width - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
            // Example: width 1080 with 90 px padding on each side gives page width 900; ratio 2
            // forces an exact height of 450. With ratio 0 the height spec passes through
            // unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (pageWidth / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching again restarts the loop that detaching stopped.
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting loop once the view leaves the window.
        handler.removeCallbacks(autoPlayRunnable);
    }

    private void restartAutoPlay() {
        // Removing first means repeated calls never leave two loops running.
        handler.removeCallbacks(autoPlayRunnable);
        if (autoPlay && adverts.size() > 1) {
            handler.postDelayed(autoPlayRunnable, AUTO_PLAY_INTERVAL);
        }
    }

    private void onAdvertClick(AdvertBean.Advert advert) {
        Context context = getContext();
        // Actions not listed fall to default and do nothing.
        switch (advert.getAction()) {
            case AdvertBean.ACTION_TYPE_ACTIVITY:
            case AdvertBean.ACTION_TYPE_THIRD_PARTY:
                WebviewActivity.openUrl(context, advert.getActionUrl());
                break;
            case AdvertBean.ACTION_TYPE_QUICK_CHAT:
                sfApplication.postEvent(new MessageEvent2(0));
                break;
            case AdvertBean.ACTION_TYPE_CHAT_ROOM:
                // Joins only when the advert has ext data and a room id; the id is held as a
                // string and parsed to int.
                if (advert.getExt() != null && advert.getExt().getRoom_id() != null) {
                    VoiceChatHelper.joinRoom(context, Integer.parseInt(advert.getExt().getRoom_id()));
                }
                break;
            default:
                break;
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adverts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so notifyDataSetChanged() destroys and recreates
            // them all instead of keeping stale images.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is one full-size ImageView, and that view is also the object returned as
            // the page key, which isViewFromObject() compares by identity.
            final AdvertBean.Advert advert = adverts.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImage(advert.getSrc(), image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdvertClick(advert);
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView that instantiateItem() added, which is also the key it
            // returned.
            container.removeView((View) object);
        }
    }
}
