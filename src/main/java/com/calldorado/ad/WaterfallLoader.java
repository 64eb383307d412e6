/*
 * Loads ads by walking an ordered profile list, one ProfileAdLoader at a time. It stops when a
 * profile returns a filled result with a view, the last profile reports, or the list runs out.
 * loadNextProfile creates a loader for currentIndex, observes it and posts its load to the main
 * looper; update receives each AdResultSet and either finishes or advances the index. In sprint
 * mode a timer moves on after a per-provider timeout, and update leaves advancing to that timer.
 * The final result, or null when no profile was usable, goes to this object's observers.
 */
package com.calldorado.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.core.Logger;
import app.core.PrefsUtil;
import app.core.TimerHandler;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileList;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.WaterfallUtil;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * This class am the class that handles loading of ads through the waterfall of profiles.
 */
public class WaterfallLoader extends Observable implements Observer
{
    private static final String TAG = WaterfallLoader.class.getSimpleName();
    private Context context;
    private AdProfileList profiles;
    /**
     * Position of the profile being loaded; only advanceToNextProfile increments it and nothing
     * resets it, so one instance walks the list once.
     */
    private int currentIndex = 0;
    /**
     * Set once currentIndex reaches the last entry; a failure there finishes the waterfall instead
     * of advancing.
     */
    private boolean isLastProfile = false;
    private AdResultSet.LoadedFrom loadedFrom;
    private Configs configs;
    /**
     * Set on any finishing result, including a failed last profile; it stops the sprint timer from
     * advancing further.
     */
    private boolean loadSuccessful = false;

    /**
     * Static, so it is shared by all waterfalls in the process; nothing here sets it back to true
     * after the first qualifying request clears it.
     */
    public static boolean firstRequestPending = true;

    public WaterfallLoader(Context context, AdProfileList profiles, AdResultSet.LoadedFrom loadedFrom)
    {
        this.context = context;
        this.profiles = profiles;
        this.loadedFrom = loadedFrom;

        CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);
        configs = calldoradoApplication.getConfigs();

        // Resets every profile and tags each with the load origin before loading; a null list is
        // allowed and makes loadNextProfile finish at once with null.
        if (profiles != null)
        {
            profiles.resetAll();
        }

