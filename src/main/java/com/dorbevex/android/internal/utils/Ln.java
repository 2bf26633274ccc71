package com.dorbevex.android.internal.utils;

import android.util.Log;

/**
 * The SDK's logcat lines: errors always, debug lines only in verbose mode.
 */
public class Ln {

    private static volatile boolean verbose = false;

    public static void setVerbose(boolean verbose) {
        Ln.verbose = verbose;
    }

    public static void d(String tag, String message) {
        if (verbose) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
