/*
 * A CommonDialog that explains a coin shortfall. The balance and the required amount are formatted
 * into the message. Cancel closes the dialog, and confirm closes it and opens ChargeActivity.
 */
package com.zenvidor.hongyan.android.function.common;

import android.app.Activity;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.ChargeActivity;
import com.zenvidor.hongyan.android.view.CommonDialog;

/**
 * Says the coin balance does not cover a payment and offers to top up.
 */
public class BalanceNotEnoughDialog extends CommonDialog {

    public BalanceNotEnoughDialog(final Activity activity, int balance, int gold) {
        super(activity);
        setTitle(activity.getString(R.string.title_gold_not_enough));
        // balance and gold fill the string's placeholders in that order, for example 30 and 100.
        // The string resource decides how they read.
        setMessage(activity.getString(R.string.str_balance_not_enough, balance, gold));
        setCancelText(activity.getString(R.string.cancel));
        setConfirmText(activity.getString(R.string.title_go_to_charge));
        setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the charge screen opens, so it is already gone
                // when the user comes back from topping up.
                dismiss();
                ChargeActivity.start(activity);
            }
        });
    }
}
