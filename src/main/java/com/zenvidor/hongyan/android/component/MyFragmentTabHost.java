/*
 * Runs a TabHost whose pages are fragments placed in a separate container. setup must be called
 * before addTab, since addTab uses the context, fragment manager and container id that setup
 * stores. Each tab is a TabEntry holding its fragment once it is found by tag or created, and
 * lastTab is the entry whose fragment is shown. Fragments are switched only while the host is
 * attached, and onAttachedToWindow rebuilds this state from the fragment manager. A listener set
 * by the caller is called after the fragments have been switched.
 */
package com.zenvidor.hongyan.android.component;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * A tab host whose tabs are fragments, like the support library's FragmentTabHost, except that a
 * tab left behind is hidden rather than detached: its fragment keeps its views and state, and
 * learns of the switch through onHiddenChanged.
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private static final class TabEntry {
        final String tag;
        final Class<?> clazz;
        final Bundle args;
        /**
         * Null until the fragment is found in the fragment manager by tag or instantiated.
         */
        Fragment fragment;

        TabEntry(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.clazz = clazz;
            this.args = args;
        }
    }

    /** Gives each tab an empty content view; the fragments live in the real container. */
    private static class EmptyTabFactory implements TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            // Zero minimum size, so the placeholder takes no room in the TabHost's own content
            // frame.
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    private final ArrayList<TabEntry> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private OnTabChangeListener onTabChangeListener;
    private TabEntry lastTab;
    private boolean attached;

    public MyFragmentTabHost(Context context) {
        super(context, null);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** containerId: the view the tab fragments are placed in. */
    public void setup(Context context, FragmentManager manager, int containerId) {
        // Must run before super.setup(), which needs the android.R.id.tabs and
        // android.R.id.tabcontent views.
        ensureHierarchy(context);
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // Registers this host with TabHost itself; the override below only stores a caller's
        // listener, which onTabChanged calls last.
        super.setOnTabChangedListener(this);
    }

    /** Adds the TabWidget and tab content views TabHost needs when the layout lacks them. */
    private void ensureHierarchy(Context context) {
        // Only the TabWidget is checked; a layout that has one is taken to provide the content
        // frame too.
        if (findViewById(android.R.id.tabs) != null) {
            return;
        }
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TabWidget tw = new TabWidget(context);
        tw.setId(android.R.id.tabs);
        tw.setOrientation(TabWidget.HORIZONTAL);
        ll.addView(tw, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

        FrameLayout fl = new FrameLayout(context);
        fl.setId(android.R.id.tabcontent);
        ll.addView(fl, new LinearLayout.LayoutParams(0, 0, 0));
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    /**
     * Adds the tab. The first tab's fragment is added at once, so a host can find it by its tag
     * right after setting the tabs up; the others are made when their tab is first shown.
     */
    public void addTab(TabSpec tabSpec, Class<?> clazz, Bundle args) {
        tabSpec.setContent(new EmptyTabFactory(context));
        TabEntry entry = new TabEntry(tabSpec.getTag(), clazz, args);
        // Picks up a fragment the manager already holds under this tag, so it is reused rather
        // than added twice.
        entry.fragment = fragmentManager.findFragmentByTag(entry.tag);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (entry.fragment == null && tabs.isEmpty()) {
            entry.fragment = Fragment.instantiate(context, clazz.getName(), args);
            ft.add(containerId, entry.fragment, entry.tag);
        }
        // The first tab becomes the shown one; a later tab's existing fragment is hidden, so only
        // one fragment shows.
        if (tabs.isEmpty()) {
            lastTab = entry;
        } else if (entry.fragment != null) {
            ft.hide(entry.fragment);
        }
        // Executes the transaction before returning, even after the state was saved.
        ft.commitNowAllowingStateLoss();
        tabs.add(entry);
        // Adding the first tab makes TabHost select it and call onTabChanged; since lastTab is
        // already that entry, doTabChanged would leave the fragments as they are.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        for (TabEntry entry : tabs) {
            entry.fragment = fragmentManager.findFragmentByTag(entry.tag);
            // The current tab's visible fragment becomes lastTab; any other visible fragment is
            // hidden, all in one transaction that is begun only when needed.
            if (entry.fragment != null && !entry.fragment.isHidden()) {
                if (entry.tag.equals(currentTag)) {
                    lastTab = entry;
                } else {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.hide(entry.fragment);
                }
            }
        }
        attached = true;
        // Shows or creates the current tab's fragment in the same transaction, which is then
        // executed at once.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Before attachment the switch is only recorded by TabHost; onAttachedToWindow applies it
        // later.
        if (attached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tag, FragmentTransaction ft) {
        TabEntry newTab = null;
        for (TabEntry entry : tabs) {
            // There is no break: with duplicate tags, the last matching entry wins.
            if (entry.tag.equals(tag)) {
                newTab = entry;
            }
        }
        // An unknown tag, or the tab already shown, returns the given transaction untouched,
        // possibly null.
        if (newTab == null || lastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }
        if (lastTab != null && lastTab.fragment != null) {
            ft.hide(lastTab.fragment);
        }
        // Example: switching from tab A to a tab B never shown before hides A, instantiates B with
        // its args and adds it under its tag; going back to A later shows the same A instance.
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(context, newTab.clazz.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.show(newTab.fragment);
        }
        lastTab = newTab;
        return ft;
    }
}
