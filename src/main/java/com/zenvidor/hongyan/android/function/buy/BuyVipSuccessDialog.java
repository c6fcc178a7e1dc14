/*
 * Builds a success dialog whose background is chosen by mid and whose size comes from that image.
 * The image's pixel bounds are read, scaled by screen density and halved to give the content size.
 * After construction, callers fill in the description, the answer phone text and the OK click
 * listener. Each of these setters looks up its view by id and does nothing if the view is missing.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.DensityUtils;

/**
 * 购买成功的提示弹窗
 */
public class BuyVipSuccessDialog extends Dialog {

    public BuyVipSuccessDialog(Activity activity, int mid) {
        super(activity, R.style.common_dialog_style);
        View view = View.inflate(activity, R.layout.dialog_buyvip_success, null);
        int resId;
        // Only mid 1 selects the VIP background; every other value falls through to the default
        // image.
        switch (mid) {
            case 1:
                resId = R.drawable.vip_buy_success_bg;
                break;
            default:
                resId = R.drawable.youpiao_buy_success_bg;
                break;
        }
        view.setBackgroundResource(resId);

        // 只读取背景图尺寸，按其大小设置弹窗尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource allocates no bitmap and only fills outWidth
        // and outHeight in options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activity.getResources(), resId, options);
        float density = DensityUtils.density;
        // Example: an image 600 pixels wide on a density of 2 gives 600 * 2 / 2 = 600 px; the int
        // cast drops any fraction.
        int width = (int) (options.outWidth * density / 2);
        int height = (int) (options.outHeight * density / 2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // The layout params carry the computed width and height, so the dialog content takes the
        // background image's proportions.
        setContentView(view, layoutParams);
    }

    public void setDescText(Spanned descText) {
        // Works because setContentView already ran in the constructor, so the inflated layout's
        // views can be found.
        TextView descTv = (TextView) findViewById(R.id.tv_desc);
        if (descTv != null) {
            descTv.setText(descText);
        }
    }

    public void setAnswerPhone(String answerPhone) {
        TextView answer_phone = (TextView) findViewById(R.id.tv_answer_phone);
        if (answer_phone != null) {
            answer_phone.setText(answerPhone);
        }
    }

    public void setOkListener(android.view.View.OnClickListener listener) {
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        if (btn_ok != null) {
            btn_ok.setOnClickListener(listener);
        }
    }
}
