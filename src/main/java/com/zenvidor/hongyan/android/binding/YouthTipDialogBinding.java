/*
 * Inflates the youth tip dialog layout and exposes its confirm and guide buttons, so a dialog can
 * wire their clicks and use getRoot() as its content view.
 */
package com.zenvidor.hongyan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;

/**
 * View binding of layout youth_tip_dialog, written as Android data binding would generate it.
 */
public class YouthTipDialogBinding {

    private final View root;
    public final View confirmButton;
    public final View guideButton;

    private YouthTipDialogBinding(View root) {
        this.root = root;
        // Each lookup returns null when the layout has no view with that id.
        confirmButton = root.findViewById(R.id.confirm_button);
        guideButton = root.findViewById(R.id.guide_button);
    }

    public static YouthTipDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new YouthTipDialogBinding(inflater.inflate(R.layout.youth_tip_dialog, parent, attachToParent));
    }

    /**
     * Inflates with no parent, so the root's layout_* attributes are ignored until the caller
     * places it.
     */
    public static YouthTipDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return root;
    }
}
