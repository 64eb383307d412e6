/*
 * Builds and requests a Google Ad Manager banner view from an AdProfileModel. prepareRequest must
 * run first: it creates the view, passes it to setAdView, picks the ad unit and size, writes fixed
 * dimensions into the profile and attaches the shared ad listener. startDfpRequest then builds the
 * request and loads it, reporting a thrown error through the failure callback at most once.
 * getAdHeight and getAdWidth give the dimensions for a size name.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class DfpBannerLoader extends AbstractDfpLoader {

    private final String tag;

    private AdManagerAdView bannerView;

    public DfpBannerLoader(Context context, AdProfileModel adProfile) {
        super(context, adProfile, "dfp");
        tag = DfpBannerLoader.class.getSimpleName();
        Logger.logDebug(tag, toString());
    }

    /**
     * Returns 50 for BANNER, 250 for MEDIUM_RECTANGLE and NATIVE_MEDRECT, and -1 for any other
     * name; a null name throws NullPointerException, as a switch on a String does.
     */
    public static int getAdHeight(String sizeName) {
        int adHeight;
        switch (sizeName) {
            case "BANNER":
                adHeight = 50;
                break;
            case "MEDIUM_RECTANGLE":
                adHeight = 250;
                break;

            case "NATIVE_MEDRECT":
                adHeight = 250;
                break;

            default:
                adHeight = -1;
        }
        return adHeight;
    }

    /**
     * Width counterpart of getAdHeight: 320 for BANNER, 300 for the two rectangle names, -1
     * otherwise.
     */
    public static int getAdWidth(String sizeName) {
        int width;
        switch (sizeName) {
            case "BANNER":
                width = 320;
                break;
            case "MEDIUM_RECTANGLE":
                width = 300;
                break;

            case "NATIVE_MEDRECT":
                width = 300;
                break;

            default:
                width = -1;
        }
        return width;
    }

    @Override
    public String toString() {
        return "DFPLoader{" +
                "adSize='" + adProfile.getAdsize() + '\'' +
                ", adUnitId='" + adProfile.getAdunitId() + '\'' +
                '}';
    }

    @Override
    public boolean isLoaded() {
        // True once prepareRequest has created the view, before any ad content has arrived.
        return bannerView != null;
    }

    @Override
    public void prepareRequest() {
        bannerView = new AdManagerAdView(context);

        setAdView(bannerView);

        // With test units on, the fixed test ad unit and a medium rectangle are used whatever size
        // the profile names, while updateSizes below still goes by the profile's size.
        if (adProfile.isUseTestAdunit(context)) {
            bannerView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            bannerView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        } else {
            bannerView.setAdUnitId((adProfile.getAdunitId() != null ? adProfile.getAdunitId() : ""));
            if ("BANNER".equals(adProfile.getAdsize())) {
                bannerView.setAdSizes(AdSize.BANNER);
            } else {
                Logger.logDebug(tag, "adProfileModel.getAdsize() = " + adProfile.getAdsize());
                // Any size other than BANNER is passed as text to DfpAdLoader.parseAdSizes.
                bannerView.setAdSizes(DfpAdLoader.parseAdSizes(adProfile.getAdsize()));
            }
        }

        updateSizes();

        // Clearing adFailed lets the next failure report once again. The listener is attached in a
        // message posted to the main looper, so it is only in place after that message runs.
        adFailed = false;
        new Handler(Looper.getMainLooper()).post(() -> bannerView.setAdListener(getDfpAdListener()));
    }

    public void updateSizes() {
        // Only MEDIUM_RECTANGLE (300 x 250) and BANNER (320 x 50) get dimensions here; any other
        // size, NATIVE_MEDRECT included, is stored as 0 x 0, unlike getAdWidth. A null size throws
        // NullPointerException.
        if (adProfile.getAdsize().equals("MEDIUM_RECTANGLE")) {
            adProfile.setWidth(300);
            adProfile.setHeight(250);
        } else if (adProfile.getAdsize().equals("BANNER")) {
            adProfile.setWidth(320);
            adProfile.setHeight(50);
        } else {
            adProfile.setWidth(0);
            adProfile.setHeight(0);
        }
    }

    @Override
    public void startDfpRequest(Context context) {

        EventLogger.broadcastWaterfallDfpLog(context, "DFPLoader", "requestAd()", "start request");
        Logger.logDebug(tag, "requestAd  " + Thread.currentThread());

        // The result of createAdRequest is cast to the Ad Manager builder outside the try, so any
        // other builder type throws ClassCastException from this method.
        AdManagerAdRequest request = ((AdManagerAdRequest.Builder) DfpAdLoader.createAdRequest(context, adProfile, 0)).build();

        // The custom report and loadAd share this try, so an exception from the report also skips
        // the load.
        try {
            if (CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().isCustomAdReporting()) {
                sendCustomReport(new AdInfo(
                        "dfp",
                        "ad_requested",
                        null,
                        null,
                        adProfile.getAdunitId(),
                        super.hashCode()
                ));
            }

            bannerView.loadAd(request);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug(tag, "adFailed " + e.getMessage());
            // adFailed limits the failure callback to once per request; prepareRequest clears it.
            if (adListener != null && !adFailed) {
                sendAdCallbackEvent(context,
                        adProfile,
                        "ad_failed",
                        "dfp",
                        adProfile == null ? "" : adProfile.getAdunitId(),
                        adProfile.getZone());
                adListener.onAdFailed(e.getMessage());

                adFailed = true;
            }
        }

    }

}
