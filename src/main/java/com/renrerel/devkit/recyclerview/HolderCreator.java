/*
 * Factory turning an inflated item view into a holder of type T.
 */
package com.renrerel.devkit.recyclerview;

import android.view.View;

public interface HolderCreator<T extends com.chad.library.a.a.c_2> {

    T createHolder(View view);
}
