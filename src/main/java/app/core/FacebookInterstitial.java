/*
 * Wraps a Facebook Audience Network interstitial as an ad provider. initialize resolves the ad
 * unit ID from the ad profile, creates the InterstitialAd with a listener and starts the load. The
 * listener's callbacks report to the AdCallback held in adSettings and to statusListener,
 * broadcast stats events, and record success or failure in the ad config. isReady shows the ad
 * once onAdLoaded has set isLoaded, load releases the current ad, and hasAd reads the SDK's
 * invalidated state. initialize must therefore run first for the other methods to have an ad to
 * act on.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Random;

public class FacebookInterstitial extends BaseAdProvider {

    private InterstitialAd interstitialAd;
    /**
     * Set only by onAdLoaded and reset to false right before each loadAd, so a load from an
     * earlier initialize call does not count for the new ad.
     */
    private boolean isLoaded = false;
    /**
     * Test ad type prefixes; in test mode initialize picks one of these 10 at random.
     */
    private final String[] placementIds = {"IMG_16_9_APP_INSTALL", "IMG_16_9_LINK", "VID_HD_16_9_46S_APP_INSTALL",
            "VID_HD_16_9_46S_LINK", "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK", "VID_HD_9_16_39S_APP_INSTALL",
            "VID_HD_9_16_39S_LINK", "CAROUSEL_IMG_SQUARE_APP_INSTALL", "CAROUSEL_IMG_SQUARE_LINK"};
    private static final String logTag = "P5l";

    public FacebookInterstitial(Context context, AdProfileModel adProfile, AdCallback adControllerCallback) {
        super(context);
        this.context = context;
        this.adProfile = adProfile;
        this.adSettings = adControllerCallback;
    }

    @Override
    public void initialize(Context context) {

        String adUnitId = adProfile.getAdunitId();
        if (adUnitId != null) {
            if (adProfile.isUseTestAdunit(context)) {
                // In test mode an empty ad unit ID becomes a placeholder before prefixing, while a
                // null ID skips loading altogether.
                if (TextUtils.isEmpty(adUnitId)) {
                    adUnitId = "YOUR_PLACEMENT_ID";
                }

                // test mode: prefix the id with a random test ad type
                Random random = new Random();
                int randomNumber = random.nextInt(placementIds.length);
                // For example, if nextInt(10) returns 3 and the ID is "abc", the result is
                // "VID_HD_16_9_46S_LINK#abc".
                adUnitId = placementIds[randomNumber] + "#" + adUnitId;
            }
            AppLog.logDebug(logTag, "Facebook AdUnitId = " + adUnitId);
            interstitialAd = new InterstitialAd(context, adUnitId);

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AppLog.logDebug(logTag, "onInterstitialDisplayed");

                    broadcastAdEvent(context, "ad_interstitial_displayed", "facebook", adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    AppLog.logDebug(logTag, "onInterstitialDismissed");
                    if (statusListener != null) {
                        AppLog.logDebug(logTag, "onInterstitialDismissed()   adInterface not null");
                        statusListener.onFailure();
                    }

                    broadcastAdEvent(context, "ad_interstitial_closed", "facebook", adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AppLog.logError(logTag, "onAdFailed errorCode = " + adError.getErrorCode() + ", message: " + adError.getErrorMessage());

                    // A failed load reaches both listeners, the AdCallback with the message and
                    // statusListener with the numeric code, and the ad config records the failure.
                    if (adSettings != null) {
                        adSettings.onFailure(adError.getErrorMessage());
                    }
                    if (statusListener != null) {
                        statusListener.onError(adError.getErrorCode());
                    }

                    broadcastAdEvent(context, "ad_interstitial_failed", "facebook", adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
                    configs.getAdConfig().setInterstitialLoadSuccess(false);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AppLog.logDebug(logTag, "onAdLoaded");
                    isLoaded = true;
                    if (adSettings != null) {
                        // The loaded event is broadcast only when an AdCallback is present; the
                        // config flag is set to true either way.
                        adSettings.onSuccess(null);
                        broadcastAdEvent(context, "ad_interstitial_loaded", "facebook", adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
                        AppLog.logDebug(logTag, "adControllerCallback is something");
                    } else {
                        AppLog.logDebug(logTag, "adControllerCallback is null");
                    }
                    if (statusListener != null) {
                        statusListener.onSuccess();
                        AppLog.logDebug(logTag, "adInterface is something");
                    } else {
                        AppLog.logDebug(logTag, "adInterface is null");
                    }
                    configs.getAdConfig().setInterstitialLoadSuccess(true);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AppLog.logDebug(logTag, "onAdClicked");

                    broadcastAdEvent(context, "ad_interstitial_click", "facebook", adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    AppLog.logDebug(logTag, "onAdImpression");

                    broadcastAdEvent(context, "ad_interstitial_impression", "facebook", adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());
                }
            };

            InterstitialAd.InterstitialLoadAdConfig config =
                    interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build();

            isLoaded = false;
            configs.getAdConfig().setInterstitialLoadSuccess(true);
            // Loading is asynchronous; the outcome arrives only through the listener callbacks
            // above.
            interstitialAd.loadAd(config);
            AppLog.logDebug(logTag, "Requesting facebook interstitial");
            StatsReceiver.broadCastAdCallbackEventProvider(context, adProfile, "ad_interstitial_requested", "facebook", adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

        } else {
            AppLog.logError(logTag, "Adunit ID is null for facebook interstitial. Not starting interstitial load.");
        }
    }

    @Override
    public boolean isReady() {
        // Returns true in every case; the ad is shown only when it exists and has finished
        // loading, otherwise a warning or error is just logged.
        if (interstitialAd != null) {
            if (isLoaded) {
                interstitialAd.show();
                AppLog.logDebug(logTag, "Showing Facebook interstitial");
            } else {
                AppLog.logWarning(logTag, "Facebook interstitial not ready");
            }
        } else {
            AppLog.logError(logTag, "Facebook interstitial ad is null");
        }
        return true;
    }


    @Override
    public void load() {
        // Destroys the current ad and drops the reference, so isReady and hasAd treat it as absent
        // until initialize creates a new one.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public boolean hasAd() {
        // Without an ad this stays true; with one it is the SDK's isAdInvalidated result.
        boolean Ad = true;
        if (interstitialAd != null) {
            Ad = interstitialAd.isAdInvalidated();
        }
        return Ad;
    }
}
