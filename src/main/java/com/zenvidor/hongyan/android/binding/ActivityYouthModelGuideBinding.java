/*
 * Inflates the youth mode guide layout and looks up its open and close buttons once, so callers
 * use these fields instead of searching the view tree again. getRoot() returns the inflated view
 * for setContentView or a parent.
 */
package com.zenvidor.hongyan.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;

/**
 * View binding of layout activity_youth_model_guide, written as Android data binding would generate it.
 */
public class ActivityYouthModelGuideBinding {

    private final View root;
    public final View btnOpen;
    public final View btnClose;

    private ActivityYouthModelGuideBinding(View root) {
        this.root = root;
        // findViewById returns null when the layout has no view with this id, so either button
        // field can be null rather than raising an error.
        btnOpen = root.findViewById(R.id.btn_open);
        btnClose = root.findViewById(R.id.btn_close);
    }

    public static ActivityYouthModelGuideBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ActivityYouthModelGuideBinding(inflater.inflate(R.layout.activity_youth_model_guide, parent, attachToParent));
    }

    public static ActivityYouthModelGuideBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout_* attributes are not applied, and the caller must
        // attach the returned root itself.
        return inflate(inflater, null, false);
    }

    public View getRoot() {
        return root;
    }
}
