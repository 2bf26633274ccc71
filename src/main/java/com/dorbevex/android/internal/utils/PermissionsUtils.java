/*
 * Reports whether the app may read the location, checking the calling process and user for the
 * fine permission first and for the coarse one only when the fine one is not granted.
 */
package com.dorbevex.android.internal.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionsUtils {

    /**
     * @return whether the app holds the fine or the coarse location permission
     */
    public static boolean hasGrantedLocationPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
