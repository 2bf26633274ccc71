/*
 * Registered as activity lifecycle callbacks, it tracks the app's foreground state by counting
 * activities that have started and not yet stopped. The change from 0 to 1 is reported as entering
 * the foreground and the change from 1 to 0 as leaving it. Nothing is reported until start()
 * registers it, and only the started and stopped callbacks do any work.
 */
package com.dorbevex.android.internal.lifecycle.foreground;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Follows the app's activities: tells its listener when the app enters and leaves the foreground,
 * and when an activity starts.
 */
public class ForegroundStateMonitor implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundStateListener {
        void foregroundStateChanged(boolean inForeground);

        void onActivityLaunched(Activity activity);
    }

    private final Application application;
    private final ForegroundStateListener listener;
    /**
     * Activities started but not yet stopped. Example: A starts (0→1, foreground reported), B
     * starts (1→2), A stops (2→1), B stops (1→0, background reported).
     */
    private int startedActivities;

    private ForegroundStateMonitor(Application application, ForegroundStateListener listener) {
        this.application = application;
        this.listener = listener;
    }

    /**
     * @param context the Application
     */
    public static ForegroundStateMonitor choose(Context context, ForegroundStateListener listener) {
        // The context must be the Application object itself; any other Context fails the cast with
        // a ClassCastException.
        return new ForegroundStateMonitor((Application) context, listener);
    }

    public void start() {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the first started activity reports
        // the foreground.
        if (startedActivities++ == 0) {
            listener.foregroundStateChanged(true);
        }
        // Runs on every start, after any foreground notice, so the listener learns of the
        // foreground change first.
        listener.onActivityLaunched(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement compares the new count, so only the stop that brings the count to zero
        // reports the background.
        if (--startedActivities == 0) {
            listener.foregroundStateChanged(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
