// Stand-in for moxun tagcloudlib (not served), short-named as the app calls it: d_2 is the
// TagsAdapter of a TagCloudView. a() count, a(context, position, parent) the tag view,
// a(view, position, alpha) a tag's depth (1 front, near 0 back), a(position) its weight.
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class d_2 {

    private TagCloudView view;

    void attach(TagCloudView view) {
        this.view = view;
    }

    /** The tags changed: the cloud builds its tags anew. */
    public void notifyDataChanged() {
        if (view != null) {
            view.setAdapter(this);
        }
    }

    public abstract int a();

    public abstract View a(Context context, int position, ViewGroup parent);

    public abstract void a(View view, int position, float alpha);

    public abstract int a(int position);
}
