/*
 * Builds a gift cell from a layout inflated into itself and keeps references to its parts.
 * bindData fills them for each gift, and selection is shown through the inner container's selected
 * state.
 */
package com.zenvidor.hongyan.android.function.detail.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.utils.ImageLoader;

/**
 * 送礼面板里的一个礼物格子：图片、名称、价格，连送礼物在可连送时带标记
 */
public class DetailGiftCellItemView extends RelativeLayout {

    private RelativeLayout giftLayout;
    private ImageView giftImage;
    private TextView nameText;
    private TextView priceText;
    private View lianMark;

    public DetailGiftCellItemView(Context context) {
        super(context);
        // Attaching the layout to this view makes its children this view's own, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_detail_gift_cell, this, true);
        giftLayout = (RelativeLayout) findViewById(R.id.ll_gift_view);
        giftImage = (ImageView) findViewById(R.id.iv_gift_img);
        nameText = (TextView) findViewById(R.id.tv_gift_name);
        priceText = (TextView) findViewById(R.id.tv_gift_price);
        lianMark = findViewById(R.id.iv_gift_lian);
    }

    public void bindData(GiftBean gift, boolean repeatSend) {
        ImageLoader.loadImage(gift.getImg().getImg1(), giftImage);
        nameText.setText(gift.getName());
        // The price text comes from a format string that is given the gift's gold value.
        priceText.setText(getContext().getString(R.string.str_gift_price, gift.getGold()));
        // The mark shows only when the caller allows repeat sending and the gift is a repeat-send
        // gift. If either is false, the mark is hidden and takes no space.
        lianMark.setVisibility(repeatSend && gift.isLianGift() ? View.VISIBLE : View.GONE);
    }

    public void setChecked(boolean checked) {
        // Only the inner container is marked selected, so only its selected-state drawables react;
        // the outer view keeps its own state.
        giftLayout.setSelected(checked);
    }
}
