/*
 * Runs as a started Android service that listens to every enabled location provider except passive
 * and turns each fix into a local broadcast carrying latitude, longitude and a city name looked up
 * through Geocoder. onCreate checks permission, registers this object as listener on the main
 * looper for each provider, then replays the newest last-known fix so receivers get a value at
 * once. onDestroy removes that same registration. Callers start and stop it through the two static
 * helpers, and binding is refused.
 */
package com.aldemex.general.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldemex.general.constant.GeneralActionConstant;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位服务：每次定位变化发送本地广播 ACTION_LOCATION_CHANGE，
 * 带 LATITUDE、LONGITUDE(double) 和 CITY(城市名，取不到时为 null)
 */
public class LocationService extends Service implements LocationListener {

    private static final String TAG = "LocationService";

    /**
     * 两次定位的最短间隔(毫秒)
     */
    private static final long MIN_TIME_MS = 2000;

    /**
     * Set only after the permission check passes, so it stays null when onCreate stops early;
     * onDestroy relies on that null check.
     */
    private LocationManager locationManager;

    public static void startLocationService(Context context) {
        context.startService(new Intent(context, LocationService.class));
    }

    public static void stopLocationService(Context context) {
        context.stopService(new Intent(context, LocationService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Either fine or coarse permission is enough; the service stops only when both are
        // missing, because registering for updates needs one of them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "没有定位权限");
            stopSelf();
            // stopSelf only asks the system to stop the service, so this return keeps the
            // registration code below from running.
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastKnown = null;
        for (String provider : locationManager.getProviders(true)) {
            // passive 只转发其它定位源的结果，不再重复注册
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            // A minimum distance of 0 means updates are limited only by the 2 s interval. The main
            // looper means onLocationChanged, including its Geocoder lookup, runs on the main
            // thread.
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the largest timestamp across providers; e.g. gps at time 1000 and
            // network at time 5000 leaves the network fix.
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                lastKnown = location;
            }
        }
        if (lastKnown != null) {
            // Broadcast before onCreate returns, so receivers already registered get a position
            // without waiting for the first update.
            onLocationChanged(lastKnown);
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // One call removes this listener from every provider it was registered with.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(GeneralActionConstant.LOCATION_SERVICE.ACTION_LOCATION_CHANGE);
        intent.putExtra("LATITUDE", location.getLatitude());
        intent.putExtra("LONGITUDE", location.getLongitude());
        // CITY is null when no geocoder is present, nothing is found or the lookup throws.
        intent.putExtra("CITY", getCity(location));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private String getCity(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // Locale.CHINA selects the language of the returned names; at most one result is asked
            // for and only its locality is used.
            List<Address> addresses = new Geocoder(this, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // getLocality can itself be null, so CITY can be null even when an address is found.
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (IOException e) {
            Log.e(TAG, "获取城市失败", e);
            return null;
        }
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
}
