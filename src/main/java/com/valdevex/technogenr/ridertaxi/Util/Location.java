/*
 * Starts GPS updates and hands each android.location fix to one LocationListener as a
 * LocationResult holding that single location. The caller builds it with an Activity context,
 * calls inicializeLocation to start and stopUpdateLocation to stop. When permission is missing,
 * inicializeLocation only requests it and returns, and nothing in this class starts updates
 * afterwards, so inicializeLocation must be called again once permission is granted. The
 * android.location types are written fully qualified because this class is itself named Location.
 */
package com.valdevex.technogenr.ridertaxi.Util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.LocationResult;
import com.valdevex.technogenr.ridertaxi.Listeners.LocationListener;

import java.util.Collections;

/**
 * Location fixes from Android's LocationManager, handed on as a LocationResult.
 */
public class Location {
    /**
     * Request code passed with the permission request, so the Activity's result callback can tell
     * this request apart.
     */
    private static final int REQUEST_LOCATION = 1000;
    private Context context;
    private LocationListener listener;
    private LocationManager locationManager;
    /**
     * Created once and kept, so removeUpdates in stopUpdateLocation removes the same callback that
     * was registered.
     */
    private android.location.LocationListener updates = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            // Each call passes a list of exactly one location.
            listener.locationResponse(LocationResult.create(Collections.singletonList(location)));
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

    public Location(Context context, LocationListener listener) {
        this.context = context;
        this.listener = listener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks for the permission when it is missing; otherwise starts updates every second.
     */
    @SuppressLint("MissingPermission")
    public void inicializeLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The cast requires an Activity context; any other Context throws ClassCastException
            // here.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // GPS provider only, a fix at most every 1000 ms, and minimum distance 0, so a device that
        // stays still keeps reporting.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, updates);
    }

    public void stopUpdateLocation() {
        locationManager.removeUpdates(updates);
    }
}
