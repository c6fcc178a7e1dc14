package com.zenvidor.hongyan.android.testing;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Scroller animations end at their first step in tests. Robolectric's clock stands still while the
 * main looper runs, so a view that re-posts itself until its Scroller finishes (the pull-to-refresh
 * layout does) would otherwise never stop.
 */
@Implements(Scroller.class)
public class InstantScroller {
    @RealObject
    private Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        if (real.isFinished()) {
            return false;
        }
        real.abortAnimation();
        return true;
    }
}
