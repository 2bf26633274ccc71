/*
 * Lets the user pick a place by tapping a map and returns it to the caller. onCreate sets up the
 * MapView and asks for the map asynchronously. Once the map is ready, each tap reaches onMapClick,
 * which reverse-geocodes the point, sets RESULT_OK with the coordinates and an address, and
 * finishes. The lifecycle overrides pass each activity event on to the MapView, which needs them
 * to draw and release the map.
 */
package com.orange.labs.shoppingassistant.map;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.orange.labs.shoppingassistant.R;

import java.io.IOException;
import java.util.List;

/**
 * The user picks a place by tapping the map. The result carries lat_key, long_key and
 * address_key: the place's address, or its coordinates when no address is found.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private MapView mapView;
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        geocoder = new Geocoder(this);
        mapView = findViewById(R.id.map_view);
        // The MapView gets its onCreate, with the saved state, before the map is requested.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The fallback label: a tap at 48.85, 2.35 yields "48.85, 2.35" unless the geocoder finds
        // an address.
        String address = latLng.latitude + ", " + latLng.longitude;
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            // An address without a first line also keeps the coordinates.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            // no geocoder answer: the coordinates stand for the address
        }
        // Latitude and longitude travel as double extras and the address as a String.
        setResult(RESULT_OK, new Intent()
                .putExtra("lat_key", latLng.latitude)
                .putExtra("long_key", latLng.longitude)
                .putExtra("address_key", address));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // In teardown the MapView is told before super, mirroring the start order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
