/*
 * Builds its single zoomable view in code rather than from a layout, sizes it to fill the window,
 * and loads the picture named by the launching intent.
 */
package com.zenvidor.hongyan.android.function.common;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvidor.hongyan.android.activity.IActivity;
import com.zenvidor.hongyan.android.view.TouchImageView;

/**
 * Shows one picture (extra "url", e.g. an avatar) full screen on black, zoomable; a tap closes it.
 */
public class ImageDetailActivity extends IActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TouchImageView imageView = new TouchImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Any tap on the picture finishes the activity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        // With an empty url, or a shared loader that is not yet initialised, nothing is loaded and
        // the screen stays black. Checking isInited first keeps displayImage from being called
        // before the loader is set up.
        if (!TextUtils.isEmpty(url) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }
}
