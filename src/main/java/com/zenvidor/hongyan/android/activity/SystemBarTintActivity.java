package com.zenvidor.hongyan.android.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenvidor.hongyan.android.R;

/**
 * Base of the app's ordinary screens: it tints the status bar (by default in the status bar
 * colour), with dark icons on a light colour.
 */
public class SystemBarTintActivity extends IActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.statusbar_bg);
    }

    /** Tints the status bar with the colour of the given colour resource. */
    protected void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int color = ContextCompat.getColor(this, colorRes);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Dark icons on a light (or see-through) bar, light icons on a dark one.
            boolean light = Color.alpha(color) < 0x80
                    || (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 160;
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /** true: the status bar takes the usual tint; false: no tint, the content shows through. */
    protected void setSystemBarTint(boolean tint) {
        if (tint) {
            setTranslucentStatusBar(false);
            setStatusBarColor(R.color.statusbar_bg);
        } else {
            setTranslucentStatusBar(true);
        }
    }

    /** true: the content is laid out under a see-through status bar; false: the bar stays opaque. */
    protected void setTranslucentStatusBar(boolean translucent) {
        if (translucent) {
            setTranslucentStatusBar();
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
    }
}
