/*
 * Picks the newest cached fix among the enabled providers without requesting a new one. It returns
 * a LocationInfo with Valid unset when location permission is missing, when there is no
 * LocationManager, or when no provider has a last known location.
 */
package com.jalralin.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

/**
 * Gives the newest last known location of all providers, where location permission is granted.
 */
class LocationCollector {
    private final Context context;

    LocationCollector(Context context) {
        this.context = context;
    }

    LocationInfo getLocationInfo() {
        LocationInfo locationInfo = new LocationInfo();
        // Either fine or coarse permission is enough; the method returns early only when both are
        // denied.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return locationInfo;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return locationInfo;
        }
        Location newest = null;
        try {
            // getProviders(true) lists only the enabled providers; the newest fix is the one with
            // the latest getTime value.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException can still occur if permission is revoked after the check; the
            // empty result is returned then.
            return locationInfo;
        }
        if (newest != null) {
            locationInfo.Valid = true;
            locationInfo.Latitude = newest.getLatitude();
            locationInfo.Longitude = newest.getLongitude();
            locationInfo.Altitude = newest.getAltitude();
            locationInfo.Accuracy = newest.getAccuracy();
            locationInfo.Provider = String.valueOf(newest.getProvider());
            // The age comes from the monotonic elapsed-realtime clock, so wall-clock changes do
            // not affect it; a difference of 5,000,000,000 ns gives 5000 ms.
            locationInfo.Age = (SystemClock.elapsedRealtimeNanos() - newest.getElapsedRealtimeNanos()) / 1000000L;
        }
        return locationInfo;
    }
}
