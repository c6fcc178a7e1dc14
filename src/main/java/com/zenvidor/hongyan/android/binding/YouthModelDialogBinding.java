/*
 * Inflates the youth mode dialog layout and exposes its password and info buttons, so a dialog can
 * set their click listeners and show getRoot() as its content.
 */
package com.zenvidor.hongyan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;

/**
 * View binding of layout youth_model_dialog, written as Android data binding would generate it.
 */
public class YouthModelDialogBinding {

    private final View root;
    public final View pwdButton;
    public final View infoButton;

    private YouthModelDialogBinding(View root) {
        this.root = root;
        // Each lookup returns null when the layout lacks that id, so a caller that sets listeners
        // should expect a present view.
        pwdButton = root.findViewById(R.id.pwd_button);
        infoButton = root.findViewById(R.id.info_button);
    }

    public static YouthModelDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new YouthModelDialogBinding(inflater.inflate(R.layout.youth_model_dialog, parent, attachToParent));
    }

    /**
     * Inflates with no parent and without attaching, which suits a dialog that sets the root as
     * its content.
     */
    public static YouthModelDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return root;
    }
}
