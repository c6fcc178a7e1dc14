package com.zenvidor.hongyan.android.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. It tells a subclass when its page becomes visible or hidden to the user.
 * <p>
 * A page counts as visible while it is resumed, not hidden, its user visible hint is set and its
 * host has not marked it hidden. Hosts mark pages with onFragmentShown/onFragmentShow/
 * onPageSelected/onPageShown and onFragmentHidden/onFragmentPause/onPageHidden (calling one
 * twice changes nothing); a tap on the selected tab arrives as onFragmentReselected and asks for a
 * reload.
 */
public class BaseFragment extends Fragment {

    /** The activity this fragment is attached to; set in onAttach. */
    protected Context context;
    private boolean pageVisible;
    private boolean everVisible;
    /** Set by the host when it moves to another page or tab. */
    private boolean hiddenByHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePageVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updatePageVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onRelease();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updatePageVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updatePageVisible();
    }

    /** True while the page is shown to the user. */
    public boolean isPageVisible() {
        return pageVisible;
    }

    private void setHiddenByHost(boolean hidden) {
        hiddenByHost = hidden;
        updatePageVisible();
    }

    private void updatePageVisible() {
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint() && !hiddenByHost;
        if (visible == pageVisible) {
            return;
        }
        pageVisible = visible;
        if (visible) {
            if (!everVisible) {
                everVisible = true;
                onFirstVisible();
            }
            onVisible();
            onShow();
            onPageShow();
            onResumeList();
        } else {
            onInvisible();
            onHide();
            onPageHide();
            onPauseList();
        }
    }

    // Calls from hosts (view pagers and tab hosts).

    public void onFragmentShown() {
        setHiddenByHost(false);
    }

    public void onFragmentHidden() {
        setHiddenByHost(true);
    }

    public void onFragmentShow() {
        setHiddenByHost(false);
    }

    public void onFragmentPause() {
        setHiddenByHost(true);
    }

    public void onPageSelected() {
        setHiddenByHost(false);
    }

    public void onPageShown() {
        setHiddenByHost(false);
    }

    public void onPageHidden() {
        setHiddenByHost(true);
    }

    /** The selected tab was tapped again: the page reloads when its data is stale. */
    public void onFragmentReselected() {
        onPageRefresh();
        onReloadIfStale();
        reloadIfStale();
    }

    // Hooks for subclasses.

    public void onFirstVisible() {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onPageShow() {
    }

    public void onPageHide() {
    }

    public void onResumeList() {
    }

    public void onPauseList() {
    }

    public void onPageRefresh() {
    }

    public void onReloadIfStale() {
    }

    public void reloadIfStale() {
    }

    /** A host asks the page to show its inner tab of that index. */
    public void selectTab(int tab) {
    }

    /** A host pauses the page while another one is shown. */
    public void onFragmentPaused() {
    }

    /** A host shows the page again. */
    public void onFragmentResumed() {
    }

    /** The network came (true) or went (false); MainActivity tells every page. */
    public void onNetworkStatusChanged(boolean connected) {
    }

    /** Called once when the fragment is destroyed. */
    public void onRelease() {
    }

    /** The page's title for tabs and headers; null when it has none. */
    protected String getTitle() {
        return null;
    }

    /** The name the page is known by in statistics. */
    protected String getPageName() {
        return getClass().getSimpleName();
    }
}
