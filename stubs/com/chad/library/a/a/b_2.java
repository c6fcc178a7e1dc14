// Stand-in for the recycler adapter helper library's base adapter (its short-named
// BaseQuickAdapter), which is not served; written from the callers in this project.
package com.chad.library.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a data list, with one layout per view type (a single layout, or a
 * multi-type delegate), a convert hook per item and an optional load-more row at the end.
 */
public abstract class b_2<T, K extends c_2> extends RecyclerView.Adapter<K> {
    public static final String L = "BaseQuickAdapter";
    /** View type of the load-more row. */
    public static final int LOADING_VIEW = 546;

    /** Asked for the next page when the load-more row comes into view. */
    public interface h {
        void a();
    }

    protected List<T> A;
    private int layoutResId;
    private com.chad.library.a.a.h.b_2<T> typeDelegate;
    private com.chad.library.a.a.g.a_2 loadMoreView;
    private h loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;
    private boolean useEmpty;

    public b_2(List<T> data) {
        this(0, data);
    }

    public b_2(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.A = data == null ? new ArrayList<T>() : data;
    }

    /** Binds one item. */
    protected abstract void a(K holder, T item);

    /** The data list itself. */
    public List<T> e() {
        return A;
    }

    /** The item at a position, null outside the list. */
    public T h(int position) {
        return position >= 0 && position < A.size() ? A.get(position) : null;
    }

    /** Replaces the data. */
    public void b(List<T> data) {
        A = data == null ? new ArrayList<T>() : data;
        loading = false;
        if (loadMoreView != null) {
            loadMoreView.setStatus(com.chad.library.a.a.g.a_2.STATUS_DEFAULT);
        }
        notifyDataSetChanged();
    }

    /** Appends items. */
    public void a(List<T> data) {
        int start = A.size();
        A.addAll(data);
        notifyItemRangeInserted(start + h(), data.size());
    }

    /** Appends one item. */
    public void a(T item) {
        A.add(item);
        notifyItemInserted(A.size() - 1 + h());
    }

    /** This adapter has no header views. */
    public int h() {
        return 0;
    }

    /** This adapter has no footer views. */
    public int g() {
        return 0;
    }

    /** Whether an empty list may show an empty row; this adapter shows none. */
    public void d(boolean useEmpty) {
        this.useEmpty = useEmpty;
    }

    public com.chad.library.a.a.h.b_2<T> k() {
        return typeDelegate;
    }

    public void a(com.chad.library.a.a.h.b_2<T> delegate) {
        typeDelegate = delegate;
    }

    public void a(com.chad.library.a.a.g.a_2 loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /** Sets the load-more listener; a null listener turns loading more off. */
    public void a(h listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreEnabled = listener != null;
        loading = false;
    }

    /** Turns the load-more row on or off. */
    public void c(boolean enabled) {
        boolean shown = loadMoreShown();
        loadMoreEnabled = enabled;
        boolean nowShown = loadMoreShown();
        if (shown && !nowShown) {
            notifyItemRemoved(A.size() + h());
        } else if (!shown && nowShown) {
            if (loadMoreView != null) {
                loadMoreView.setStatus(com.chad.library.a.a.g.a_2.STATUS_DEFAULT);
            }
            notifyItemInserted(A.size() + h());
        }
    }

    /** True while a page is being loaded. */
    public boolean y() {
        return loading;
    }

    /** The page came in; more may follow. */
    public void s() {
        setLoadStatus(com.chad.library.a.a.g.a_2.STATUS_DEFAULT);
    }

    /** No more pages. */
    public void t() {
        setLoadStatus(com.chad.library.a.a.g.a_2.STATUS_END);
    }

    /** The page failed; tapping the row asks again. */
    public void u() {
        setLoadStatus(com.chad.library.a.a.g.a_2.STATUS_FAIL);
    }

    private void setLoadStatus(int status) {
        loading = false;
        if (loadMoreView != null) {
            loadMoreView.setStatus(status);
            if (loadMoreShown()) {
                notifyItemChanged(A.size() + h());
            }
        }
    }

    private boolean loadMoreShown() {
        return loadMoreEnabled && loadMoreListener != null && loadMoreView != null && !A.isEmpty();
    }

    /** The view type of a data position. */
    protected int g(int position) {
        if (typeDelegate != null) {
            return typeDelegate.getItemType(A.get(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return A.size() + h() + (loadMoreShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int dataPosition = position - h();
        if (dataPosition < A.size()) {
            return g(dataPosition);
        }
        return LOADING_VIEW;
    }

    /** Inflates the layout of a view type. */
    protected View a(int viewType, ViewGroup parent) {
        int layout = typeDelegate != null ? typeDelegate.b(viewType) : layoutResId;
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /** Makes the holder for a view, of this adapter's holder class when it can be found. */
    @SuppressWarnings("unchecked")
    protected K a(View view) {
        Class<?> holderClass = holderClass(getClass());
        if (holderClass != null) {
            try {
                Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(view);
            } catch (ReflectiveOperationException ignored) {
                // falls back to the base holder
            }
        }
        return (K) new c_2(view);
    }

    private static Class<?> holderClass(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Type generic = c.getGenericSuperclass();
            if (generic instanceof ParameterizedType) {
                for (Type argument : ((ParameterizedType) generic).getActualTypeArguments()) {
                    if (argument instanceof Class && c_2.class.isAssignableFrom((Class<?>) argument)) {
                        return (Class<?>) argument;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        K holder;
        if (viewType == LOADING_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(loadMoreView.getLayoutId(), parent, false);
            holder = a(view);
            view.setOnClickListener(v -> {
                if (loadMoreView.getStatus() == com.chad.library.a.a.g.a_2.STATUS_FAIL) {
                    loadMoreView.setStatus(com.chad.library.a.a.g.a_2.STATUS_DEFAULT);
                    notifyItemChanged(A.size() + h());
                }
            });
        } else {
            holder = a(a(viewType, parent));
        }
        holder.a(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == LOADING_VIEW) {
            loadMoreView.a(holder);
            if (loadMoreView.getStatus() == com.chad.library.a.a.g.a_2.STATUS_DEFAULT && !loading) {
                loading = true;
                loadMoreView.setStatus(com.chad.library.a.a.g.a_2.STATUS_LOADING);
                loadMoreView.a(holder);
                holder.itemView.post(() -> {
                    if (loadMoreListener != null) {
                        loadMoreListener.a();
                    }
                });
            }
            return;
        }
        a(holder, A.get(position - h()));
    }
}
