/*
 * Resolves the device position into an Address on a background thread and reports it through
 * LocationHelper.LocationCallback. It picks a location provider, preferring the coarse accuracy
 * class. With no provider it geocodes the SIM country name inline. With a provider it reads the
 * last known fix, tries the best fix over all providers next, and hands off to GeocodeFallbackTask
 * on a new thread when both are empty. A found fix is reverse-geocoded. Each successful geocode
 * writes the locality into the feature config's weather location before the callback is posted to
 * the main looper. Most empty results call the callback directly on this thread.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.TelephonyUtil;

import java.util.List;
import java.util.Locale;

/**
 * The three fields are package-visible because GeocodeFallbackTask reads them from this thread.
 */
class LocationFetchThread extends Thread {
    final LocationHelper helper;
    final Context context;
    final LocationHelper.LocationCallback callback;

    LocationFetchThread(LocationHelper helper, Context context, LocationHelper.LocationCallback callback) {
        this.helper = helper;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

            // checkCallingOrSelfPermission counts a permission held by this process or by an IPC
            // caller.
            boolean permissionCoarseLocation =
                    (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            boolean permissionFineLocation =
                    (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

            Logger.logDebug(helper.TAG, "fetchLocation()    permissionCoarseLocation" +
                    " = " + permissionCoarseLocation +
                    ",   permissionFineLocation = " + permissionFineLocation);

            LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // This return skips the callback, so the caller gets no result in this case.
            if(locManager == null){
                Logger.logDebug(helper.TAG, "locationManager is null");
                return;
            }

            Criteria criteria = new Criteria();
            // Excludes providers that may cost money. getBestProvider with true considers only
            // enabled providers and returns null when none fits.
            criteria.setCostAllowed(false);

            String provider = null;
            // Coarse is tried first, and fine accuracy is tried only if coarse gave nothing. For
            // example, with both permissions granted and a coarse provider enabled, the coarse one
            // is used.
            if (permissionCoarseLocation) {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                provider = locManager.getBestProvider(criteria, true);
            }

            if (provider == null && permissionFineLocation) {
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                provider = locManager.getBestProvider(criteria, true);
            }

            // With no provider, the SIM country name is geocoded on this thread instead. If the
            // SIM country is unknown, the callback receives null values.
            if (provider == null) {
                Logger.logDebug(helper.TAG, "Unable to fetch a location provider");
                if(context == null){
                    if (callback != null) {
                        callback.locationFetched(null, null);
                    }
                }
                // Forward-geocodes the SIM country name and asks for at most one result.
                Geocoder gcd = new Geocoder(context, Locale.getDefault());
                if (TelephonyUtil.getSimCountry(context) != null && TelephonyUtil.getSimCountry(context
                ).getName() != null) {
                    List<Address> addresses =
                            gcd.getFromLocationName(TelephonyUtil.getSimCountry(context).getName(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        String locality = addresses.get(0).getLocality() == null ? addresses.get(0).getCountryName() : addresses.get(0).getLocality();

                        if (locality == null) {
                            locality = configs.getFeaturesConfig().getWeatherLocation();
                        }
                        Logger.logDebug(helper.TAG, "locality= " + locality);
                        configs.getFeaturesConfig().setWeatherLocation(locality);

                        // No coordinates exist on this path, so only the address is delivered.
                        mainHandler.post(() -> {
                            if (callback != null) {
                                callback.locationFetched(addresses.get(0), null);
                            }
                        });
                        return;
                    }
                    if (callback != null) {
                        callback.locationFetched(null, null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.locationFetched(null, null);
                }
                return;
            }

            Logger.logDebug(helper.TAG, "weather test 1" + "    provider = " + provider);
            // Null when the chosen provider has no cached fix. findBestLastKnownLocation then
            // scans every enabled provider.
            Location location = locManager.getLastKnownLocation(provider);
            if (location == null) {
                location = LocationHelper.findBestLastKnownLocation(context);
            }

            Logger.logDebug(helper.TAG, "fetchLocation: " + location);

            if (location == null) {
                Logger.logDebug(helper.TAG, "weather test 4");

                if(context == null){
                    if (callback != null) {
                        callback.locationFetched(null, null);
                    }
                }
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // This thread ends here; the result comes from GeocodeFallbackTask through the
                // same callback.
                new Thread(new GeocodeFallbackTask(this, geocoder, configs)).start();
                return;
            } else {
                Logger.logDebug(helper.TAG, "weather test 2");
                Logger.logDebug(helper.TAG, "Latitude = " + location.getLatitude());
                Logger.logDebug(helper.TAG, "Longtitude = " + location.getLongitude());
            }

            // A final copy is needed so the posted lambdas can capture the location.
            final Location foundLocation = location;
            try {
                if(context == null){
                    callback.locationFetched(null, null);
                }
                // Reverse geocoding only runs when a SIM country is known, even though it uses the
                // coordinates rather than the country name.
                if (TelephonyUtil.getSimCountry(context) != null && TelephonyUtil.getSimCountry(context
                ).getName() != null) {
                    Geocoder gcd = new Geocoder(context, Locale.getDefault());
                    // Reverse-geocodes the fix and asks for at most one address.
                    List<Address> addresses =
                            gcd.getFromLocation(foundLocation.getLatitude(), foundLocation.getLongitude(),
                                    1);
                    if (addresses != null && addresses.size() > 0) {
                        String locality = "";

                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        Address address = addresses.get(0);
                        if (address != null) {
                            // Same fallback order as elsewhere: locality, then country name, then
                            // the stored weather location.
                            locality = address.getLocality() == null ? address.getCountryName() : address.getLocality();
                            Logger.logDebug(helper.TAG, "address.getLocality() = " + address.getLocality());
                            Logger.logDebug(helper.TAG, "address.getCountryName() = " + address.getCountryName());
                        }

                        if (locality == null) {
                            locality = configs.getFeaturesConfig().getWeatherLocation();
                        }
                        Logger.logDebug(helper.TAG, "locality= " + locality);
                        configs.getFeaturesConfig().setWeatherLocation(locality);

                        Logger.logInfo(helper.TAG, locality);

                        // Both the address and the raw fix are delivered here.
                        mainHandler.post(() -> {
                            if (callback != null) {
                                callback.locationFetched(addresses.get(0), foundLocation);
                            }
                        });

                        return;
                    }
                    // The geocoder found nothing, so the fix is delivered without an address.
                    if (callback != null) {
                        callback.locationFetched(null, foundLocation);
                    }
                    return;
                }
                // With no SIM country, the fix is still delivered, without an address.
                if (callback != null) {
                    callback.locationFetched(null, foundLocation);
                }
            } catch (Exception e) {//Catch exception if any
                Logger.logDebug(helper.TAG, "weather test 3");
                e.printStackTrace();


                // Geocoder calls can throw IOException when the service or network is unavailable.
                // The fix is still posted to the main thread, without an address.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.locationFetched(null, foundLocation);
                    }
                });
            }

        } catch (Exception ignored) {
            // Any other failure ends with two nulls delivered on this thread.
            if (callback != null) {
                callback.locationFetched(null, null);
            }
        }
    }
}