        if (profiles != null)
        {
            for (AdProfileModel model : profiles)
            {
                model.setLoadedFrom(loadedFrom);
            }
        }
    }

    private void startSprintTimer(@NonNull String providerName)
    {
        TimerHandler timerHandler = TimerHandler.getInstance();
        // On each timeout the timer is cancelled once a result has arrived or the last profile was
        // reached; otherwise the next profile is loaded.
        timerHandler.setListener(timeout -> {
            // The timer runs on its own thread, so advancing is posted to the main looper. This
            // works for any context, such as a service.
            if (context != null)
            {
                Logger.logDebug(TAG,
                        "SprintTimer: loadSuccessFull = " + loadSuccessful + ", isLastProfileInList = " + isLastProfile);

                if (loadSuccessful || isLastProfile)
                {
                    Logger.logDebug(TAG, "SprintTimer: last in list. Stopping timer");
                    timerHandler.cancelTimer();
                }
                else
                {
                    Logger.logDebug(TAG, "SprintTimer: Moving to next!");
                    new Handler(Looper.getMainLooper()).post(this::advanceToNextProfile);
                }
            }
            else
            {
                timerHandler.cancelTimer();
            }
        });

        // The timeout length is looked up by provider name, so each waterfall entry can wait a
        // different time.
        timerHandler.startTimer(WaterfallUtil.getWaterfallEntryTimeout(context, providerName));
    }

    /**
     * - Triggers load() on the profile ad loader
     * - Sends Waterfall Stats on the first request
     * - Triggers firebase events as defined in intentUtil.send firebase
     *
     * @param profileAdLoader The profile ad loader to call load() on
     * @param model           The profile ad model
     */
    private void sendFirstRequestStats(ProfileAdLoader profileAdLoader, AdProfileModel model)
    {
        // load() runs before the stats, so it happens for every profile, while the stats below go
        // out only for index 0.
        profileAdLoader.load();
        if (currentIndex == 0)
        {
            Logger.logDebug(TAG, "First ad request    loaded from: " + loadedFrom);

            // Because && binds tighter than ||, firstRequestPending gates only RECOVERED and
            // AFTERCALL_INTENT; CALL and SEARCH send these stats on every first request, even
            // after the flag is false.
            if (AdResultSet.LoadedFrom.CALL.equals(loadedFrom) ||
                AdResultSet.LoadedFrom.SEARCH.equals(loadedFrom) ||
                (AdResultSet.LoadedFrom.RECOVERED.equals(loadedFrom) ||
                 AdResultSet.LoadedFrom.AFTERCALL_INTENT.equals(loadedFrom)) && firstRequestPending)
            {
                Logger.logDebug(TAG, "startLoad: Sending first waterfall stats.");
                firstRequestPending = false;
                StatsReceiver.broadcastStats(context, "initial_waterfall_first_ad_request_ac", null);
                StatsReceiver.broadcastStats(context, "ad_limit_waterfall_start", null);

                IntentUtil.sendFirebaseEventIfPossible(context, "initial_waterfall_first_ad_request_ac",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                        model == null ? "" : model.getAdunitId());
            }


            if (AdResultSet.LoadedFrom.SEARCH.equals(loadedFrom) ||
                    AdResultSet.LoadedFrom.END_CALL.equals(loadedFrom) ||
                    AdResultSet.LoadedFrom.RECOVERED.equals(loadedFrom) ||
                    AdResultSet.LoadedFrom.AFTERCALL_INTENT.equals(loadedFrom) ||
                    AdResultSet.LoadedFrom.CALL.equals(loadedFrom))
            {
                StatsReceiver.broadcastStats(context, "waterfall_first_ad_request_ac", null);
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_first_ad_request_ac",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                        model == null ? "" : model.getAdunitId());
            }

            StatsReceiver.broadCastWaterfallEventProvider(context, model, "waterfall_first_ad_request", model.getZone());
            // Card list origins skip the Firebase event but still get the provider waterfall
            // broadcast above.
            if (!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(model.getLoadedFrom()))
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_first_ad_request",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                        model.getAdunitId());
        }
    }

    /**
     * Manages the notifying of a loading has finished, in success and failure.
     *
     * @param adResultSet The resulting ad result set
     */
    private void notifyLoadFinished(AdResultSet adResultSet)
    {
        Logger.logDebug(TAG, "loadFinished=" + adResultSet);
        // Observers are notified before the end time is saved to the ad config; without
        // setChanged() the notification would be dropped.
        setChanged();
        notifyObservers(adResultSet);
        configs.getAdConfig().setWaterfallLastEnd(System.currentTimeMillis());
    }

    /**
     * Handles the process of moving to the next profile in the waterfall
     */
    private void advanceToNextProfile()
    {
        currentIndex++;
        Logger.logDebug(TAG, "listcounter " + currentIndex);
        loadNextProfile();
    }


    /**
     * Tries to loads the next profile. Makes sure the profile is valid
     * before loading it.
     */
    public void loadNextProfile()
    {
        // A null list, an empty list or an index past the end all lead to finishing with null;
        // with three profiles, index 3 takes the else branch.
        if (profiles != null && !profiles.isEmpty() && currentIndex < profiles.size())
        {
            AdProfileModel model = profiles.get(currentIndex);
            if(currentIndex == profiles.size()-1)
            {
                isLastProfile = true;
            }
            ProfileAdLoader profileAdLoader = new ProfileAdLoader(context, model, currentIndex, loadedFrom);

            if (profileAdLoader.hasAdLoader())
            {
                profileAdLoader.addObserver(this);
                Handler handler = new Handler(Looper.getMainLooper());

                // The request is posted to the main looper right away unless debug config sets a
                // nonzero delay, in which case it is posted that many milliseconds later.
                if (!configs.getDebugConfig().isDebugConfig() || configs.getDebugConfig().getDebugAdRequestDelayInMs() == 0)
                {
                    handler.post(() -> sendFirstRequestStats(profileAdLoader, model));
                }
                else
                {
                    handler.postDelayed(() -> sendFirstRequestStats(profileAdLoader, model),
                            configs.getDebugConfig().getDebugAdRequestDelayInMs());
                }
            }
            else
            {
                if (!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(loadedFrom))
                {
                    IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_error_provider_not_valid",
                            IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                            model == null ? "" : model.getAdunitId());
                }
                // A profile without a provider loader is skipped synchronously, and this recursion
                // continues until a usable profile or the end of the list.
                advanceToNextProfile();
                PrefsUtil.setWaterfallError(context, "ad profile observerable is not valid");
            }

            // In sprint mode a timer is started for this entry, using the profile's provider name
            // or the fallback 'dfp' when it has none.
            if (configs.getAdConfig().isWaterfallSprintReady())
            {
                String providerName = "dfp";
                if(model != null && model.getProvider() != null)
                {
                    providerName = model.getProvider();
                }
                startSprintTimer(providerName);
            }
        }
        else
        {
            // A null result tells observers that no profile produced an ad.
            notifyLoadFinished(null);

            if (!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(loadedFrom))
            {
                IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_error_end_of_list",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            }
            PrefsUtil.setWaterfallError(context, "reached end of waterfall, with no result");
        }
    }


    /**
     * Callback from the ProfileAdLoader - when loading is finished.
     * Decides if the result is a failure or success, and moves on to the next profile,
     * or sets to loading finished.
     */
    @Override
    public synchronized void update(Observable o, Object arg)
    {
        Logger.logDebug(TAG, "update result: " + arg.toString());
        AdResultSet adResultSet = (AdResultSet) arg;

        // A result counts as success only if it is filled and has a view; a fill with no view is
        // treated as a failure.
        if (!adResultSet.isFillResultSuccess() || !adResultSet.hasView())
        {
            // On the last profile even a failure finishes the waterfall and is passed on as the
            // result.
            if (isLastProfile)
            {
                loadSuccessful = true;
                notifyLoadFinished(adResultSet);
            }
            else
            {
                // In sprint mode the timer does the advancing, so a failure here just waits for
                // the timeout.
                if(!configs.getAdConfig().isWaterfallSprintReady())
                {
                    advanceToNextProfile();
                }
            }
        }
        else
        {
            loadSuccessful = true;
            notifyLoadFinished(adResultSet);
        }
    }
}
