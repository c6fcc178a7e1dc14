package com.zenvidor.hongyan.android.common;

import android.widget.CheckBox;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.utils.ToastUtils;

/**
 * Whether the user has agreed to the user agreement and privacy policy (preference
 * "SP_AGREE_PROTOCOL", which the privacy dialog writes).
 */
public class PrivacyUtils {

    private static Boolean agreed;

    /** 1 when the user has agreed, 0 when not. */
    public static int getAgreeState() {
        if (agreed == null) {
            agreed = sfApplication.getInstance().getPreferences().getBoolean("SP_AGREE_PROTOCOL", false);
        }
        return agreed ? 1 : 0;
    }

    public static void setAgreed(boolean isAgreed) {
        agreed = isAgreed;
    }

    /**
     * True when the agreement box on a login page is ticked; otherwise the user is asked to tick
     * it first.
     */
    public static boolean checkAgreed(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            return true;
        }
        ToastUtils.showToast(R.string.protocol_operate_hint);
        return false;
    }
}
