package com.zenvidor.hongyan.android.function.live.view;

/**
 * Told when a countdown (such as the repeat-send button's) runs out.
 */
public interface TimerFinishListener {
    void onFinish();
}
