package com.zenvidor.hongyan.android.function.message;

import android.content.Intent;

import com.zenvidor.hongyan.android.testing.AppDriver;

/**
 * The screens the app starts, also those it starts by an implicit intent (the chat screen's
 * rong://.../conversation/private?targetId=.. link), as AppDriver resolves them.
 */
final class Screens {
    private Screens() {
    }

    /** The class names of the activities started since the last call. */
    static java.util.List<String> started() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent next = AppDriver.nextStarted(); next != null; next = AppDriver.nextStarted()) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }
}
