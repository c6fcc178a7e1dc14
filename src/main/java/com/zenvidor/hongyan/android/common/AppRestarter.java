/*
 * Restarts the UI by clearing the tracked activity stack and then opening the launch page. It adds
 * the new-task flag, which Android requires when the context is not an Activity.
 */
package com.zenvidor.hongyan.android.common;

import android.content.Context;
import android.content.Intent;

import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.LaunchPageActivity;

public class AppRestarter {
    public static void restartApp(Context context) {
        ActivityStack.getInstance().clear();
        Intent i = new Intent(context, LaunchPageActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
