package com.zenvidor.hongyan.android.view;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A DialogFragment that can be shown after its activity saved its state (e.g. from a callback
 * arriving late), instead of throwing IllegalStateException.
 */
public class FixedDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
