/*
 * Checks runtime permissions on Android M and newer. When some are missing, it either shows the
 * system request or, if one was refused earlier with further prompts blocked, shows a confirm
 * dialog that leads to the app's settings page. A private SharedPreferences file records which
 * permissions have been requested, because the rationale flag alone cannot tell a first request
 * from a permanent refusal. Below M, both public checks report success at once.
 */
package com.zenvidor.hongyan.android.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.zenvidor.hongyan.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionUtils2 {
    /**
     * Name of the preferences file whose boolean keys are permission names, set to true once a
     * permission has gone through requestPermissions.
     */
    private static final String REQUESTED_PREFS_NAME = "permission_utils_requested";

    /**
     * Returns true when nothing needs asking (older platform, null or empty array, or all
     * permissions granted) and false otherwise; in the false case the outcome reaches the
     * activity's onRequestPermissionsResult later, either from the system or called directly by
     * the dialog's cancel button.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestPermissionsIfNeeded(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean permissionChecked = true;
        if (permissions != null && permissions.length != 0) {
            List<String> unauthorizedPrams = new ArrayList<String>();
            // Holds each permission's grant state at check time, in the caller's order, so the
            // cancel path can report them the way a real result would.
            final int[] results = new int[permissions.length];
            boolean previouslyDenied = false;
            for (int i = 0; i < permissions.length; i++) {
                results[i] = activity.checkCallingOrSelfPermission(permissions[i]);
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    unauthorizedPrams.add(permissions[i]);
                    permissionChecked = false;
                    // shouldShowRequestPermissionRationale is false both before the first request
                    // and after "don't ask again". One such permission that was requested before
                    // sends the whole call to the settings dialog instead of the system prompt.
                    if (!previouslyDenied
                            && wasRequestedBefore(activity, permissions[i])
                            && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        previouslyDenied = true;
                    }
                }
            }

            if (!previouslyDenied) {
                if (unauthorizedPrams.size() > 0) {
                    // Marked before the request so a later call can see these were already asked,
                    // even if the user answers with a permanent refusal.
                    markRequested(activity, unauthorizedPrams);
                    activity.requestPermissions(unauthorizedPrams.toArray(new String[unauthorizedPrams.size()]), requestCode);
                }
            } else {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                // Opens this app's details screen and reuses requestCode so the
                                // caller can match the return; a non-positive code becomes -1, and
                                // with -1 no result is delivered.
                                activity.startActivityForResult(intent, requestCode > 0 ? requestCode : -1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Calls the activity's handler directly with all requested
                                // permissions and the checked results, so cancelling looks to the
                                // caller like a denied request.
                                activity.onRequestPermissionsResult(requestCode, permissions, results);
                                break;
                        }
                    }
                };

                // Only the missing permissions are listed after the prefix text.
                String msg = activity.getResources().getString(R.string.rc_permission_grant_needed) +
                        buildPermissionMessage(activity, unauthorizedPrams);
                showConfirmDialog(activity, msg, listener);
            }
            return permissionChecked;
        } else {
            return true;
        }
    }

    /**
     * Checks without prompting; 23 is M, and the first permission not granted ends the loop with
     * false.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (android.os.Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            if (permissions != null && permissions.length != 0) {
                int len = permissions.length;
                for (int i = 0; i < len; i++) {
                    if (context.checkCallingOrSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            } else {
                return true;
            }
        }
    }

    /**
     * Each permission maps to a string resource named "rc_" plus the permission, looked up in the
     * app package; the set drops repeated labels, so the order of the output follows the HashSet,
     * not the list.
     */
    private static String buildPermissionMessage(Context context, List<String> permissions) {
        Set<String> permissionStringSet = new HashSet<String>();
        Iterator<String> iterParameters = permissions.iterator();
        while (iterParameters.hasNext()) {
            String permission = iterParameters.next();
            String msgIndex = "rc_" + permission;
            int id = context.getResources().getIdentifier(msgIndex, "string", context.getPackageName());
            // The extra 0 is passed as a format argument to the label string.
            permissionStringSet.add(context.getString(id, 0));
        }

        String message = "(";
        String permission;
        // Appends each label followed by a space; for example, labels A and B give "(A B ", the
        // trim removes the last space, and the closing bracket yields "(A B)", while an empty set
        // gives "()".
        for (Iterator<String> iter = permissionStringSet.iterator(); iter.hasNext(); message = message + permission + " ") {
            permission = iter.next();
        }
        message = message.trim();
        message = message + ")";
        return message;
    }

    private static boolean wasRequestedBefore(Context context, String permission) {
        return context.getSharedPreferences(REQUESTED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(permission, false);
    }

    private static void markRequested(Context context, List<String> permissions) {
        SharedPreferences.Editor editor = context.getSharedPreferences(REQUESTED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        // apply writes to disk asynchronously, but the in-memory preferences hold the new values
        // at once, so the next wasRequestedBefore call sees them.
        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener that tells them apart by the which value; because the
        // dialog cannot be cancelled, it closes only through one of the buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setMessage(message)
                .setPositiveButton(R.string.rc_confirm, listener)
                .setNegativeButton(R.string.rc_cancel, listener)
                .setCancelable(false).create().show();
    }
}
