/*
 * Wraps one provider ad loader for a single profile at a given waterfall position and turns its
 * success or failure callback into an AdResultSet for observers. The constructor builds the
 * provider loader through AdLoaderFactory and registers itself as that loader's AdLoadListener.
 * load() then starts the request. The provider's onAdSuccess or onAdFailed leads to
 * onLoadFinished, which stamps timing and status on the profile and notifies observers such as
 * WaterfallLoader.
 */
package com.calldorado.ad;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AdLoaderFactory;
import app.core.Logger;
import app.core.PrefsUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.configs.Configs;
import com.calldorado.util.IntentUtil;

import java.util.Arrays;
import java.util.Observable;

public class ProfileAdLoader extends Observable implements BaseAdLoader.AdLoadListener
{
    private static final String TAG = ProfileAdLoader.class.getSimpleName();
    private Context context;
    private AdProfileModel profile;
    private final int index;
    private ProviderAdLoader adLoader;
    private AdResultSet.LoadedFrom loadedFrom;
    private Configs configs;

    public ProfileAdLoader(Context context, AdProfileModel adProfileModel, int index, AdResultSet.LoadedFrom loadedFrom)
    {
        this.context = context;
        this.profile = adProfileModel;
        this.index = index;
        this.loadedFrom = loadedFrom;

        AdLoaderFactory factory = new AdLoaderFactory(context, adProfileModel);
        configs = CalldoradoApplication.getInstance(context).getConfigs();

        // When the factory yields no loader, hasAdLoader() is false; callers check it before
        // load(), since load() calls adLoader directly.
        this.adLoader = factory.createAdLoader();
        if (hasAdLoader())
        {
            adLoader.setAdListener(this);
            adLoader.onAdShown();
        }
        else
        {
            Logger.logError(TAG, "adLoader==null - can't setup ad loading");
            PrefsUtil.setWaterfallError(context, "the adloader is null");
        }
    }

    /**
     * Call this method to actually load the ad from this loader.
     * Is triggered from the WaterfallLoader.
     */
    public void load()
    {
        if (profile != null)
        {
            // Marks the request as in transit and records its start; onLoadFinished later writes
            // the end time and the final status onto the same profile.
            profile.setRequestStatus(String.valueOf(AdRequestState.IN_TRANSIT));
            profile.setRequestStarted(System.currentTimeMillis());
            adLoader.loadAd(context);
        }
        else
        {
            Logger.logWarning(TAG, "load skipped, no model attached");
            if (!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(loadedFrom))
            {
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_error_provider_load_invalid",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                        profile == null ? "" : profile.getAdunitId());
            }
            PrefsUtil.setWaterfallError(context, "adprofilemodel is null, ad load skipped");
        }
    }

    public boolean hasAdLoader()
    {
        return this.adLoader != null;
    }

    public void onLoadFinished(boolean fillResultSuccess, String reason)
    {
        if (profile != null)
        {
            profile.setRequestEnded(System.currentTimeMillis());
        }

        // setChanged() is required here, since Observable.notifyObservers does nothing unless the
        // object has been marked changed.
        setChanged();
        Logger.logDebug(TAG, "loadFinished result: " + fillResultSuccess);
        long timestamp = System.currentTimeMillis();
        // A successful result carries this loader's waterfall index; a failed one gets 50 instead,
        // e.g. a no-fill at index 2 is reported with 50.
        AdResultSet adResultSet = new AdResultSet(adLoader, fillResultSuccess, timestamp, fillResultSuccess ? index : 50, profile, loadedFrom);

        if (profile != null)
        {
            profile.setDidSendRequest(true);
        }

        if (!fillResultSuccess)
        {
            adResultSet.setNoFillCause(reason);
            // The status becomes the failed state followed by '=' and the cause; a null cause
            // appears as the text null.
            if (profile != null)
                profile.setRequestStatus(AdRequestState.FAILED + "=" + reason);
        }
        else
        {
            if (profile != null)
                profile.setRequestStatus(AdRequestState.SUCCESS + "");
        }


        // Only in debug configuration, the result set is also sent as the extra of a local
        // broadcast.
        if (configs.getDebugConfig().isDebugConfig())
        {
            Intent debugIntent = new Intent("AD_DEBUG_BROADCAST_ACTION");
            debugIntent.putExtra("AD_DEBUG_BROADCAST_EXTRA", adResultSet);
            LocalBroadcastManager.getInstance(context).sendBroadcast(debugIntent);
        }


        notifyObservers(adResultSet);
    }

    @Override
    public void onAdSuccess()
    {
        Logger.logDebug(TAG, "onAdSuccess");
        onLoadFinished(true, null);
    }

    @Override
    public void onAdFailed(String cause)
    {
        Logger.logDebug(TAG, "onAdFailed");
        onLoadFinished(false, cause);
    }
}
