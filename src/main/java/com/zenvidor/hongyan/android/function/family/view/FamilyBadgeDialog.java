/*
 * Confirmation dialog for leaving a family. Tapping leave asks FamilyManager to send the quit
 * request for the stored familyId and then passes the tap on to the listener; cancel only
 * dismisses. setFamilyId must be called before leave is tapped, or id 0 is sent.
 */
package com.zenvidor.hongyan.android.function.family.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.family.FamilyManager;

/**
 * Asks before leaving a family. Leaving sends the quit request and hands the tap on to the page's
 * listener.
 */
public class FamilyBadgeDialog extends Dialog {
    private int familyId;

    public FamilyBadgeDialog(Activity activity, final View.OnClickListener listener) {
        super(activity, R.style.common_dialog);
        setContentView(R.layout.dialog_family_leave);
        findViewById(R.id.tv_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leave tap does not dismiss the dialog itself; only the listener passed in
                // can close it.
                FamilyManager.getInstance().requestQuest(familyId);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }
}
