/*
 * Publishes the device location as LiveData, asking the LocationManager only while an observer is
 * active. onActive checks the fine location permission, then walks every enabled provider: it
 * keeps the newest last known fix to emit at once and registers one shared listener on each
 * provider. onInactive removes that listener from all providers in one call. Each update passes
 * through setValue.
 */
package com.orange.labs.shoppingassistant.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * The device's location while observed: the last known fix at once, then each update. Nothing is
 * asked of the device without the location permission.
 */
public class LocationLiveData extends LiveData<Location> {

    private final Context context;
    private final LocationManager locationManager;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setValue(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationLiveData(Context context) {
        // The application context keeps this LiveData from holding on to the screen that built it.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onActive() {
        // Without the permission nothing is registered and no value is set until the next
        // activation.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // The newest fix wins: a gps fix at time 1000 and a network fix at time 2000 leave the
            // network fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
            // Asks for an update every 10000 ms at most, and only after a move of 10 m.
            locationManager.requestLocationUpdates(provider, 10000, 10, listener);
        }
        // When no provider has a fix, observers wait for the first update.
        if (best != null) {
            setValue(best);
        }
    }

    @Override
    protected void onInactive() {
        locationManager.removeUpdates(listener);
    }
}
