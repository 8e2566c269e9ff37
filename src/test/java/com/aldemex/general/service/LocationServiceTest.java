/*
 * Checks that the location service, once created, turns a GPS fix from the system location manager
 * into a local ACTION_LOCATION_CHANGE broadcast carrying LATITUDE, LONGITUDE and a CITY extra.
 * Permissions, the enabled provider and the receiver are all set up before the service is created,
 * and the main looper is run so that delivery happens before the assertions.
 */
package com.aldemex.general.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The location fixes LocationModule and the city/market picker listen for. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void aFixIsBroadcastLocallyWithLatitudeAndLongitude() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<Intent> received = new ArrayList<>();
        // The receiver is registered before the fix is simulated, so the one broadcast it causes
        // is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ACTION_LOCATION_CHANGE"));

        Robolectric.buildService(LocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(locationManager).simulateLocation(fix);
        // Robolectric's main looper is paused, so pending work runs only when it is idled; without
        // this, received could still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        // The default of 0 makes a missing extra fail, since it is far from 31.23 at a 1e-9
        // tolerance.
        assertEquals(31.23, received.get(0).getDoubleExtra("LATITUDE", 0), 1e-9);
        assertEquals(121.47, received.get(0).getDoubleExtra("LONGITUDE", 0), 1e-9);
        // Only the presence of CITY is checked, not its value.
        assertTrue(received.get(0).hasExtra("CITY"));
    }
}
