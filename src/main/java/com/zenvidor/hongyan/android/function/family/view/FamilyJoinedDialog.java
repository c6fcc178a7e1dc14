/*
 * Shown after joining a family: displays its avatar, name and greeting, and offers to wear its
 * badge in place of the current one. setData must run before the wear tap, because onClick hands
 * the stored newBadge and oldBadge to FamilyManager.wearBadge. Cancel dismisses at once, while
 * wear leaves the dialog open.
 */
package com.zenvidor.hongyan.android.function.family.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.family.FamilyManager;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;
import com.zenvidor.hongyan.android.utils.image.ImageHelper;

/**
 * Welcomes the user to the family just joined and offers to wear its badge in place of the one
 * worn now.
 */
public class FamilyJoinedDialog extends Dialog implements View.OnClickListener {
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView greetView;
    /**
     * Both badges are kept as passed and handed to wearBadge unchanged; they stay null until
     * setData runs.
     */
    private FamilyMineInfo.WearingBadge newBadge;
    private FamilyMineInfo.WearingBadge oldBadge;

    public FamilyJoinedDialog(Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_family_joined);
        avatarView = (ImageView) findViewById(R.id.iv_family_icon);
        nameView = (TextView) findViewById(R.id.tv_family_name);
        greetView = (TextView) findViewById(R.id.tv_greet);
        findViewById(R.id.tv_wear).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setData(String avatar, String name, String greetMsg, FamilyMineInfo.WearingBadge newBadge,
                        FamilyMineInfo.WearingBadge oldBadge) {
        // ImageHelper loads the avatar string into avatarView.
        ImageHelper.getInstance().displayImage(avatar, avatarView);
        nameView.setText(name);
        greetView.setText(greetMsg);
        this.newBadge = newBadge;
        this.oldBadge = oldBadge;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_wear) {
            // The page closes this dialog when the wear result arrives.
            FamilyManager.getInstance().wearBadge(newBadge, oldBadge);
        } else {
            // Reached for tv_cancel, the only other view bound to this listener.
            dismiss();
        }
    }
}
