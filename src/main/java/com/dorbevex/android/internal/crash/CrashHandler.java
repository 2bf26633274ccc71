package com.dorbevex.android.internal.crash;

import android.content.Context;
import android.util.Log;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.object.Details;

/**
 * Stores an uncaught exception as an error entry, then hands it to the handler that was in place
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // type 1: an error
            Hub.getLogManager().log(1, "Crash", new Details(Log.getStackTraceString(throwable)));
        } catch (RuntimeException e) {
            Log.e(CrashHandler.class.getName(), "the crash could not be stored", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
