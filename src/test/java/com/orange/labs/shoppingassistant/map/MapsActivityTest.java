/*
 * Checks that MapsActivity.onMapClick finishes with RESULT_OK and returns the clicked coordinates
 * and the geocoded address line under "lat_key", "long_key" and "address_key". The geocoder shadow
 * is given a single address before the click, so the lookup returns it whatever the coordinates.
 */
package com.orange.labs.shoppingassistant.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGeocoder;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The place picked on the map. Without Google Play services the map never gets ready here,
 * so the test plays the map's click.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void theClickedPlaceReturnsWithItsAddress() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, "1 Rue de Rivoli, Paris");
        ((ShadowGeocoder) org.robolectric.shadow.api.Shadow.extract(maps.geocoder))
                .setFromLocation(Collections.singletonList(address));

        // Called directly, since no map is ever ready in this test to deliver a click.
        maps.onMapClick(new LatLng(48.8566, 2.3522));

        assertTrue(maps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
        Intent result = shadowOf(maps).getResultIntent();
        // A delta of 0 requires the exact double that was clicked.
        assertEquals(48.8566, result.getDoubleExtra("lat_key", 0), 0);
        assertEquals(2.3522, result.getDoubleExtra("long_key", 0), 0);
        assertEquals("1 Rue de Rivoli, Paris", result.getStringExtra("address_key"));
    }
}
