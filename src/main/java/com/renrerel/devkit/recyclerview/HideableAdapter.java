/*
 * Base class for LoadMoreView: its a() shows the holder's view and runs the parent a() while
 * visible, and otherwise only sets the view GONE.
 */
package com.renrerel.devkit.recyclerview;

import android.view.View;

public abstract class HideableAdapter extends com.chad.library.a.a.g.a_2 {

    private boolean visible = true;

    @Override
    public void a(com.chad.library.a.a.c_2 holder) {
        if (visible) {
            holder.itemView.setVisibility(View.VISIBLE);
            super.a(holder);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }
}
