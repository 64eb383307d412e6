/*
 * Entry point for location lookup: fetchLocation starts a new LocationFetchThread on each call and
 * returns at once, and the result arrives later through LocationCallback.
 * findBestLastKnownLocation is the static fallback that the thread uses when its chosen provider
 * has no cached fix. TAG is shared with the thread and with GeocodeFallbackTask for logging.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class LocationHelper {
    final String TAG = LocationHelper.class.getSimpleName();

    /**
     * Either argument may be null depending on the path taken: an address only, a location only,
     * both, or neither.
     */
    public interface LocationCallback {
        public void locationFetched(Address address, Location location);
    }

    public void fetchLocation(Context context, LocationCallback callback) {
        LocationFetchThread thread = new LocationFetchThread(this, context, callback);
        thread.start();
    }

    /**
     * Returns the most accurate last known location over all enabled providers,
     * or null when no location permission is granted.
     */
    static Location findBestLastKnownLocation(Context appContext) {
        try {
            Location lastKnownLocation = null;
            LocationManager mLocationManager =
                    (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are listed; an empty list leads straight to a null result.
            List<String> providers = mLocationManager.getProviders(true);
            for (String provider : providers) {
                // Checked on every pass. With neither permission granted, it returns null at the
                // first provider.
                if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                // A smaller accuracy value is a smaller error radius, so a 20 m fix replaces a 500
                // m one.
                if (lastKnownLocation == null || location.getAccuracy() < lastKnownLocation.getAccuracy()) {
                    lastKnownLocation = location;
                }
            }
            return lastKnownLocation;
        }catch (Exception ignored){
            return null;
        }
    }
}
