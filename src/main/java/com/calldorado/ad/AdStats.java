package com.calldorado.ad;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import core.AppLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;

/**
 * Static helpers for a cached location, per-provider waterfall statistics stored in
 * "WATERFALL_STATS_PREF", and the ad limit counter. All state here is shared across the process.
 */
public class AdStats
{
    private static final String LOG_TAG = "Axd";
    /**
     * 15 minutes, or 900,000 ms.
     */
    private static final long MS_BETWEEN_LOCATION_UPDATE = 15 * 60 * 1000L;
    private static Location lastLocation;
    private static long lastLocationRefreshTime = 0;


    /**
     * Get the last location which was update by refreshLocation
     *
     * @return last updated location, or null
     */
    public static Location getLastLocation()
    {
        return lastLocation;
    }

    /**
     * Refresh the cached location within 15 minute cycle
     *
     * @param context the context to use for retrieve location
     */
    public static void refreshLocation(final Context context)
    {
        AppLog.logDebug(LOG_TAG, "Trying to refresh location");
        if (context == null)
        {
            AppLog.logDebug(LOG_TAG, "Context not set - quit location refresh");
            return;
        }

        //Only run once every 15 minute
        if (lastLocationRefreshTime + MS_BETWEEN_LOCATION_UPDATE > System.currentTimeMillis())
        {
            AppLog.logDebug(LOG_TAG, "It's not time yet for refreshing the location");
            return;
        }
        else
        {
            // The lock is the passed Context object, so only callers passing the same instance
            // exclude each other.
            synchronized (context)
            {
                //Check again here, in case another thread
                // was just done with the update
                if (lastLocationRefreshTime + MS_BETWEEN_LOCATION_UPDATE > System.currentTimeMillis())
                {
                    AppLog.logDebug(LOG_TAG, "Another thread updated the loation already");
                    return;
                }
                //Check if the app has permissions to use location
                boolean coarse = false, fine = false;
                // Returning here leaves the refresh time untouched, so the next call tries again.
                try
                {
                    coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                }
                catch (Exception e)
                {
                    return;
                }
                if (!coarse && !fine)
                {
                    AppLog.logDebug(LOG_TAG, "No permissions for requesting the location");
                    return;
                }
                final LocationManager loc;

                if ((loc = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE)) == null)
                {
                    AppLog.logDebug(LOG_TAG, "Unable to fetch a location manager");
                    return;
                }

                String provider = null;
                final Criteria criteria;

                //Set criteria
                criteria = new Criteria();
                // Excludes providers that may incur a monetary cost. getBestProvider is asked only
                // for enabled providers.
                criteria.setCostAllowed(false);

                try
                {
                    //Fetch the best available provider, coarse accuracy first, then fine
                    if (coarse)
                    {
                        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                        provider = loc.getBestProvider(criteria, true);
                    }

                    // Fine accuracy is tried only when coarse gave no provider or coarse is not
                    // granted.
                    if (provider == null && fine)
                    {
                        criteria.setAccuracy(Criteria.ACCURACY_FINE);
                        provider = loc.getBestProvider(criteria, true);
                    }
                }
                catch (NullPointerException npe)
                {
                    return;
                }

                // No refresh time is recorded when no provider is found, so later calls retry
                // immediately.
                if (provider == null)
                {
                    AppLog.logDebug(LOG_TAG, "Unable to fetch a location provider");
                    return;
                }

                // Stamped before the read. A null last-known location still counts as a refresh,
                // replaces the cached location with null, and blocks retries for 15 minutes.
                lastLocationRefreshTime = System.currentTimeMillis();

                //Fetch the last known location from the best available provider
                lastLocation = loc.getLastKnownLocation(provider);
                if (lastLocation != null)
                {
                    AppLog.logDebug(LOG_TAG, "Latitude = " + lastLocation.getLatitude());
                    AppLog.logDebug(LOG_TAG, "Longtitude = " + lastLocation.getLongitude());
                }
            }
        }
    }

    /**
     * Get the call direction key based on the given {@link AdScreenObserver.CallDirection}.
     * If the direction is {@link AdScreenObserver.CallDirection#INCOMING} we use
     * the "completed_in_phonebook_business_bottom" as value.
     * If the direction is {@link AdScreenObserver.CallDirection#OUTGOING} we use
     * the "missed_not_in_phonebook_unknown_bottom" as value.
     *
     * @param direction the call direction
     * @return the call direction key, based on direction
     */
    public static String getCallDirectionKey(final AdScreenObserver.CallDirection direction)
    {
        // Any direction other than INCOMING maps to the second key. A null direction throws.
        return direction.equals(AdScreenObserver.CallDirection.INCOMING) ?
                "completed_in_phonebook_business_bottom" :
                "missed_not_in_phonebook_unknown_bottom";

    }

    /**
     * Get the ad request count for the given {@link AdProvider}
     *
     * @param c        the context
     * @param provider the provider
     * @return the ad request count for the given provider, by looking into the
     * {@link SharedPreferences} with key "WATERFALL_STATS_PREF"
     */
    public static int getRequestCount(final Context c, final AdProvider provider)
    {
        final SharedPreferences sharedPreferences = c.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(getStatKey(provider, true, false), 0);
    }

    /**
     * Increment the ad request count for the given {@link AdProvider} by 1, in the
     * {@link SharedPreferences} with key "WATERFALL_STATS_PREF"
     *
     * @param c         the context
     * @param adType The type of the ad
     */
    public static void incrementRequestCount(final Context c, final AdProvider adType)
    {
        final SharedPreferences sharedPreferences = c.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        final String key = getStatKey(adType, true, false);
        final int value = sharedPreferences.getInt(key, 0) + 1;
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    /**
     * Update the average error time for the given {@link AdProvider}
     *
     * @param c         the context
     * @param adType The type of the ad
     * @param time      the erro time
     */
    public static void updateAverageErrorTime(final Context c, final AdProvider adType, final long time)
    {
        final SharedPreferences sharedPreferences = c.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        String key = "";
        String countKey = "";
        // Error-time statistics use their own keys, separate from the load-time average and its
        // count.
        switch (adType)
        {
            case DFP:
                key = "dfp_average_error_time_key";
                countKey = "dfp_average_error_time_count_key";
                break;
            case FACEBOOK:
                key = "facebook_average_error_time_key";
                countKey = "facebook_average_error_time_count_key";
                break;
        }
        final float total = sharedPreferences.getFloat(key, 0.0f);
        // The count is stored as a float next to the average.
        final float count = sharedPreferences.getFloat(countKey, 0.0f) + 1;
        // Running mean: old * (n-1)/n + time/n. With a stored average of 200 and a count of 1, a
        // new time of 400 gives a count of 2 and an average of 100 + 200 = 300.
        final float averageTime = (total * ((count - 1)/ count)) + (time / count);
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat(key, averageTime);
        edit.putFloat(countKey, count);
        edit.apply();
    }

    /**
     * Record the load time for the given {@link AdProvider}, and calculate the average
     * and store them under the key "WATERFALL_STATS_PREF" in the shared preferences
     *
     * @param c         the context
     * @param adType The type of the ad
     * @param time      the load time
     */
    public static void recordLoadTime(final Context c, final AdProvider adType, final long time)
    {
        // Min and max are updated before the average is recomputed.
        updateMinMaxLoad(c, adType, time);
        final SharedPreferences sharedPreferences = c.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        final String key = getStatKey(adType, false, false);
        final String countKey = getStatKey(adType, false, true);
        final float total = sharedPreferences.getFloat(key, 0.0f);
        final float count = sharedPreferences.getFloat(countKey, 0.0f) + 1;
        final float averageTime = (total * ((count - 1)/ count)) + (time / count);
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat(key, averageTime);
        edit.putFloat(countKey, count);
        edit.apply();
    }

    /**
     * Update the minimum/maximum valued for the given {@link AdProvider} with the
     * given load time
     *
     * @param c         the context
     * @param adType The type of the ad
     * @param time      the load time
     */
    private static void updateMinMaxLoad(final Context c, final AdProvider adType, final long time)
    {
        final SharedPreferences sharedPreferences = c.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        final String minKey = getMinMaxKey(adType, true);
        final String maxKey = getMinMaxKey(adType, false);

        float minValue = sharedPreferences.getFloat(minKey, 0.0f);
        final float maxValue = sharedPreferences.getFloat(maxKey, 0.0f);

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // A stored 0 means no minimum has been recorded yet, so the first sample becomes the
        // minimum. A sample of 0 keeps this state, and the next sample replaces it.
        if (minValue == 0.0f)
        {
            minValue = time;

            editor.putFloat(minKey, minValue);
            editor.apply();
        }
        // On the first sample of 500, the minimum is already 500 and 500 > 0 also sets the maximum
        // to 500. Each apply commits every change pending on this editor.
        if (time > maxValue)
        {
            editor.putFloat(maxKey, time);
            editor.apply();
        }
        else if (time < minValue)
        {
            editor.putFloat(minKey, time);
            editor.apply();
        }
    }

    /**
     * Get the minimum load time in seconds for the given {@link AdProvider},
     * by looking into the {@link SharedPreferences} with key "WATERFALL_STATS_PREF"
     *
     * @param c        the context
     * @param provider the provider
     * @return the minimum load time for the given provider, by looking into the
     * {@link SharedPreferences} with key "WATERFALL_STATS_PREF"
     */
    public static String getMinLoadTime(final Context c, final AdProvider provider)
    {
        final SharedPreferences sharedPreferences = c.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        // Converts ms to seconds rounded to two decimals: 1234 ms gives 123.4, which rounds to 123
        // and yields 1.23. Anything under 5 ms rounds to 0, which is shown as "-", the same as no
        // data.
        final float loadTime = (float) Math.round(sharedPreferences.getFloat(getMinMaxKey(provider, true), 0.0f) / 1000 * 100) / 100;
        return loadTime == 0f ? "-" : Float.toString(loadTime);
    }

    /**
     * Get the maximum load time in seconds for the given {@link AdProvider},
     * by looking into the {@link SharedPreferences} with key "WATERFALL_STATS_PREF"
     *
     * @param c        the context
     * @param provider the provider
     * @return the maximum load time for the given provider, by looking into the
     * {@link SharedPreferences} with key "WATERFALL_STATS_PREF"
     */
    public static String getMaxLoadTime(final Context c, final AdProvider provider)
    {
        final SharedPreferences sharedPreferences = c.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        final float loadTime = (float) Math.round(sharedPreferences.getFloat(getMinMaxKey(provider, false), 0.0f) / 1000 * 100) / 100;
        return loadTime == 0 ? "-" : Float.toString(loadTime);
    }

    /**
     * Get the average load time in seconds for the given {@link AdProvider},
     * by looking into the {@link SharedPreferences} with key "WATERFALL_STATS_PREF"
     *
     * @param c        the context
     * @param provider the provider
     * @return the average load time for the given provider, by looking into the
     * {@link SharedPreferences} with key "WATERFALL_STATS_PREF"
     */
    public static String getAverageLoadTime(final Context c, final AdProvider provider)
    {
        final SharedPreferences sharedPreferences = c.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        final float loadTime = (float) Math.round(sharedPreferences.getFloat(getStatKey(provider, false, false), 0.0f) / 1000 * 100) / 100;
        return loadTime == 0 ? "-" : Float.toString(loadTime);
    }

    /**
     * Get the average error time in seconds for the given {@link AdProvider},
     * by looking into the {@link SharedPreferences} with key "WATERFALL_STATS_PREF"
     *
     * @param c        the context
     * @param provider the provider
     * @return the average error time for the given provider, by looking into the
     * {@link SharedPreferences} if exists return the value else -
     */
    public static String getAverageErrorTime(final Context c, final AdProvider provider)
    {
        final SharedPreferences sharedPreferences = c.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        String key = "";
        switch (provider)
        {

            case DFP:
                key = "dfp_average_error_time_key";
                break;
            case FACEBOOK:
                key = "facebook_average_error_time_key";
                break;
        }
        final float loadTime = (float) Math.round(sharedPreferences.getFloat(key, 0.0f) / 1000 * 100) / 100;
        return loadTime == 0 ? "-" : Float.toString(loadTime);
    }

    /**
     * Return the correct minimum or maximum key according to the given {@link AdProvider}. If
     * the type is not supported an empty string will be returned
     *
     * @param type the type
     * @param min  for the min value
     * @return the correct minimum or maximum key according to the given {@link AdProvider}.
     */
    private static String getMinMaxKey(final AdProvider type, final boolean min)
    {
        String key = "";
        switch (type)
        {

            case DFP:
                key = min ? "dfp_min_load_key" : "dfp_max_load_key";
                break;
            case FACEBOOK:
                key = min ? "facebook_min_load_key" : "facebook_max_load_key";
                break;
        }
        return key;

    }

    /**
     * Return the correct stat key according to the given {@link AdProvider}. If
     * the type is not supported an empty string will be returned
     *
     * @param type    the type
     * @param request for the request
     * @param count   for the count value
     * @return the correct stat key according to the given {@link AdProvider}.
     */
    private static String getStatKey(final AdProvider type, final boolean request, final boolean count)
    {
        String key = "";
        if (count)
        {
            switch (type)
            {

                case DFP:
                    key = "dfp_average_count_key";
                    break;
                case FACEBOOK:
                    key = "facebook_average_count_key";
                    break;
            }
        }
        else
        {
            switch (type)
            {

                case DFP:
                    key = request ? "dfp_request_key" : "dfp_average_key";
                    break;
                case FACEBOOK:
                    key = request ? "facebook_request_key" : "facebook_average_key";
                    break;
            }
        }
        return key;
    }


    /**
     * Counting happens only when the limit is positive. On reaching it, the limit flag is set and
     * all ads are reset. Later calls keep increasing the count.
     */
    public static void incrementAdCounter(CalldoradoApplication calldoradoApplication)
    {
        Configs configs = calldoradoApplication.getConfigs();
        final int limit = configs.getAdConfig().getMaxAdClicksPerDay();
        if (limit > 0)
        {
            int adCount = configs.getClientConfig().getAdClicksToday();
            adCount++;
            configs.getClientConfig().setAdClicksToday(adCount);
            if (adCount >= limit)
            {
                configs.getClientConfig().setAdClickLimitReached(true);
                calldoradoApplication.getAdContainer().resetAll();
            }
        }
    }

    /**
     * Clear the load state of the ad profiles in the incoming call zone
     *
     * @param context the context
     */
    public static void notifyAdClicked(final Context context)
    {
        // Only the incoming-call zone's profiles are cleared. If any link in the chain is missing,
        // nothing happens.
        AdContainer adContainer = CalldoradoApplication.getInstance(context).getAdContainer();
        if (adContainer != null && adContainer.getAdZoneList() != null &&
                adContainer.getAdZoneList().getById(getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING)) != null &&
                adContainer.getAdZoneList().getById(getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING)).getProfileList() != null)
        {
            CalldoradoApplication.getInstance(context).getAdContainer().getAdZoneList().getById(getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING)).getProfileList().clearLoadState();
        }
    }

    /**
     * Ads current valid type
     */
    public enum AdProvider
    {
        /**
         * Facebook ad
         */
        FACEBOOK,
        /**
         * DFP ad
         */
        DFP
    }

}
