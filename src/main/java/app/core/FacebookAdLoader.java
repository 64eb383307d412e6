/*
 * Loads a Facebook native ad for one ad profile and reports each stage to the inherited ad
 * listener, to ad stats and to event hooks. onAdShown must run first: it creates the NativeAd,
 * using a random test placement when the profile uses test units, and builds the load
 * configuration that loadAd later passes to it; without it, loadAd only counts the request. The
 * SDK then calls back onAdLoaded, which wraps the ad in the view that getAdView returns, or
 * onError. The hasResponse and errorReported flags stop the listener from hearing of more than one
 * failure per load, and clickReported limits click events to one per impression.
 */
package app.core;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.ProviderAdLoader;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.AdStats;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.ad.providers.facebook.FacebookCdoNativeAd;
import com.calldorado.util.IntentUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class FacebookAdLoader extends ProviderAdLoader implements NativeAdListener {

    private final String tag = FacebookAdLoader.class.getSimpleName();
    private NativeAd nativeAd;
    /**
     * Held by onAdShown, loadAd and getAdView, so building the ad and requesting it do not
     * interleave across threads.
     */
    private final Object lock = new Object();
    private RelativeLayout adView;
    /**
     * Set by the first failure reported to the listener and cleared again in onAdShown, so the
     * next load can report its own failure.
     */
    private boolean errorReported = false;
    /**
     * Set after a click is reported; onLoggingImpression clears it, so each impression reports at
     * most one click.
     */
    private boolean clickReported = false;
    /**
     * Set when loadAd starts a request; the callbacks subtract it from the current time to record
     * load or error time.
     */
    private long requestStartTime;
  
    private NativeAdBase.NativeLoadAdConfig loadConfig;

    public FacebookAdLoader(Context context, AdProfileModel adProfile)  {
        super(context, adProfile);
  
        this.providerName = "facebook";
      
    }

  private void sendFacebookClickEvent() {
      super.sendClickEvent(context, "Facebook");
  }

  // Random Facebook test ad type, used as the placement prefix when test ad units are enabled
  private String pickPlacementType(){

        final String[] placements =  new String[]{ "IMG_16_9_APP_INSTALL", "IMG_16_9_LINK",
                "VID_HD_16_9_46S_APP_INSTALL", "VID_HD_16_9_46S_LINK",
                "VID_HD_16_9_15S_APP_INSTALL", "VID_HD_16_9_15S_LINK",
                "VID_HD_9_16_39S_APP_INSTALL", "VID_HD_9_16_39S_LINK",
                "CAROUSEL_IMG_SQUARE_APP_INSTALL", "CAROUSEL_IMG_SQUARE_LINK",
        };

        // nextInt(10) returns 0 to 9, which matches the ten entries, so every type can be chosen.
        return placements[new Random().nextInt(10)];
  }

    @Override
    public void onAdShown() {
      
        AppLog.logDebug(tag, "size = " + adProfile.getAdsize());
        errorReported = false;
      
        String placementId = adProfile.getAdunitId();
        boolean testing = adProfile.isUseTestAdunit(context);

      if (testing) {
        // In test mode the configured ad unit id is replaced entirely, for example by
        // "IMG_16_9_LINK" followed by the fixed suffix.
        placementId = pickPlacementType().concat("#YOUR_PLACEMENT_ID");
      }

      synchronized (lock) {
            // The listener is this loader, so the callbacks below belong to the NativeAd created
            // here; calling onAdShown again replaces both the ad and its configuration.
            nativeAd = new NativeAd(context, placementId);
          
          loadConfig = nativeAd.buildLoadAdConfig()
                  .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                  .withAdListener(this)
                  .build();
      }
    }

    public void onMediaDownloaded(Ad ad) {
        if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
            sendCustomReport(new AdInfo(providerName, "ad_on_media_downloaded", null, null,
                    adProfile.getAdunitId(), hashCode()));
        }
    }


  @Override
  public void onError(Ad ad, AdError adError) {

      // This runs before any check, so every error counts toward the average error time, including
      // the forced no-fill from loadAd.
      long loadTime = System.currentTimeMillis() - requestStartTime;
      AdStats.updateAverageErrorTime(context, AdStats.AdProvider.FACEBOOK , loadTime);

    String errorMessage = adError.getErrorMessage();

    EventLogger.broadcastWaterfallFacebookLog(context, "FacebookLoader", "onError()", "ad error=" +
            adError.getErrorMessage());

    // A no-fill error is only recorded. Any other code also sends a waterfall event and, unless
    // the profile was loaded from the card list, a Firebase event with the crashlytics broadcast
    // type.
    if (AdError.NO_FILL.getErrorCode() == adError.getErrorCode()) {
      addProviderError(ProviderError.ERROR_NO_FILL);
    } else {
      addProviderError(ProviderError.ERROR_GENERIC);

      sendWaterfallEvent(context, adProfile, "waterfall_nofill_error", adProfile.getZone());

      List<AdResultSet.LoadedFrom> CARDS_FORMATS = Arrays.asList(
              AdResultSet.LoadedFrom.CARD_LIST
      );

      if (!CARDS_FORMATS.contains(adProfile.getLoadedFrom())) {
        IntentUtil.sendFirebaseEventIfPossible(context,
                "waterfall_nofill_error",
                IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics,
                adProfile == null ? "" : adProfile.getAdunitId());
      }

    }

    if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
      sendCustomReport(new AdInfo(providerName, "ad_failed", adError.getErrorCode(),
              adError.getErrorMessage(), adProfile.getAdunitId(), hashCode()));
    }

    AppLog.logError(tag, "onAdFailed errorMessage = " + errorMessage
        + ", errorCode = " + adError.getErrorCode());

    if (ad != null) {
      AppLog.logError(tag, "onFailedToReceiveAd ad getPlacementId = " + ad.getPlacementId());
    }

    // Only the first failure for a load reaches the listener. Later errors still log and send
    // custom reports but stop here. A null message is passed on as an empty string.
    if (!hasResponse && !errorReported) {

      hasResponse = true;
        errorReported = true;

      sendAdCallbackEvent(context, adProfile, "ad_failed", "facebook",
              adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

      if(errorMessage != null){
        try
        {
          adListener.onAdFailed(errorMessage);
        }catch (Exception e){

        }
      }else{
        adListener.onAdFailed("");
      }


    }
  }

  @Override
  public boolean isLoaded() {
    // False before onAdShown has created the ad and after the SDK marks the ad invalidated.
    return nativeAd != null && !nativeAd.isAdInvalidated();
  }


  @Override
  public void onAdLoaded(Ad ad) {

      long loadTime = System.currentTimeMillis() - requestStartTime;
      AdStats.recordLoadTime(context, AdStats.AdProvider.FACEBOOK, loadTime);

      EventLogger
          .broadcastWaterfallFacebookLog(context, "FacebookLoader", "onAdLoaded()", "ad succes");
    AppLog.logInfo(tag, "onAdLoaded  " + Thread.currentThread());


    // The loaded event is sent before the identity check, so it also fires for an ad that is then
    // ignored.
    sendAdCallbackEvent(this.context, adProfile, "ad_loaded", "facebook",
            adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

    // A callback for any ad other than the current nativeAd is dropped without telling the
    // listener; this covers an ad replaced by a later onAdShown.
    if (ad != nativeAd) {
      AppLog.logError(tag, "Ad not macthing request");
      return;
    }

    if (ad != null) {
      AppLog.logInfo(tag, "ad=" + ad.toString() + ", native ad=" + nativeAd.toString());
    }

    try {
      FacebookCdoNativeAd nAd;
      // Any adsize other than "IMAGE" uses the media view, and the profile's adsize is then
      // rewritten to "VIDEO".
      if ("IMAGE".equals(adProfile.getAdsize())) {
        AppLog.logDebug(tag, "IMAGE");
        nAd = new FacebookCdoNativeAd(context, FacebookCdoNativeAd.FACEBOOK_CONTENT_AS_IMAGEVIEW);
      } else {
        AppLog.logDebug(tag, "VIDEO");
        nAd = new FacebookCdoNativeAd(context, FacebookCdoNativeAd.FACEBOOK_CONTENT_AS_MEDIAVIEW);
      }
      
      nAd.setClickZone(CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getFbClickZone());
      nAd.initViews(CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getFanNumber());
      nAd.populateAd(nativeAd);

      // The wrapper is itself the RelativeLayout that getAdView returns.
      adView = (nAd);
      AppLog.logInfo(tag, "adHeight from face  " + adView.getHeight());
      
      adProfile.setWidth(nAd.getMyWidth());
      // The profile's height is fixed at 250 whatever the ad holds; the width comes from the
      // populated wrapper.
      adProfile.setHeight(250);
      
      if (!"IMAGE".equals(adProfile.getAdsize())) {
        adProfile.setAdsize("VIDEO");
      }
      // hasResponse is set before onAdSuccess, so a later onError for this load does not also
      // report a failure to the listener.
      hasResponse = true;
      adListener.onAdSuccess();

    } catch (Exception e) {
      e.printStackTrace();
      AppLog.logInfo(tag, "onAdFailed " + e.getMessage());

      // A failure while building the view is reported like an SDK error, at most once, and the
      // method returns before the success custom report is sent.
      if (!hasResponse && !errorReported) {
          hasResponse = true;
          errorReported = true;

          sendAdCallbackEvent(this.context, adProfile, "ad_failed", "facebook",
                  adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

          try {
              adListener.onAdFailed("Exception " + e.getMessage());
          }catch (Exception error) {

          }
      }

      
      if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
        sendCustomReport(new AdInfo(providerName, "ad_failed", null, null,
                adProfile.getAdunitId(), hashCode()));
      }
      return;
    }


    if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
      sendCustomReport(new AdInfo(providerName, "ad_success", null, null,
              adProfile.getAdunitId(), hashCode()));
    }
  }

  @Override
  public void onAdClicked(Ad ad) {
      
      // The counter and notifyDone run on every click. The click events below go out only for the
      // first click since the last impression, while the custom report is sent each time.
      AdStats.incrementAdCounter(CalldoradoApplication.getInstance(context));

    notifyDone();

    if (!clickReported) {
      AppLog.logInfo(tag, "onAdClicked");

      EventLogger
          .broadcastWaterfallFacebookLog(context, "FacebookLoader", "onAdClickedEvent()",
              "clicked on ad");
      
      sendAdClickEvent(context,
              adProfile,
              "facebook",
              adProfile == null ? "" : adProfile.getAdunitId(),
              adProfile.getZone());

      sendFacebookClickEvent();
    }
    clickReported = true;
    if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
      sendCustomReport(new AdInfo(providerName, "ad_click", null, null,
              adProfile.getAdunitId(), hashCode()));
    }
  }


  @Override
  public void onLoggingImpression(Ad ad) {
      
    AppLog.logInfo(tag, "onAdImpression");

    sendAdCallbackEvent(this.context, adProfile, "ad_impression", "facebook",
            adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

    // Reopens click reporting, so the first click on this impression is sent.
    clickReported = false;

    if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
      sendCustomReport(new AdInfo(providerName, "ad_impression", null, null,
              adProfile.getAdunitId(), hashCode()));
    }
  }

    @Override
    public void loadAd(Context context) {
        synchronized (lock) {
            // A profile that is set not to fill fails at once through onError with a synthetic
            // error code and never contacts the SDK.
            if (!adProfile.isFill()) {
                onError(null, new AdError(9001, "Forced no fill"));
                return;
            }
            requestStartTime = System.currentTimeMillis();
          AdStats.incrementRequestCount(context, AdStats.AdProvider.FACEBOOK);
            // If onAdShown has not created a NativeAd, the request is counted but nothing loads
            // and no callback follows.
            if (nativeAd != null) {

                EventLogger.broadcastWaterfallFacebookLog(context, "FacebookLoader", "requestAd()",
                        "start request");
                try {


                    if(CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
                        sendCustomReport(new AdInfo(providerName, "ad_requested", null, null,
                        adProfile.getAdunitId(), hashCode()));
                    }
                    // Results arrive later through onAdLoaded or onError.
                    nativeAd.loadAd(loadConfig);

                } catch (SecurityException e) {
                    e.printStackTrace();
                    AppLog.logDebug(tag, "onAdFailed " + e.getMessage());
                    // A SecurityException is reported only if no response has been delivered yet,
                    // and it sets hasResponse. Other exceptions instead check for a non-null
                    // listener and for errorReported.
                    if (!hasResponse) {
                        hasResponse = true;

                        sendAdCallbackEvent(context, adProfile, "ad_failed", "facebook",
                                adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

                        adListener.onAdFailed(e.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.logDebug(tag, "onAdFailed " + e.getMessage());
                    if (adListener != null && !errorReported) {

                        sendAdCallbackEvent(context, adProfile, "ad_failed", "facebook",
                                adProfile == null ? "" : adProfile.getAdunitId(), adProfile.getZone());

                        adListener.onAdFailed(e.getMessage());
                        errorReported = true;
                    }

                }
            }
        }
    }

    @Override
    public ViewGroup getAdView() {
        // Returns null until onAdLoaded has built the wrapper for the current ad.
        synchronized (lock) {
            return adView;
        }
    }


}
