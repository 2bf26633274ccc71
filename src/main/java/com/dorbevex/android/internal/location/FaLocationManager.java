/*
 * Caches the newest last-known location across the enabled providers. The cache is recomputed on
 * start(), on each foreground change and on each location-authorisation change when this object is
 * registered through Configuration.addListener. It never requests fresh fixes; it only reads the
 * providers' cached ones. It holds null while the app is in the background or location logs are
 * not allowed.
 */
package com.dorbevex.android.internal.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dorbevex.android.internal.Configuration;

/**
 * The device's last known location, for the log entries: read while the app is in the foreground
 * and location logs are allowed, forgotten otherwise.
 */
public class FaLocationManager implements Configuration.LocationAuthorizationListener {

    private final Context context;
    /**
     * false until foregroundStateChanged(true) arrives, so start() alone leaves the location null.
     */
    private boolean inForeground;
    private Location lastLocation;

    private FaLocationManager(Context context) {
        this.context = context;
    }

    public static FaLocationManager init(Context context) {
        return new FaLocationManager(context);
    }

    public void start() {
        refresh();
    }

    public void foregroundStateChanged(boolean inForeground) {
        this.inForeground = inForeground;
        refresh();
    }

    @Override
    public void onLocationAuthorizationChanged(boolean allowed) {
        refresh();
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * The permission is checked at run time through Configuration.canCollectLocationLogs before
     * any provider is queried.
     */
    @SuppressLint("MissingPermission")
    private void refresh() {
        // Cleared first, so a refused refresh leaves null rather than an old location.
        lastLocation = null;
        if (!inForeground || !Configuration.canCollectLocationLogs()) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; a provider with no cached fix gives
        // null and is skipped.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the most recent fix regardless of accuracy. Example: a GPS fix at time 1000
            // and a network fix at 2000 keep the network one.
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
    }
}
