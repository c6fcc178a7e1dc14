/*
 * Creates a RenderScript context on the first init call only; the static instance acts as the
 * already-initialized flag, so later calls return at once.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.renderscript.RenderScript;

public class RenderScriptInit {

    private static RenderScriptInit instance;

    public static void init(Context context) {
        if (instance != null) {
            return;//already initialized
        }
        instance = new RenderScriptInit();
        RenderScript.create(context);
    }
}
