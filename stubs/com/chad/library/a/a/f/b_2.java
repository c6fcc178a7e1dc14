// Stand-in for the recycler adapter helper library's swipe listener, which is not served.
package com.chad.library.a.a.f;

import android.support.v7.widget.RecyclerView;

public interface b_2 {
    void a(RecyclerView.ViewHolder viewHolder, int pos);

    void b(RecyclerView.ViewHolder viewHolder, int pos);

    void c(RecyclerView.ViewHolder viewHolder, int pos);
}
