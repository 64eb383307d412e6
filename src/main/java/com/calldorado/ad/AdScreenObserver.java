/*
 * Starts an ad waterfall for one call direction and passes its result to an AdLoadingListener. The
 * constructor marks the waterfall as running, clears the incoming zone's load state and maps the
 * direction to a zone key. It then tags every profile in that zone and hands the list to a
 * ZoneAdLoader, which reports back through update. If the container, zone list or zone is missing,
 * it stores an error, reports it unless the load came from CARD_LIST, and calls update itself with
 * no result.
 */
package com.calldorado.ad;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.AppLog;
import app.core.PrefsUtil;
import app.core.AdLoadingListener;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.util.IntentUtil;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public class AdScreenObserver implements Observer
{
    private static final String TAG = AdScreenObserver.class.getSimpleName();
    private AdLoadingListener waterfall;

    /**
     * Does nothing without a context; receivers inside this app read the event text from the
     * AD_BROADCAST_EVENT_EXTRA extra.
     */
    public static void broadcastEvent(Context context, String eventString)
    {
        if (context != null)
        {
            Intent event = new Intent("AD_BROADCAST_EVENT");
            event.putExtra("AD_BROADCAST_EVENT_EXTRA", eventString);

            LocalBroadcastManager.getInstance(context).sendBroadcast(event);
        }
    }

    public AdScreenObserver(final Context context, final AdLoadingListener callback, CallDirection callDirection, AdResultSet.LoadedFrom loadedFrom)
    {

        AppLog.logDebug(TAG, "AdScreenObserver: Started waterfall for zone " + callDirection.name());
        // Stored first because both the loader callbacks and the failure path below end in update,
        // which calls this listener.
        waterfall = callback;

        CalldoradoApplication.getInstance(context).setWaterfallRunning(true, "AdScreenObserver");

        CalldoradoApplication calldoradoApplication =
                CalldoradoApplication.getInstance(context.getApplicationContext());

        final AdContainer adContainer = calldoradoApplication.getAdContainer();

        // Clears load state in the incoming zone on every start, whichever direction was asked
        // for.
        AdStats.notifyAdClicked(context);
        // INCOMING maps to completed_in_phonebook_business_bottom, and OUTGOING to
        // missed_not_in_phonebook_unknown_bottom.
        final String zone = AdStats.getCallDirectionKey(callDirection);
        if (adContainer != null
                && adContainer.getAdZoneList() != null
                && adContainer.getAdZoneList().getById(zone) != null)
        {
            AdProfileList adProfileList = adContainer.getAdZoneList().getById(zone).getProfileList();

            ZoneAdLoader adLoader = new ZoneAdLoader();
            // Registered before loadZone so the loader has this observer to notify when the zone
            // finishes.
            adLoader.addObserver(this);

            for (AdProfileModel adProfileModel : adProfileList)
            {
                adProfileModel.setZone(zone);
            }

            adLoader.loadZone(context, adProfileList, loadedFrom);
        }
        else
        {
            AppLog.logError(TAG, "Could not load zone or profiles");
            // The first missing piece decides the stored waterfall
            // error.
            if (adContainer == null)
            {
                AppLog.logWarning(TAG, "adContainer " + adContainer);
                PrefsUtil.setWaterfallError(context, "Adcontainer is null");
            }
            else if (adContainer.getAdZoneList() == null)
            {
                AppLog.logWarning(TAG, "adContainer.getAdZoneList() " + adContainer.getAdZoneList());
                PrefsUtil.setWaterfallError(context, "Adzone list is null");
            }
            else if (adContainer.getAdZoneList().getById(zone) == null)
            {
                PrefsUtil.setWaterfallError(context, "Ad zone is null");
                AppLog.logWarning(TAG, "adContainer.getAdZoneList().getById(zone) " + adContainer.getAdZoneList().getById(zone));
            }

            // Card-list loads skip the external error event, but the error is still stored above.
            AdResultSet.LoadedFrom[] shouldnotreport = new AdResultSet.LoadedFrom[]{AdResultSet.LoadedFrom.CARD_LIST};
            if (!Arrays.asList(shouldnotreport).contains(loadedFrom))
            {
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_error_no_list",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                        "");
            }

            // Passing null makes the listener receive a null result, so onAdLoadingFinished must
            // treat null as the failure case.
            update(null, null);
        }
    }

    @Override
    synchronized public void update(Observable observable, Object o)
    {
        AppLog.logDebug(TAG, "update: Adobserver updade");

        AdResultSet adResultSet = (AdResultSet) o;

        waterfall.onAdLoadingFinished(adResultSet);

    }

    public enum CallDirection
    {

        INCOMING,
        OUTGOING
    }

}
