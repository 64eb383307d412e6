/*
 * Geocodes the SIM country name when LocationFetchThread has found no location fix at all, and
 * runs on its own thread. It reads the context, the log tag and the callback straight from the
 * fetch thread that created it. On a hit it stores the derived locality as the weather location in
 * the feature config. It then posts the first address to the callback on the main looper. Every
 * miss or error ends in a callback with two nulls.
 */
package app.core;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.calldorado.configs.Configs;
import com.calldorado.util.TelephonyUtil;

import java.util.List;

class GeocodeFallbackTask implements Runnable {
    final LocationFetchThread fetchThread;
    final Geocoder geocoder;
    final Configs configs;

    GeocodeFallbackTask(LocationFetchThread thread, Geocoder geocoder, Configs configs){
        fetchThread = thread;
        this.geocoder = geocoder;
        this.configs = configs;
    }

    @Override
    public void run() {
        try {

            // The SIM country is looked up again for each check and for the query, and the name is
            // confirmed non-null before it is passed to the geocoder.
            if (TelephonyUtil.getSimCountry(fetchThread.context) != null && TelephonyUtil
                    .getSimCountry(fetchThread.context).getName() != null
            ) {
                List<Address> addresses =
                        geocoder.getFromLocationName(TelephonyUtil.getSimCountry(fetchThread.context)
                                .getName(), 1);
                if (addresses != null && addresses.size() > 0) {
                    String locality = "";

                    // Built before the locality work so the callback below can be posted to the
                    // main thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    Address address = addresses.get(0);
                    if (address != null) {
                        // Locality falls back to the country name. If both are null, it falls back
                        // to the stored weather location, and the result is stored as the weather location.
                        locality = address.getLocality() == null ? address.getCountryName() : address.getLocality();
                        Logger.logDebug(fetchThread.helper.TAG, "address.getLocality() = " + address.getLocality());
                        Logger.logDebug(fetchThread.helper.TAG, "address.getCountryName() = " + address.getCountryName());
                    }

                    if (locality == null) {
                        locality = configs.getFeaturesConfig().getWeatherLocation();
                    }
                    Logger.logDebug(fetchThread.helper.TAG, "locality= " + locality);
                    configs.getFeaturesConfig().setWeatherLocation(locality);

                    // The location argument is null because this path only starts when no
                    // coordinates were found.
                    mainHandler.post(() -> {
                        if (fetchThread.callback != null) {
                            fetchThread.callback.locationFetched(addresses.get(0), null);
                        }
                    });
                    return;
                }
                // The geocoder returned no match; this callback runs directly on this worker
                // thread rather than being posted.
                if (fetchThread.callback != null) {
                    fetchThread.callback.locationFetched(null, null);
                }
                return;
            }
            if (fetchThread.callback != null) {
                fetchThread.callback.locationFetched(null, null);
            }
            return;
        } catch (Exception e) {//Catch exception if any
            e.printStackTrace();
        }
        // Reached only from the catch block, since every path inside the try returns.
        if (fetchThread.callback != null) {
            fetchThread.callback.locationFetched(null, null);
        }
    }
}
