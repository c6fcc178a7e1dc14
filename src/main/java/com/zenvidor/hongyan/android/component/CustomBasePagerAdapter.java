package com.zenvidor.hongyan.android.component;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * A PagerAdapter of plain views that reuses the views of destroyed pages, like a list adapter.
 * Subclasses build a page in getView (or instantiateItem with the same arguments), filling the
 * given reusable view when it is not null.
 */
public abstract class CustomBasePagerAdapter extends PagerAdapter {

    private final LinkedList<View> recycledViews = new LinkedList<>();

    public CustomBasePagerAdapter() {
    }

    /** The page at position; convertView is a page view no longer shown, or null. */
    public View getView(int position, View convertView, ViewGroup container) {
        return instantiateItem(position, convertView, container);
    }

    /** Another name of getView; one of the two must be overridden. */
    public View instantiateItem(int position, View reuseView, ViewGroup container) {
        throw new UnsupportedOperationException("override getView or instantiateItem");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    /** Drops the page views kept for reuse (when the pager goes away). */
    public void release() {
        recycledViews.clear();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
