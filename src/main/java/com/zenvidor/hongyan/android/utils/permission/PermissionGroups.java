package com.zenvidor.hongyan.android.utils.permission;

import android.Manifest;

/**
 * The permissions of a permission group name; any other name stands for itself.
 */
public class PermissionGroups {

    public static String[] getPermissions(String permission) {
        switch (permission) {
            case Manifest.permission_group.CAMERA:
                // The callers of this group check camera and microphone together (video calls).
                return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            case Manifest.permission_group.MICROPHONE:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case Manifest.permission_group.STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[]{permission};
        }
    }
}
