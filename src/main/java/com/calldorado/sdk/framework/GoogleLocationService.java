/*
 * Wraps the system LocationManager. startLocationUpdates removes this instance's earlier
 * listeners, picks a provider from the priority, registers listeners on the main looper and seeds
 * the fix from the provider's last known location. Each Listener then drops invalid fixes, records
 * valid ones in shared state, persists them and throttles the broadcast. The fix, its arrival
 * time, the status and the connecting flag are static and volatile, so every instance shares them
 * and the static getters may read them from any thread. The manager, the listeners and the
 * broadcast throttle belong to one instance. restoreStoredLocation can fill the fix from
 * preferences before any update arrives.
 */
package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The SDK's location source. It asks the system LocationManager for updates (GPS or network for
 * active requests, passive otherwise), keeps the newest fix, stores it with LocationSettings and
 * announces each one with the local broadcast "tusdk_10". The status is 0 before any request,
 * 1 while updates run, 2 when they were stopped and 3 when no provider could be used.
 */
final class GoogleLocationService
{
    static final int STATUS_NOT_STARTED = 0;
    static final int STATUS_ACTIVE = 1;
    static final int STATUS_STOPPED = 2;
    static final int STATUS_UNAVAILABLE = 3;

    /**
     * Set by the location filter check when the last fix lies outside every allowed area.
     */
    static volatile boolean locationOutOfRange = false;

    private static volatile Location lastLocation;
    /**
     * Device clock time when the fix was received, not the fix's own time;
     * getLastLocationAgeSeconds measures from it.
     */
    private static volatile long lastLocationTime;
    private static volatile int locationStatus = STATUS_NOT_STARTED;
    /**
     * True only while startLocationUpdates runs; its finally block clears it, on early return and
     * on failure too.
     */
    private static volatile boolean connecting;

    private LocationManager locationManager;
    private LocationListener activeListener;
    private LocationListener passiveListener;
    /**
     * Zero means every valid fix is broadcast.
     */
    private long minimumSecondsBetweenBroadcasts;
    /**
     * Starts at 0, so the first valid fix is always broadcast.
     */
    private long lastBroadcastTime;

    GoogleLocationService() {
    }

