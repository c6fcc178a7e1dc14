package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.view.CommonDialog;

/**
 * Asks a user without VIP to open it: confirming opens the VIP tab of PurchaseActivity.
 */
public class VipPurchaseHelper {

    /**
     * @param messageRes what needs VIP
     * @param scene      the buy scene passed to PurchaseActivity
     */
    public static void showOpenVipDialog(final Activity activity, int messageRes, final int scene) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage(activity.getString(messageRes));
        dialog.setPositiveText(activity.getString(R.string.title_open_vip));
        dialog.setNegativeText(activity.getString(R.string.cancel));
        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseActivity.start(activity, 0, scene);
                dialog.dismiss();
            }
        });
        dialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
