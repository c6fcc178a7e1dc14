/*
 * Stacks a centre-cropped picture and a semi-transparent caption strip in a FrameLayout. Each
 * setImage form, whether it is given a url loaded through ImageLoader or a ready Bitmap, ends in
 * showState, which picks the caption from the check state and the mode. The remaining public
 * methods only forward to the two setImage forms.
 */
package com.zenvidor.hongyan.android.function.mine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ImageLoader;

/**
 * One picture tile of the photo wall and the verification pages. On the user's own pictures
 * (MODE_EDIT) the check state is written over the picture: 0 under review, 2 rejected; another
 * user's pictures (DEFAULT_STYLE) show the picture alone.
 */
public class MyPicItemView extends FrameLayout {

    public static final int DEFAULT_STYLE = 0;
    public static final int MODE_EDIT = 1;
    /**
     * MODE_REMOTE and TYPE_NETWORK share MODE_EDIT's value, so passing either one shows the review
     * caption exactly as MODE_EDIT does.
     */
    public static final int MODE_REMOTE = MODE_EDIT;
    public static final int TYPE_NETWORK = MODE_EDIT;

    private final ImageView imageView;
    private final TextView stateView;

    public MyPicItemView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stateView = new TextView(context);
        stateView.setTextColor(Color.WHITE);
        stateView.setTextSize(11);
        stateView.setGravity(Gravity.CENTER);
        stateView.setBackgroundColor(0x88000000);
        stateView.setVisibility(GONE);
        // The caption is added second so it draws over the picture, anchored to the bottom and
        // only as tall as its text.
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setImage(int checkState, String url, int mode) {
        ImageLoader.displayImage(url, imageView);
        showState(checkState, mode);
    }

    public void setImage(Bitmap bitmap, int checkState, int mode) {
        imageView.setImageBitmap(bitmap);
        showState(checkState, mode);
    }

    // The other names pages use for the two setImage forms.
    public void setImageUrl(int checkState, String url, int mode) {
        setImage(checkState, url, mode);
    }

    public void showImageUrl(int checkState, String url, int mode) {
        setImage(checkState, url, mode);
    }

    public void setData(int checkState, String url, int mode) {
        setImage(checkState, url, mode);
    }

    public void showBitmap(Bitmap bitmap, int checkState, int mode) {
        setImage(bitmap, checkState, mode);
    }

    private void showState(int checkState, int mode) {
        // Only the pairs (MODE_EDIT, 0) and (MODE_EDIT, 2) show a caption; e.g. checkState 1 in
        // MODE_EDIT, or any state with DEFAULT_STYLE, leaves it hidden.
        if (mode == MODE_EDIT && checkState == 0) {
            stateView.setText(R.string.str_pic_checking);
            stateView.setVisibility(VISIBLE);
        } else if (mode == MODE_EDIT && checkState == 2) {
            stateView.setText(R.string.str_pic_check_failed);
            stateView.setVisibility(VISIBLE);
        } else {
            // Setting GONE in every other case clears a caption left by an earlier call on the
            // same tile, so a tile given new data never keeps a stale state.
            stateView.setVisibility(GONE);
        }
    }
}
