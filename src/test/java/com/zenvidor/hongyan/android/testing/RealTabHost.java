package com.zenvidor.hongyan.android.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets the real TabHost and TabSpec code run in tests: Robolectric's own TabHost shadow keeps tabs
 * aside and never puts their indicators into the TabWidget, which the app's tab screens use.
 */
public final class RealTabHost {
    private RealTabHost() {
    }

    @Implements(TabHost.class)
    public static class Host extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
