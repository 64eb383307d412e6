/*
 * Loads an ad through a request the subclass builds and sends, and relays each ad lifecycle
 * callback from one lazily created AdListener to local broadcasts, ad callback and click events,
 * stats counters and, when custom ad reporting is on in the app's ad config, custom reports.
 * loadAd either timestamps, counts and starts a real request, or, when the profile has no fill,
 * drives the failure callback directly. The adFailed and adClosed flags are shared by the
 * callbacks: the first limits failure notification to once per loader, the second mutes open,
 * close and click events after a close until the next impression. onAdLoaded reports success only
 * once setAdView has supplied a view, and onAdShown asks the subclass to prepare its next request.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.ProviderAdLoader;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.util.IntentUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.Arrays;

/**
 * Base for DFP loaders. Subclasses send the request in startDfpRequest and attach getDfpAdListener;
 * this class turns each callback into broadcasts, stats and reports.
 */
public abstract class AbstractDfpLoader extends ProviderAdLoader {
    private final static String TAG2 = "_MS";
    /**
     * Set on the first failure callback; after that, later failures still log, count and broadcast
     * but no longer call adListener.onAdFailed or send the ad_failed callback event. It is
     * protected, so subclasses can read or reset it.
     */
    protected boolean adFailed = false;
    /**
     * Set by onAdClosed and cleared by onAdImpression; while set, the open, close and click
     * callbacks skip their logs, broadcasts and callback events, though custom reports still go
     * out.
     */
    private boolean adClosed = false;
    /**
     * Created once by getDfpAdListener and reused for every request this loader makes.
     */
    private AdListener dfpAdListener;
    protected String adPlacement;
    /**
     * Guards loadAd, getAdView and onAdShown; the listener callbacks run without it.
     */
    private final Object lock = new Object();
    private ViewGroup adView;
    /**
     * Called under the lock from onAdShown, so the subclass can build its next request after an ad
     * has been shown.
     */
    public abstract void prepareRequest();
    /**
     * Must send the request and attach the listener from getDfpAdListener, because the callbacks
     * below are what turn the result into events.
     */
    public abstract void startDfpRequest(Context context);
    /**
     * Start of the current request in epoch milliseconds; the load and failure callbacks subtract
     * it to get a duration.
     */
    private long loadStartTime;

