package com.zenvidor.hongyan.android.function.common;

/**
 * Tracks which list items are shown to the user, for statistics. Only the on/off state is kept
 * here: while inactive or stopped nothing counts as shown.
 */
public class ExposureTracker {

    private boolean active;
    private boolean stopped;

    public void setActive(boolean active) {
        this.active = active && !stopped;
    }

    public void stop() {
        stopped = true;
        active = false;
    }
}
