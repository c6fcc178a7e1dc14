package com.zenvidor.hongyan.android.function.family.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenvidor.hongyan.android.R;

/**
 * Tells the user that the join application was sent and now waits for the family's approval.
 */
public class FamilySuccessDialog extends Dialog {

    public FamilySuccessDialog(Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_family_success);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
