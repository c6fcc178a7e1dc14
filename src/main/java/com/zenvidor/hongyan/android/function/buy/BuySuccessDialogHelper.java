/*
 * Shows the post-purchase success dialog through one shared helper. Callers set the month count
 * and an optional message first, then call show or showBuySuccess. Both values stay in the helper
 * and apply to every later dialog until they are replaced. Each call dismisses a dialog still on
 * screen and builds a new one, and the dialog field is cleared again when that dialog is confirmed
 * or dismissed.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.TextFormatUtils;

public class BuySuccessDialogHelper {
    /**
     * Created on the first getInstance call under a lock on the class, then shared by all callers.
     */
    private static BuySuccessDialogHelper instance;

    private BuyVipSuccessDialog dialog;
    /**
     * Zero selects the forever description instead of a month count.
     */
    private int buyMonths;
    /**
     * When non-empty, it is passed to setAnswerPhone on each dialog built afterwards.
     */
    private String message;

    private BuySuccessDialogHelper() {

    }

    public static BuySuccessDialogHelper getInstance() {
        if (instance == null) {
            synchronized (BuySuccessDialogHelper.class) {
                if (instance == null) {
                    instance = new BuySuccessDialogHelper();
                }
            }
        }

        return instance;
    }

    public void show(Activity activity, int buyType) {
        showBuySuccess(activity, buyType, null);
    }

    public void showBuySuccess(Activity activity, int buyType, final View.OnClickListener okListener) {
        if (activity.isFinishing()) {
            return;
        }
        // Only one success dialog is kept on screen; a second purchase replaces the first.
        if (dialog != null && dialog.isShowing()) {
            Logger.debug("yhz", "showBuySuccessDialog() called with: activity = [" + activity.getLocalClassName() + "], buyType = [" + buyType + "]--close last dialog and show another one");
            dialog.dismiss();
        }
        dialog = new BuyVipSuccessDialog(activity, buyType);
        if (buyType == 1) {
            String months;
            // For buyMonths 3 the str_months template is formatted with 3; for 0 the forever text
            // is used.
            if (buyMonths != 0) {
                months = String.format(ResourceUtils.getString2(R.string.str_months), buyMonths);
            }
            else {
                months = ResourceUtils.getString2(R.string.str_buy_vip_success_forever_descv2);
            }
            // The description template gets a line break as its first argument and the month text
            // wrapped in a colored font tag as its second, and Html.fromHtml turns that markup
            // into styled text.
            Spanned spanned = Html.fromHtml(String.format(ResourceUtils.getString2(R.string.str_buy_vip_success_desc),
                    "<br/>",
                    "<font color=\"#FF4683\">" + months + "</font>"));
            dialog.setDescText(spanned);

        }
        if (!TextFormatUtils.isNullOrEmpty(message)) {
            dialog.setAnswerPhone(message);
        }
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog = null;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the field only when the dismissed dialog is still the current one, so an
                // earlier dialog's dismissal never drops the reference to a newer one.
                if (BuySuccessDialogHelper.this.dialog == dialog) {
                    BuySuccessDialogHelper.this.dialog = null;
                }
            }
        });
        dialog.show();
    }

    public void setTitle(String title) {

    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBuyMonths(int buyMonths) {
        this.buyMonths = buyMonths;
    }
}
