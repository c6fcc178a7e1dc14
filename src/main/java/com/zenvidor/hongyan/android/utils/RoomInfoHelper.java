package com.zenvidor.hongyan.android.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a screen's visible height and tells the callback when the soft keyboard (the input
 * panel) appears or goes away, until cancel().
 */
public class RoomInfoHelper {

    public interface RoomInfoCallback {
        void setInputPanelVisible(boolean visible);
    }

    private final View root;
    private RoomInfoCallback callback;
    private boolean keyboardShown;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getRootView().getHeight();
            // The keyboard counts as shown while it covers more than a quarter of the screen.
            boolean shown = height - visible.bottom > height / 4;
            if (shown != keyboardShown) {
                keyboardShown = shown;
                if (callback != null) {
                    callback.setInputPanelVisible(shown);
                }
            }
        }
    };

    public RoomInfoHelper(Activity activity, RoomInfoCallback callback) {
        this.callback = callback;
        this.root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void cancel() {
        callback = null;
        root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
