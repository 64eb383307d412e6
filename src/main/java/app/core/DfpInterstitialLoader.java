/*
 * Loads a Google Mobile Ads interstitial for an AdProfileModel, shows it on demand and reports
 * each stage. initialize builds a request with targeting extras and keywords and calls
 * InterstitialAd.load. The load callback either stores the ad, sets isLoaded and notifies
 * adSettings, statusListener and the event broadcasts, or reports the error to them. isReady then
 * shows the stored ad on the context, which must be an Activity, and once the ad is on screen a
 * timer sends an impression event after 1100 ms unless dismissal or onRelease cancels it.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class DfpInterstitialLoader extends BaseAdProvider {

    static final String TAG = "CTb";
    /**
     * Set only by the load callback and cleared by load(); isReady needs it non-null and isLoaded
     * true to show anything.
     */
    InterstitialAd interstitialAd;
    CountDownTimer impressionTimer;
    /**
     * Reset by each initialize and set true only on a successful load, after the content callback
     * is attached.
     */
    boolean isLoaded = false;

    public DfpInterstitialLoader(Context context, AdProfileModel adProfile, AdCallback adCallback) {
        super(context);
        this.context = context;
        this.adProfile = adProfile;
        this.adSettings = adCallback;
    }

    /**
     * Turns the targeting map into network extras for the AdMob adapter, URL-encoding each value
     * as UTF-8, so "a b" is stored as "a+b"; keys are put as given.
     */
    private Bundle buildTargetingBundle() {
        CalldoradoApplication.getInstance(context).getConfigs().getClientConfig();
        Bundle bundle = new Bundle();
        Iterator<String> keys;
        Hashtable<String, String> tempTargetingTable = buildTargetingMap();

        for (keys = tempTargetingTable.keySet().iterator(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                String targetingValue = URLEncoder.encode(tempTargetingTable.get(key), "UTF-8");
                bundle.putString(key, targetingValue);
                Logger.logDebug(TAG, "Tageting info: " + key + "=" + targetingValue);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    /**
     * Example: [k1, v1, k2, v2, k3] gives k1=v1 and k2=v2; for the trailing k3 the second next()
     * throws NoSuchElementException, which the catch absorbs, so k3 is dropped. Hashtable refuses
     * null keys and values, so such a pair is skipped the same way, and a repeated key keeps its
     * last value. A null resultHandler or list gives an empty map.
     */
    private Hashtable<String, String> buildTargetingMap() {
        // Create hashtable
        Hashtable<String, String> tempTargetingTable = new Hashtable<>();

        // Consecutive entries of the targeting list form key/value pairs
        List targetingArray = resultHandler != null ? resultHandler.buildTargetingParams() : null;
        if (targetingArray != null) {
            for (Iterator<String> iter = targetingArray.iterator(); iter.hasNext(); ) {
                try {
                    tempTargetingTable.put(iter.next(), iter.next());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Return built targeting hashtable
        return tempTargetingTable;
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
        // Clearing isLoaded first keeps isReady false until this request's load succeeds.
        isLoaded = false;

        if (adProfile != null) {
            // With test units on, the profile's own ad unit is overwritten with the fixed test
            // unit, so later users of this profile see it too.
            if (adProfile.isUseTestAdunit(context)) {
                adProfile.setAdunitId("ca-app-pub-3940256099942544/1033173712");
            } else {
                adProfile.setAdunitId(adProfile.getAdunitId());
            }
            Logger.logDebug(TAG, "adProfileModel.getAdunitID() = " + adProfile.getAdunitId());
        }

        Bundle bundle = buildTargetingBundle();
        AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();


        TargetingHelper.getLastLocation(context);
        final String allInOneText;

        // The keyword text is split on commas with no trimming, so "news, sport" adds "news" and "
        // sport".
        if (!TextUtils.isEmpty(allInOneText = TargetingHelper.getAllInOneText(context))) {
            for (String keyword : allInOneText.split(",")) {
                adRequestBuilder.addKeyword(keyword);
            }
        }

        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        final AdManagerAdRequest adRequest = adRequestBuilder.build();


        // Without a profile or ad unit nothing is requested and no callback, counter or event
        // follows. InterstitialAd.load returns at once, so the requested event and the request
        // counter below are recorded whatever the load's outcome.
        if (adProfile != null && adProfile.getAdunitId() != null) {
            Logger.logDebug(TAG, "loading DFP interstitial");
            InterstitialAd.load(context, adProfile.getAdunitId(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    DfpInterstitialLoader.this.interstitialAd = interstitialAd;

                    // The content callback is attached before isLoaded is set, so any ad isReady
                    // can show already reports its display and dismissal.
                    DfpInterstitialLoader.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Cancelling the timer here means an ad closed within 1100 ms of
                            // showing sends no impression event.
                            if (impressionTimer != null) {
                                impressionTimer.cancel();
                            }
                            if (statusListener != null) {
                                statusListener.onFailure();
                            }
                            broadcastAdEvent(context,
                                    "ad_interstitial_closed",
                                    "dfp",
                                    adProfile == null ? "" : adProfile.getAdunitId(),
                                    adProfile.getZone());

                            super.onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            broadcastAdEvent(context,
                                    "ad_interstitial_displayed",
                                    "dfp",
                                    adProfile == null ? "" : adProfile.getAdunitId(),
                                    adProfile.getZone());

                            // The timer starts at show. The impression event fires 1100 ms later
                            // unless the ad is dismissed or onRelease runs first.
                            startImpressionTimer();

                            super.onAdShowedFullScreenContent();
                        }
                    });

                    isLoaded = true;

                    configs.getDebugConfig().setTotalInterstitialSuccess(configs.getDebugConfig().getTotalInterstitialSuccess() + 1);

                    Logger.logInfo(TAG, "Interstitial ready");

                    if (adSettings != null) {
                        // adSettings receives no data on success, only the signal.
                        adSettings.onSuccess(null);
                    }
                    if (statusListener != null) {
                        statusListener.onSuccess();
                    }
                    broadcastAdEvent(context,
                            "ad_interstitial_loaded",
                            "dfp",
                            adProfile == null ? "" : adProfile.getAdunitId(),
                            adProfile.getZone());

                    super.onAdLoaded(interstitialAd);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    configs.getDebugConfig().setTotalInterstitialFailed(configs.getDebugConfig().getTotalInterstitialFailed() + 1);
                    Logger.logError(TAG, "An errorcode : " + adError.getMessage());
                    if (adSettings != null) {
                        adSettings.onFailure(adError.getMessage());
                    }

                    if (statusListener != null) {
                        statusListener.onError(adError.getCode());
                    }

                    // A failed load also clears the interstitial success flag in the shared ad
                    // config.
                    configs.getAdConfig().setInterstitialLoadSuccess(false);

                    broadcastAdEvent(context,
                            "ad_interstitial_failed",
                            "dfp",
                            adProfile == null ? "" : adProfile.getAdunitId(),
                            adProfile.getZone());
                    super.onAdFailedToLoad(adError);
                }
            });
            StatsReceiver.broadCastAdCallbackEventProvider(context, adProfile, "ad_interstitial_requested",
                    "dfp",
                    adProfile == null ? "" : adProfile.getAdunitId(),
                    adProfile.getZone());
            configs.getDebugConfig().setTotalInterstitialDfpRequests(configs.getDebugConfig().getTotalInterstitialDfpRequests() + 1);
        }
    }

    @Override
    public boolean hasAd() {
        return false;
    }

    @Override
    public boolean isReady() {
        // Showing is a side effect of this check: true means show was called on the loaded ad and
        // the shown counter was raised. The cast needs the stored context to be an Activity.
        if (interstitialAd != null) {
            Logger.logDebug(TAG, "Trying to display interstitial");
            if (isLoaded) {
                Logger.logDebug(TAG, "Displaying loaded interstitial");

                configs.getDebugConfig().setTotalInterstitialsShown(configs.getDebugConfig().getTotalInterstitialsShown() + 1);

                interstitialAd.show((Activity) context);

                return true;
            } else {
                Logger.logWarning(TAG, "Interstitial not loaded");
            }
        } else {
            Logger.logWarning(TAG, "Can't display interstitial because it is null");
        }
        return false;
    }

    @Override
    public void load() {
        // Drops the stored ad, so isReady returns false until initialize loads another; isLoaded
        // is left as it is.
        interstitialAd = null;
        System.gc();
    }

    @Override
    public void onRelease() {
        // Stops a pending impression event when the loader is released while the ad is still on
        // screen.
        if (impressionTimer != null) {
            impressionTimer.cancel();
        }
    }

    public void startImpressionTimer() {
        // Counts down 1100 ms in 100 ms ticks that do nothing; only onFinish acts. Each call
        // replaces the timer reference, so cancel reaches only the latest timer.
        impressionTimer = new CountDownTimer(1100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                broadcastAdEvent(context,
                        "ad_interstitial_impression",
                        "dfp",
                        adProfile == null ? "" : adProfile.getAdunitId(),
                        adProfile.getZone());
            }
        };
        impressionTimer.start();
    }
}
