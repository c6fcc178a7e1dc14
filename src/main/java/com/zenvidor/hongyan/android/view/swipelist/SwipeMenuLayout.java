package com.zenvidor.hongyan.android.view.swipelist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of a SwipeMenuListView: the adapter's view over the menu buttons, which show as the row
 * slides to the left.
 */
public class SwipeMenuLayout extends FrameLayout {

    private final LinearLayout menuView;
    private View contentView;
    private int menuWidth;
    private int position;
    private boolean open;

    SwipeMenuLayout(Context context, SwipeMenu menu, final SwipeMenuListView listView) {
        super(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(context);
            button.setBackground(item.getBackground());
            button.setImageDrawable(item.getIcon());
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuButtonClick(position, menu, index);
                    closeMenu();
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        addView(menuView, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    void setContentView(View view, int position) {
        this.position = position;
        if (contentView != view) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        contentView.setTranslationX(open ? -menuWidth : 0);
    }

    View getContentView() {
        return contentView;
    }

    int getPosition() {
        return position;
    }

    /** Slides the row dx px from its resting place (negative: to the left), within the menu. */
    void swipe(float dx) {
        float base = open ? -menuWidth : 0;
        float x = Math.max(-menuWidth, Math.min(0, base + dx));
        contentView.setTranslationX(x);
    }

    /** Ends a swipe: the menu opens when more than half of it shows. */
    void settle() {
        if (-contentView.getTranslationX() > menuWidth / 2f) {
            openMenu();
        } else {
            closeMenu();
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void openMenu() {
        open = true;
        if (contentView != null) {
            contentView.animate().translationX(-menuWidth).setDuration(150).start();
        }
    }

    public void closeMenu() {
        open = false;
        if (contentView != null) {
            contentView.animate().translationX(0).setDuration(150).start();
        }
    }
}
