package com.dorbevex.android.internal.logger;

import android.location.Location;
import android.os.SystemClock;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.utils.Ln;

import java.util.UUID;

/**
 * Stores the app's events and errors with the current session, and has them sent. A new session
 * starts when the app comes back after more than the maximum background time.
 */
public class LogManager {

    private static final String TAG = LogManager.class.getName();
    private static LogManager instance;

    private volatile String sessionId = UUID.randomUUID().toString();
    private long backgroundSince = -1;

    private LogManager() {
    }

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * Reads how many entries earlier runs left unsent; RequestService sends them once started.
     */
    public void load() {
        Ln.d(TAG, Hub.getDatabase().countPendingLogs() + " log entries pending");
    }

    public void setSessionForeground(boolean inForeground) {
        long now = SystemClock.elapsedRealtime();
        if (!inForeground) {
            backgroundSince = now;
            return;
        }
        if (backgroundSince >= 0
                && now - backgroundSince > Configuration.getMaximumBackgroundTimeWithinSession() * 1000L) {
            sessionId = UUID.randomUUID().toString();
        }
        backgroundSince = -1;
    }

    /**
     * @param type 1 for an error, 2 for an event
     */
    public void log(int type, String name) {
        log(type, name, null);
    }

    public void log(int type, String name, Details details) {
        if (!Configuration.canCollectLogs()) {
            Ln.d(TAG, "logs may not be collected: " + name + " skipped");
            return;
        }
        Location location = Configuration.canCollectLocationLogs() && Hub.getFaLocationManager() != null
                ? Hub.getFaLocationManager().getLastLocation() : null;
        Hub.getDatabase().insertLog(type, name, details == null ? null : details.toJson(), sessionId,
                System.currentTimeMillis(), location);
        RequestService.sendPending();
    }
}
