/*
 * Inflates the base_data layout and keeps its close button; getRoot() returns the inflated view
 * for the caller to show.
 */
package com.zenvidor.hongyan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;

/**
 * View binding of layout base_data, written as Android data binding would generate it.
 */
public class BaseDataBinding {

    private final View root;
    public final View closeButton;

    private BaseDataBinding(View root) {
        this.root = root;
        // findViewById returns null when the layout has no close_button view.
        closeButton = root.findViewById(R.id.close_button);
    }

    public static BaseDataBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new BaseDataBinding(inflater.inflate(R.layout.base_data, parent, attachToParent));
    }

    /**
     * With no parent, the root's layout_* attributes are not applied, and the caller attaches the
     * root itself.
     */
    public static BaseDataBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return root;
    }
}