    /**
     * Broadcasts the event name under the action com.sdk.event.ad; setPackage limits delivery to
     * receivers in this app's own package.
     */
    private void sendAdEvent(String adEvent) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.sdk.event.ad");
        intent.putExtra("adEvent", adEvent);
        context.sendBroadcast(intent);
    }


    /**
     * providerName is set to the placement, so custom reports are tagged with the placement
     * string.
     */
    public AbstractDfpLoader(Context context, AdProfileModel adProfileModel, String adPlacement) {

        super(context, adProfileModel);
        this.adPlacement = adPlacement;
        this.providerName = adPlacement;
    }


    @Override
    public void loadAd(Context context) {
        // With no fill, no request is sent. The failure callback runs with code 99 so callers see
        // the same path as a real failure; getDfpAdListener creates the listener if needed.
        synchronized (lock) {
                if (adProfile.isFill()) {
                    loadStartTime = System.currentTimeMillis();
                    // Counted only when a real request goes out; the forced no-fill path below
                    // neither counts nor stamps a start time.
                    com.calldorado.ad.AdStats.incrementRequestCount(context, com.calldorado.ad.AdStats.AdProvider.DFP);
                    startDfpRequest(context);
                } else {
                    if (getDfpAdListener() != null) {
                        // 99 is the code used for a forced no-fill
                        final LoadAdError adError = new LoadAdError(99, "ERROR_CODE_FORCED_NO_FILL", "ERROR_CODE_FORCED_NO_FILL", null, null);
                        dfpAdListener.onAdFailedToLoad(adError);
                    }
                }

        }
    }

    @Override
    public ViewGroup getAdView() {
        synchronized (lock) {
            return adView;
        }
    }

    /**
     * Runs prepareRequest under the same lock as loadAd, so preparing the next request cannot
     * overlap with starting one.
     */
    @Override
    public void onAdShown() {
        synchronized (lock) {
            prepareRequest();
        }

    }

    /**
     * Builds the listener on the first call and returns the same instance afterwards; the
     * check-and-create is not synchronized itself, and loadAd calls it while holding the lock.
     */
    protected AdListener getDfpAdListener() {
        if (dfpAdListener == null) {
            dfpAdListener = new AdListener() {

                @Override
                public void onAdLoaded() {
                    // Elapsed time since loadAd stamped the start; for example, stamped at 1000
                    // and loaded at 1850 records 850 ms.
                    long loadTime = System.currentTimeMillis() - loadStartTime;
                    com.calldorado.ad.AdStats.recordLoadTime(context, com.calldorado.ad.AdStats.AdProvider.DFP, loadTime);
                    EventLogger.broadcastWaterfallDfpLog(context, "DFPLoader", "onAdLoaded()", "Ad succes");
                    AppLog.logInfo(TAG2, "onAdLoaded  " + Thread.currentThread());

                    sendAdCallbackEvent(context, adProfile, "ad_loaded", adPlacement, adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

                    // Success reaches adListener only when a view has been set through setAdView,
                    // and hasResponse is set with it; the broadcast and report below are sent
                    // either way.
                    if (getAdView() != null) {
                        hasResponse = true;
                        adListener.onAdSuccess();
                    }
                    sendAdEvent("onAdLoaded");
                    // The custom report depends on the app's ad config flag and is tagged with the
                    // value of super.hashCode().
                    if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
                        AdInfo adInfo = new AdInfo(providerName, "ad_success", null, null, adProfile.getAdunitId(), super.hashCode());
                        sendCustomReport(adInfo);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    long loadTime = System.currentTimeMillis() - loadStartTime;
                    com.calldorado.ad.AdStats.updateAverageErrorTime(context, com.calldorado.ad.AdStats.AdProvider.DFP, loadTime);
                    String errorCode;
                    // Maps the ads SDK's numeric codes to names: 0 internal, 1 invalid request, 2
                    // network, 3 no fill, and 99 the forced no-fill that loadAd raises itself; any
                    // other code gets the generic label. For example, code 2 gives
                    // ERROR_CODE_NETWORK_ERROR.
                    switch (loadAdError.getCode()) {
                        case 0:
                            errorCode = "ERROR_CODE_INTERNAL_ERROR";
                            break;
                        case 1:
                            errorCode = "ERROR_CODE_INVALID_REQUEST";
                            break;
                        case 2:
                            errorCode = "ERROR_CODE_NETWORK_ERROR";
                            break;
                        case 3:
                            errorCode = "ERROR_CODE_NO_FILL";
                            break;
                        case 99:
                            errorCode = "ERROR_CODE_FORCED_NO_FILL";
                            break;
                        default:
                            errorCode = "DFP Error";
                            break;
                    }
                    // Only a real no-fill (code 3) is recorded as ERROR_NO_FILL. The forced
                    // no-fill (99) and every other code take the generic branch, which also sends
                    // a waterfall_nofill_error event and, unless the ad was loaded from a card
                    // list, a crashlytics-type broadcast through IntentUtil.
                    if ("ERROR_CODE_NO_FILL".equals(errorCode)) {
                        addProviderError(ProviderError.ERROR_NO_FILL);
                    } else {
                        addProviderError(ProviderError.ERROR_GENERIC);
                        sendWaterfallEvent(context, adProfile, "waterfall_nofill_error", adProfile.getZone());
                        if (!Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(adProfile.getLoadedFrom())) {
                            IntentUtil.sendFirebaseEventIfPossible(context, "waterfall_nofill_error", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, adProfile == null ? "" : adProfile.getAdunitId());
                        }

                    }
                    EventLogger.broadcastWaterfallDfpLog(context, "DFPLoader", "onAdFailedToLoad()", "Ad errorcode=" + errorCode);
                    AppLog.logError(TAG2, "onAdFailed errorCode = " + errorCode);
                    // Only the first failure per loader notifies adListener and sends the
                    // ad_failed callback event; this class never clears the flag.
                    if (!adFailed) {
                        sendAdCallbackEvent(context, adProfile, "ad_failed", adPlacement, adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
                        adListener.onAdFailed(errorCode);
                        adFailed = true;
                    }

                    // Joins the message and the mapped name with '#'; the forced path gives
                    // onAdFailedToLoad#ERROR_CODE_FORCED_NO_FILL#ERROR_CODE_FORCED_NO_FILL.
                    sendAdEvent("onAdFailedToLoad#" + loadAdError.getMessage() + "#" + errorCode);
                    if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
                        // Unlike the other custom reports, this one carries the raw SDK code and
                        // message.
                        AdInfo adInfo = new AdInfo(providerName,
                                "ad_failed",
                                loadAdError.getCode(),
                                loadAdError.getMessage()
                                , adProfile.getAdunitId()
                                , super.hashCode());
                        sendCustomReport(adInfo);
                    }

                }

                // The open is logged and broadcast only when no close has been seen since the last
                // impression; the custom report is sent regardless.
                public void onAdOpened() {
                    if (!adClosed) {
                        EventLogger.broadcastWaterfallDfpLog(context, "DFPLoader", "onAdOpened()", "clicked on ad");
                        AppLog.logDebug(TAG2, "onAdOpened  " + Thread.currentThread());
                        sendAdEvent("onAdOpened");
                    }
                    if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
                        AdInfo adInfo = new AdInfo(providerName, "ad_opened", null, null, adProfile.getAdunitId(), super.hashCode());
                        sendCustomReport(adInfo);
                    }
                }

                @Override
                public void onAdClosed() {
                    if (!adClosed) {
                        AppLog.logDebug(TAG2, "onAdClosed  " + Thread.currentThread());
                        sendAdCallbackEvent(context, adProfile, "ad_closed", adPlacement,  adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
                        sendAdEvent("onAdClosed");
                    }
                    // Set after the first close, so repeated closes do not resend the callback
                    // event; onAdImpression clears it.
                    adClosed = true;
                    if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
                        AdInfo adInfo = new AdInfo(providerName, "ad_closed", null, null, adProfile.getAdunitId(), super.hashCode());
                        sendCustomReport(adInfo);
                    }
                }

                @Override
                public void onAdClicked() {
                    // The ad counter and notifyDone run on every click, even after a close; only
                    // the logs and click events depend on adClosed.
                    com.calldorado.ad.AdStats.incrementAdCounter(CalldoradoApplication.getInstance(context));
                    notifyDone();

                    if (!adClosed) {
                        AppLog.logDebug(TAG2, "onAdClicked  " + Thread.currentThread());
                        sendAdClickEvent(context, adProfile,  adPlacement, adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
                        sendClickEvent(context, "DFP");
                        sendAdEvent("onAdClicked");
                    }
                    if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
                        AdInfo adInfo = new AdInfo(providerName, "ad_click", null, null, adProfile.getAdunitId(), super.hashCode());
                        sendCustomReport(adInfo);
                    }
                }

                @Override
                public void onAdImpression() {
                    AppLog.logDebug(TAG2, "onAdImpression  " + Thread.currentThread() + adProfile.getLoadedFrom());
                    sendAdEvent("onAdImpression");
                    // The impression callback event is sent only for ads loaded from a card list;
                    // other sources get just the broadcast and the report.
                    if(Arrays.asList(AdResultSet.LoadedFrom.CARD_LIST).contains(adProfile.getLoadedFrom())) {
                        sendAdCallbackEvent(context, adProfile, "ad_impression", adPlacement, adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
                    }
                    // Clearing the flag turns the open, close and click events back on for the
                    // newly displayed ad.
                    adClosed = false;
                    if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
                        AdInfo adInfo = new AdInfo(providerName, "ad_impression", null, null, adProfile.getAdunitId(), super.hashCode());
                        sendCustomReport(adInfo);
                    }
                }

            };
        }
        return dfpAdListener;
    }

    /**
     * Not locked, unlike getAdView; onAdLoaded checks this view to decide whether to report
     * success.
     */
    public void setAdView(ViewGroup adView) {
        this.adView = adView;
    }

}
