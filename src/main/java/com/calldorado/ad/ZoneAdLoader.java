/*
 * Starts a waterfall for a zone's profile list and relays its final result to this object's
 * observers. loadZone builds a new WaterfallLoader, observes it and starts the first profile. When
 * the waterfall notifies, update forwards the AdResultSet, which is null if no profile yielded an
 * ad.
 */
package com.calldorado.ad;

import android.content.Context;

import app.core.Logger;

import com.calldorado.ad.data_models.AdProfileList;

import java.util.Observable;
import java.util.Observer;

/**
 * This class manages loading of a set of AdProfiles
 */
public class ZoneAdLoader extends Observable implements Observer
{

    private static final String TAG = ZoneAdLoader.class.getSimpleName();

    private void startWaterfall(Context context, AdProfileList adProfileModels, AdResultSet.LoadedFrom loadedFrom)
    {
        WaterfallLoader waterfallLoader = new WaterfallLoader(context, adProfileModels, loadedFrom);
        waterfallLoader.addObserver(this);
        waterfallLoader.loadNextProfile();
    }

    private void notifyZoneLoaded(AdResultSet adResultSet)
    {
        if (adResultSet != null)
        {
            Logger.logDebug(TAG, "Zone loaded" + adResultSet.toString());
        }
        else
        {
            Logger.logDebug(TAG, "adResultSet=" + adResultSet);
        }
        // setChanged() must precede notifyObservers, or the relayed result would be dropped.
        setChanged();
        notifyObservers(adResultSet);
    }

    public void loadZone(Context context,
                         AdProfileList adProfileModels, AdResultSet.LoadedFrom loadedFrom)
    {
        if (adProfileModels != null)
        {
            Logger.logDebug(TAG, "adProfileModels.size() = " + adProfileModels.size());
        }
        else
        {
            Logger.logDebug(TAG, "adProfileModels=null");
        }
        // The list is passed on even when null; the waterfall then finishes immediately and
        // observers receive null.
        startWaterfall(context, adProfileModels, loadedFrom);
    }

    /**
     * callback from the waterfall. tells if the waterfall is done loading
     */
    @Override
    public synchronized void update(Observable o, Object arg)
    {
        AdResultSet adResultSet = (AdResultSet) arg;

        notifyZoneLoaded(adResultSet);
    }
}
