// Stand-in for the recycler adapter helper library's drag listener, which is not served.
package com.chad.library.a.a.f;

import android.support.v7.widget.RecyclerView;

public interface a_2 {
    void a(RecyclerView.ViewHolder viewHolder, int pos);

    void a(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

    void b(RecyclerView.ViewHolder viewHolder, int pos);
}