    /**
     * Starts updates: an active request with the given priority and interval, and a passive one
     * that takes fixes other apps asked for when passiveEnabled is set.
     */
    @SuppressLint("MissingPermission")
    void startLocationUpdates(final Context context, int minimumDistance, long activeIntervalMs, long passiveIntervalMs,
                              LocationRequestPriority priority, boolean passiveEnabled, int minimumSecondsBetweenUpdates) {
        // Removes this instance's earlier listeners first, so repeated starts do not stack
        // registrations; a status of ACTIVE briefly turns STOPPED here.
        stopLocationUpdates();
        connecting = true;
        minimumSecondsBetweenBroadcasts = Math.max(0, minimumSecondsBetweenUpdates);
        try {
            locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null || !UtilityFunctions.hasLocationPermission(context)) {
                locationStatus = STATUS_UNAVAILABLE;
                return;
            }
            // HIGH_ACCURACY maps to GPS and NO_POWER to passive; BALANCED_POWER_ACCURACY and
            // LOW_POWER both map to the network provider.
            String provider = priority == LocationRequestPriority.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER
                    : (priority == LocationRequestPriority.PRIORITY_NO_POWER ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER);
            // A device without the chosen provider, such as one with no GPS, falls back to passive
            // updates.
            if (!locationManager.getAllProviders().contains(provider)) {
                provider = LocationManager.PASSIVE_PROVIDER;
            }
            activeListener = new Listener(context);
            // Negative intervals and distances are clamped to 0, the value that asks for updates
            // as often as the provider gives them.
            locationManager.requestLocationUpdates(provider, Math.max(0, activeIntervalMs), Math.max(0, minimumDistance),
                    activeListener, Looper.getMainLooper());
            // When the active request is already passive, a second passive listener would only
            // duplicate its fixes.
            if (passiveEnabled && !LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                passiveListener = new Listener(context);
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, Math.max(0, passiveIntervalMs), 0,
                        passiveListener, Looper.getMainLooper());
            }
            Location last = locationManager.getLastKnownLocation(provider);
            // The cached fix is taken only when no fix is held yet, so it never replaces a newer
            // or restored one.
            if (last != null && isValidLocation(last) && lastLocation == null) {
                setLocation(last);
            }
            locationStatus = STATUS_ACTIVE;
        } catch (Exception e) {
            locationStatus = STATUS_UNAVAILABLE;
            Logger.logError("TNAT_LISTENER_Location", "Error starting location updates.", e);
        } finally {
            connecting = false;
        }
    }

    void stopLocationUpdates() {
        try {
            if (locationManager != null) {
                if (activeListener != null) {
                    locationManager.removeUpdates(activeListener);
                }
                if (passiveListener != null) {
                    locationManager.removeUpdates(passiveListener);
                }
            }
        } catch (Exception e) {
            Logger.logError("TNAT_LISTENER_Location", "Error stopping location updates.", e);
        }
        // Both listeners are dropped even if removeUpdates threw, so the next start begins with
        // none.
        activeListener = null;
        passiveListener = null;
        // Only ACTIVE turns into STOPPED; UNAVAILABLE and NOT_STARTED are kept as they are.
        if (locationStatus == STATUS_ACTIVE) {
            locationStatus = STATUS_STOPPED;
        }
    }

    private final class Listener implements LocationListener
    {
        private final Context context;

        Listener(Context context) {
            // Keeps the application context, so a listener registered from an activity does not
            // hold on to that activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public void onLocationChanged(Location location) {
            // Null, NaN and exact (0, 0) fixes are dropped before any state changes or broadcast.
            if (!isValidLocation(location)) {
                return;
            }
            setLocation(location);
            // Saved before the throttle check, so every valid fix is persisted even when no
            // broadcast follows; getVerticalAccuracy reads the fix that setLocation has just
            // stored.
            LocationSettings.saveLastKnownLocation(location.getLatitude(), location.getLongitude(), location.getAltitude(),
                    location.getSpeed(), location.getBearing(), location.getAccuracy(), getVerticalAccuracy(),
                    location.getTime(), System.currentTimeMillis());
            long now = System.currentTimeMillis();
            // With minimumSecondsBetweenBroadcasts 30, a fix 20 000 ms after the last broadcast is
            // stored but not announced, and one 31 000 ms after is announced.
            if (now - lastBroadcastTime >= minimumSecondsBetweenBroadcasts * 1000L) {
                lastBroadcastTime = now;
                LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("tusdk_10"));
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

    private static void setLocation(Location location) {
        lastLocation = location;
        lastLocationTime = System.currentTimeMillis();
    }

    /**
     * Takes the fix LocationSettings stored last as the current one.
     */
    static void restoreStoredLocation() {
        try {
            String stored = LocationSettings.getLocationFromPrefs(AppConfig.getContext());
            if (stored == null) {
                return;
            }
            JSONObject json = new JSONObject(stored);
            // Only latitude, longitude, altitude, horizontal accuracy and fix time are read back;
            // speed and bearing are not.
            Location location = new Location(LocationManager.PASSIVE_PROVIDER);
            // A missing required key throws JSONException, which is caught below and leaves the
            // current fix unchanged.
            location.setLatitude(json.getDouble("lastKnownLat"));
            location.setLongitude(json.getDouble("lastKnownLng"));
            location.setAltitude(json.getDouble("lastKnownAltitude"));
            location.setAccuracy((float) json.getDouble("lastKnownHorizontalAccuracy"));
            location.setTime(json.getLong("lastLocationChange"));
            if (isValidLocation(location)) {
                // Unlike the seeding in startLocationUpdates, this replaces any fix already held.
                lastLocation = location;
                // Without the stored device time, the restored fix counts as received now, so its
                // age reads 0.
                lastLocationTime = json.optLong("lastLocationChangeInDeviceTime", System.currentTimeMillis());
            }
        } catch (Exception e) {
            Logger.logError("TNAT_LISTENER_Location", "Error restoring the stored location.", e);
        }
    }

    static int getLocationStatus() {
        return locationStatus;
    }

    static void resetLocationStatus() {
        locationStatus = STATUS_NOT_STARTED;
    }

    static boolean isConnected() {
        return locationStatus == STATUS_ACTIVE;
    }

    static boolean isConnecting() {
        return connecting;
    }

    static boolean hasLastKnownLocation() {
        return lastLocation != null;
    }

    static Location getLastKnownLocation() {
        return lastLocation;
    }

    static double getLatitude() {
        return lastLocation == null ? SdkConfig.getLowSentinel() : lastLocation.getLatitude();
    }

    static double getLongitude() {
        return lastLocation == null ? SdkConfig.getLowSentinel() : lastLocation.getLongitude();
    }

    static double getAltitude() {
        return lastLocation == null ? SdkConfig.getLowSentinel() : lastLocation.getAltitude();
    }

    static float getAccuracy() {
        return lastLocation == null ? SdkConfig.getLowSentinel() : lastLocation.getAccuracy();
    }

    static float getVerticalAccuracy() {
        Location location = lastLocation;
        // Vertical accuracy exists only from API 26 on, and only when the fix reports it.
        if (location == null || Build.VERSION.SDK_INT < 26 || !location.hasVerticalAccuracy()) {
            return SdkConfig.getLowSentinel();
        }
        return location.getVerticalAccuracyMeters();
    }

    /**
     * Seconds since the last fix arrived, or the low sentinel with no fix.
     */
    static int getLastLocationAgeSeconds() {
        if (lastLocation == null) {
            return SdkConfig.getLowSentinel();
        }
        // Integer division truncates: 95 500 ms since arrival gives 95.
        return (int) ((System.currentTimeMillis() - lastLocationTime) / 1000L);
    }

    static String getLatLngString() {
        if (lastLocation == null) {
            return "[]";
        }
        // ENGLISH keeps "." as the decimal separator whatever the device locale, and %f prints six
        // decimals, as in "[55.676098,12.568337]".
        return String.format(Locale.ENGLISH, "[%f,%f]", lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    static boolean isValidLocation(Location location) {
        return location != null && isValidLatLng(location.getLatitude(), location.getLongitude());
    }

    /** A pair of numbers that isn't "no value" (0, 0); the location filter also passes its radius twice. */
    static boolean isValidLatLng(double latitude, double longitude) {
        // No range check is made; (0, 5) and (95, 200) both pass, and only NaN or both values
        // exactly 0 fail.
        return !Double.isNaN(latitude) && !Double.isNaN(longitude) && !(latitude == 0.0 && longitude == 0.0);
    }

    /**
     * True when the location lies within metres plus margin of the given point.
     */
    static boolean isWithinBounds(Location location, double latitude, double longitude, double metres, double margin) {
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres to distance[0]; 120 m from the point with
        // metres 100 and margin 25 is inside, since 120 <= 125.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distance);
        return distance[0] <= metres + margin;
    }

    /**
     * The status of the location provider: the system location service counts as available
     * (0) when it exists, otherwise 1.
     */
    static int getProviderStatus() {
        Context context = AppConfig.getContext();
        // A null context also yields 1.
        return context != null && context.getSystemService(Context.LOCATION_SERVICE) != null ? 0 : 1;
    }

    static boolean isAvailable(int providerStatus) {
        return providerStatus == 0;
    }

    /**
     * Version of Google Play services on the device, or -1 when absent.
     */
    static int getPlayServicesVersion(Context context) {
        try {
            // A missing package or a null context ends in the catch and yields -1.
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }
}
