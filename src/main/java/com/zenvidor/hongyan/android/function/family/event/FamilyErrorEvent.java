package com.zenvidor.hongyan.android.function.family.event;

import com.zenvidor.hongyan.android.utils.network.ErrorCollector;

/**
 * A failed family call; type is 0 for join, 1 for quit, 2 for badge wear.
 */
public class FamilyErrorEvent {
    public final int type;
    public final ErrorCollector error;

    public FamilyErrorEvent(int type, ErrorCollector error) {
        this.type = type;
        this.error = error;
    }
}
