/*
 * Inflates the youth mode password layout and keeps typed references to its title, tips, code
 * entry and two buttons. setTurnOn switches the title between its two texts and can be called
 * again at any time.
 */
package com.zenvidor.hongyan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.view.widget.VerificationCodeView;

/**
 * View binding of layout activity_youth_set_pwd, written as Android data binding would generate it.
 */
public class ActivityYouthSetPwdBinding {

    private final View root;
    public final TextView tvTitle;
    public final TextView tvTips;
    public final VerificationCodeView codeView;
    public final View btnConfirm;
    public final View btnBack;

    private ActivityYouthSetPwdBinding(View root) {
        this.root = root;
        // A cast fails with ClassCastException if the view under this id is not a TextView; a
        // missing view passes through as null.
        tvTitle = (TextView) root.findViewById(R.id.tv_title);
        tvTips = (TextView) root.findViewById(R.id.tv_tips);
        // codeView must be a VerificationCodeView in the layout, or this cast throws when the
        // binding is built.
        codeView = (VerificationCodeView) root.findViewById(R.id.code_view);
        btnConfirm = root.findViewById(R.id.btn_confirm);
        btnBack = root.findViewById(R.id.btn_back);
    }

    public static ActivityYouthSetPwdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ActivityYouthSetPwdBinding(inflater.inflate(R.layout.activity_youth_set_pwd, parent, attachToParent));
    }

    public static ActivityYouthSetPwdBinding inflate(LayoutInflater inflater) {
        // Inflates detached with no parent, so the caller adds getRoot() to a window or container
        // itself.
        return inflate(inflater, null, false);
    }

    /** The title asks to set a password when turning the mode on, else to enter it. */
    public void setTurnOn(boolean turnOn) {
        // Takes a string resource id, so the shown text follows the device language; a null
        // tvTitle would throw here.
        tvTitle.setText(turnOn ? R.string.youth_set_pwd_title : R.string.youth_input_pwd_title);
    }

    public View getRoot() {
        return root;
    }
}
