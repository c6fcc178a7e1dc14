/*
 * Displays a single medal in a dimmed, full-height dialog whose width is the screen's shorter
 * side. The constructor sets up the window and the content layout. bindMedal() then finds the
 * views and fills them from either a Medal or a MedalBean, choosing the lit or the dark image by
 * the have flag. A tap on the root layout dismisses the dialog.
 */
package com.zenvidor.hongyan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.bean.Medal;
import com.zenvidor.hongyan.android.function.detail.bean.MedalBean;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ImageLoader;

public class MedalDialog extends Dialog {

    public MedalDialog(Context context) {
        super(context, R.style.medal_dialog);

        // 这里的Feature_NO_TITLE属性一定要放在setContentView()之前，不然这个Dialog会有一个默认的边框
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Taking the shorter screen side keeps the same width in either orientation; for example,
        // both 1080x1920 and 1920x1080 give 1080.
        lp.width = Math.min(DensityUtils.screenWidth, DensityUtils.screenHeight);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // This assignment replaces all existing window flags with dim-behind only, and dimAmount
        // 0.6 darkens whatever is behind the dialog.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.6f;
        dialogWindow.setAttributes(lp);
        setContentView(R.layout.layout_medal_dialog_mine2);
    }

    private ImageView medalImage;
    private TextView nameView, descView, goldView;
    private LinearLayout externalLayout, rewardLayout;

    /**
     * Must run after the constructor, which sets the content view these lookups depend on. Data of
     * any other type still gets the views and the dismiss handler, but its texts and image stay as
     * the layout has them.
     */
    public void bindMedal(Object data) {
        medalImage = (ImageView) findViewById(R.id.iv_medal_image);
        nameView = (TextView) findViewById(R.id.tv_medal_name);
        descView = (TextView) findViewById(R.id.tv_dialog_medal_description);
        goldView = (TextView) findViewById(R.id.tv_dialog_medal_external_gold);
        externalLayout = (LinearLayout) findViewById(R.id.ll_dialog_medal_external);
        rewardLayout = (LinearLayout) findViewById(R.id.ll_reward);

        findViewById(R.id.layout_medal_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedalDialog.this.dismiss();
            }
        });
        if (data instanceof Medal) {
            Medal bean = (Medal) data;
            nameView.setText(bean.getName());
            descView.setText(bean.getDes());
            goldView.setText(Integer.toString(bean.getAward().getGold()));
            // A have value of 1 selects the lit image; any other value shows the dark one.
            if (bean.getHave() == 1) {
                ImageLoader.loadImage(bean.getLight(), medalImage);
            } else {
                ImageLoader.loadImage(bean.getDark(), medalImage);
            }

        } else if (data instanceof MedalBean) {
            MedalBean bean = (MedalBean) data;
            // For a MedalBean the gold and reward rows are hidden, no gold text is set, and the
            // description instead gets 17dp of bottom padding.
            externalLayout.setVisibility(View.GONE);
            rewardLayout.setVisibility(View.GONE);
            nameView.setText(bean.getmName());
            descView.setText(bean.getmDescription());
            descView.setPadding(0, 0, 0, DensityUtils.dp2px(17f));
            if (bean.getmHave() == 1) {
                ImageLoader.loadImage(bean.getmLight(), medalImage);
            } else {
                ImageLoader.loadImage(bean.getmDark(), medalImage);
            }
        }
    }
}
