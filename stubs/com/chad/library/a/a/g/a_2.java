// Stand-in for the recycler adapter helper library's load-more footer (its short-named
// LoadMoreView), which is not served; written from the callers in this project.
package com.chad.library.a.a.g;

import com.chad.library.a.a.c_2;

/**
 * The load-more row: one layout with a loading, a failed and an end child; the adapter sets the
 * status and the row shows the matching child.
 */
public abstract class a_2 {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int status = STATUS_DEFAULT;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /** Shows the child for the current status and hides the other two. */
    public void a(c_2 holder) {
        holder.setDisplayed(getLoadingViewId(), status == STATUS_LOADING || status == STATUS_DEFAULT);
        holder.setDisplayed(getLoadFailViewId(), status == STATUS_FAIL);
        holder.setDisplayed(getLoadEndViewId(), status == STATUS_END);
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
