/*
 * Inflates the gift item layout into this LinearLayout and keeps its picture and count views.
 * setGift loads the picture by url through ImageLoader and writes the count with an "x" prefix.
 */
package com.zenvidor.hongyan.android.function.mine.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ImageLoader;

/**
 * A received gift on a profile: the gift picture with its count.
 */
public class GiftSendItemView extends LinearLayout {
    private final ImageView giftImage;
    private final TextView countText;

    public GiftSendItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_gift_send_item, this, true);
        giftImage = (ImageView) findViewById(R.id.iv_gift);
        countText = (TextView) findViewById(R.id.tv_gift_num);
    }

    public void setGift(String imageUrl, int count) {
        ImageLoader.displayImage(imageUrl, giftImage);
        // The count is shown as given, e.g. 3 becomes "x3"; zero or negative values are not
        // filtered out.
        countText.setText("x" + count);
    }
}
