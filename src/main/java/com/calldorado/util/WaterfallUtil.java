/*
 * Gatekeeping, timing and reporting helpers around the ad waterfall. canStart checks in order for
 * a blocked number, disabled settings (unless called from the aftercall), ads switched off in
 * config, a waterfall already running, a valid ad already queued and the daily click limit, and
 * stops at the first that holds. getWaterfallEntryTimeout adds a bandwidth-based margin from
 * getMillisBasedOnBandwidth to the configured timeout of an entry. After a load,
 * handleWaterfallStatsAndStatus broadcasts fill or no-fill stats, and getWaterfallStatus builds a
 * readable status while updating load counters in the ad config. broadCastWaterfallUpdate then
 * sends profile details to a local debug receiver when debug config is on.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.AppLog;
import app.core.SettingsHandler;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdContainer;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.AdScreenObserver;
import com.calldorado.ad.AdStats;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.configs.AdConfig;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.debug_dialog_items.debug_fragments.OverviewCalldoradoFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class WaterfallUtil {
    private static final String TAG = "WaterfallUtil";

    /**
     * Each failing check logs a warning naming its reason. The aftercall flag only bypasses the
     * all-settings-disabled check; the other checks apply to every caller.
     */
    public static boolean canStart(Context context, Boolean isFromAftercall) {

        CalldoradoApplication cda = CalldoradoApplication.getInstance(context);

        if (cda.getPhoneState().isBlocked()) {
            AppLog.logWarning(TAG, "Waterfall can't start: Number is blocked");
            return false;
        }
        if (SettingsHandler.getInstance(context).allCallsAndContactsDisabled() && !isFromAftercall) {
            AppLog.logWarning(TAG, "Waterfall can't start: All settings disabled");
            return false;
        }
        Configs configs = cda.getConfigs();
        if (!configs.getAdConfig().isShowAds()) {

            AppLog.logWarning(TAG, "Waterfall can't start: Not loading ads, user is premium");
            return false;
        }
        if (cda.isWaterfallRunning()) {
            AppLog.logWarning(TAG, "Waterfall can't start: Waterfall is already running");
            return false;
        }

        if (cda.getAdPriorityQueue().hasValidAd()) {

            AppLog.logWarning(TAG, "Waterfall can't start: Ad queue has an ad already");
            return false;
        }

        if (configs.getClientConfig().isAdClickLimitReached()) {

            AppLog.logWarning(TAG, "Waterfall can't start: Ad loading disabled, ad click limit reached for today");
            return false;
        }
        return true;
    }

    /**
     * A null result set is treated as a missing or empty waterfall list: it records an error and
     * sends waterfall_no_fill plus waterfall_error_no_list with no profile and an empty zone. A
     * non-null result sends waterfall_fill or waterfall_no_fill tagged with the profile's zone,
     * and a no-fill is further split by whether the network is connected.
     */
    public static void handleWaterfallStatsAndStatus(Context context, AdResultSet adResultSet) {

        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        if (adResultSet != null) {

            if (adResultSet.isFillResultSuccess()) {
                String fillExtraText = "";
                // The debug overview marks fills that came back without a view as "(empty view)".
                if (adResultSet.hasView()) {
                    fillExtraText = "";
                } else {
                    fillExtraText = "(empty view)";
                }
                OverviewCalldoradoFragment.recordFill(configs, fillExtraText);
                StatsReceiver.broadCastWaterfallEventProvider(context, adResultSet.getProfileModel(), "waterfall_fill", adResultSet.getProfileModel().getZone());
                // The external crashlytics-type event is skipped when the result came from a
                // CARD_LIST origin, while the stats broadcast above is always sent.
                if (!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(adResultSet.getLoadedFrom())) {
                    IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_fill", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, adResultSet.getAdKey());
                }
            } else {
                StatsReceiver.broadCastWaterfallEventProvider(context, adResultSet.getProfileModel(), "waterfall_no_fill", adResultSet.getProfileModel().getZone());
                if (!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(adResultSet.getLoadedFrom())) {
                    IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_no_fill", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, adResultSet.getAdKey());
                }
                OverviewCalldoradoFragment.recordError(configs);

                // Connectivity is read at reporting time, so it reflects the network now rather
                // than when the request ran.
                if (NetworkUtil.isNetworkConnected(context)) {
                    StatsReceiver.broadCastWaterfallEventProvider(context, adResultSet.getProfileModel(), "waterfall_nofill_has_connection", adResultSet.getProfileModel().getZone());
                } else {
                    StatsReceiver.broadCastWaterfallEventProvider(context, adResultSet.getProfileModel(), "waterfall_nofill_has_no_connection", adResultSet.getProfileModel().getZone());
                }
            }
        } else {
            AppLog.logError(TAG, "adResultSet==null - waterfall list might be empty");
            StatsReceiver.broadCastWaterfallEventProvider(context, null, "waterfall_no_fill", "");
            IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_no_fill", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, null);
            OverviewCalldoradoFragment.recordError(configs);
            StatsReceiver.broadCastWaterfallEventProvider(context, null, "waterfall_error_no_list", "");

            if (NetworkUtil.isNetworkConnected(context)) {
                StatsReceiver.broadCastWaterfallEventProvider(context, null, "waterfall_nofill_has_connection", "");
            } else {
                StatsReceiver.broadCastWaterfallEventProvider(context, null, "waterfall_nofill_has_no_connection", "");
            }
        }
    }

    /**
     * Entry names other than the second case, including unknown ones, fall back to the dfp
     * timeout. For example, a dfp setting of 3000 with 3000 kbps measured gives 3000 + 500 = 3500.
     */
    public static int getWaterfallEntryTimeout(@NonNull Context context,
            @NonNull String entryName) {
        AdConfig adConfig = CalldoradoApplication.getInstance(context).getConfigs().getAdConfig();
        switch (entryName) {
            case "dfp":
                return adConfig.getWaterfallSprintTimeoutDfp() + WaterfallUtil.getMillisBasedOnBandwidth(context);
            case "facebook":
                return adConfig.getWaterfallSprintTimeoutFacebook() + WaterfallUtil.getMillisBasedOnBandwidth(context);
            default:
                return adConfig.getWaterfallSprintTimeoutDfp() + WaterfallUtil.getMillisBasedOnBandwidth(context);
        }
    }

    /**
     * Slower links get a bigger margin: under 1024 kbps adds 1000 ms, under 5120 adds 500, under
     * 20480 adds 250 and under 1024000 adds 150. Zero or negative throughput and anything at or
     * above 1024000 add nothing.
     */
    public static int getMillisBasedOnBandwidth(Context context) {
        int millis = 0;
        int throughPut = NetworkUtil.getDownStreamBandwidthInKbps(context);
        AppLog.logDebug(TAG, "getMillisBasedOnBandwidth: throughPut=" + throughPut);
        if (throughPut > 0) {
            if (throughPut < 1024) {
                millis = 1000;
            } else if (throughPut >= 1024 && throughPut < 5120) {
                millis = 500;
            } else if (throughPut >= 5120 && throughPut < 1024 * 20) {
                millis = 250;
            } else if (throughPut >= 1024 * 20 && throughPut < 1024 * 1000) {
                millis = 150;
            }
        } else {
            AppLog.logDebug(TAG, "getMillisBasedOnBandwidth: no connection");
        }
        return millis;
    }

    /**
     * Scans the profiles of the incoming call-direction zone and stops at the first one that
     * either failed with a status mentioning neither fill nor nofill (error) or succeeded
     * (backfill). A success also bumps the total-ads-loaded counter and, if a profile was passed
     * in, stores its request end time as the last load. The counter bump happens even when the
     * argument is null.
     */
    public static String getWaterfallStatus(Context context,
            AdProfileModel adProfileModelIncoming) {

        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        boolean backfill = false;
        boolean error = false;
        String waterfallStatus = "";

        AdContainer adContainer = CalldoradoApplication.getInstance(context).getAdContainer();

        if (adContainer != null && adContainer.getAdZoneList() != null && adContainer.getAdZoneList().getById(AdStats.getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING)) != null) {

            ArrayList<AdProfileModel> adProfileModels = adContainer.getAdZoneList().getById(AdStats.getCallDirectionKey(AdScreenObserver.CallDirection.INCOMING)).getProfileList();
            AppLog.logDebug(TAG, "adProfileModels size = " + adProfileModels.size());
            for (AdProfileModel adProfileModel : adProfileModels) {
                if (adProfileModel != null) {
                    String status = adProfileModel.getRequestStatus();
                    // A FAILED status that mentions fill counts as an ordinary no-fill, not an
                    // error, so scanning continues to later profiles.
                    if (status.contains("FAILED") && !status.contains("fill") && !status.contains("nofill")) {
                        error = true;
                        break;
                    } else if (status.contains("SUCCESS")) {
                        backfill = true;
                        configs.getAdConfig().setTotalAdsLoaded(configs.getAdConfig().getTotalAdsLoaded() + 1);
                        if (adProfileModelIncoming != null) {
                            configs.getAdConfig().setLastAdLoaded(adProfileModelIncoming.getRequestEndedTime());
                        }
                        break;
                    }
                } else AppLog.logWarning(TAG, "adProfileModel==null, not updating");
            }
        }
        // A null argument always yields ERROR, even if the scan found a success; otherwise error
        // wins over fill. For example, statuses [FAILED nofill, SUCCESS] with provider X give
        // "Fill by X".
        if (adProfileModelIncoming != null) {
            if (error) {
                waterfallStatus = waterfallStatus + "ERROR";
            } else if (backfill) {
                // The provider named comes from the argument, not from the profile that matched in
                // the scan.
                waterfallStatus = waterfallStatus + "Fill by " + adProfileModelIncoming.getProvider();
            } else {
                waterfallStatus = waterfallStatus + "No fill";
            }
        } else {
            AppLog.logInfo(TAG, "************* apProfileModelIncoming is null ******************");
            waterfallStatus = waterfallStatus + "ERROR";
        }

        return waterfallStatus;
    }

    /**
     * Does nothing unless debug config is on. The passed profile is changed in place with the
     * current network state, detailed state, all details, downstream kbps and load origin. It is
     * then attached as the extra of a local AD_DEBUG_BROADCAST_ACTION intent, so only receivers in
     * this app see it.
     */
    public static void broadCastWaterfallUpdate(Context context, AdResultSet.LoadedFrom loadedFrom, AdProfileModel adProfileModel) {
        if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isDebugConfig()) {
            AppLog.logDebug(TAG, "Broadcasting waterfall loadFinished update to debug");
            Intent intent = new Intent("AD_DEBUG_BROADCAST_ACTION");
            adProfileModel.setNetworkState(String.valueOf(NetworkUtil.getNetworkState(context)));
            adProfileModel.setNetworkStateDetailed(String.valueOf(NetworkUtil.getNetworkStateDetailed(context)));
            adProfileModel.setNetworkAllDetails(NetworkUtil.getAllNetworkDetails(context));
            adProfileModel.setKbpsOnStart(NetworkUtil.getDownStreamBandwidthInKbps(context));
            adProfileModel.setLoadedFrom(loadedFrom);
            intent.putExtra("AD_DEBUG_BROADCAST_EXTRA", adProfileModel);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
