/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 22.1.0), which no registry here
 * serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;

import stubs.ads.AdStubConfig;

/**
 * load answers on the main looper: an empty ad unit id fails with ERROR_CODE_INVALID_REQUEST, a
 * no-fill unit (AdStubConfig) with ERROR_CODE_NO_FILL, otherwise the callback receives an ad.
 * show puts a full-screen blue "Ad" placeholder over the activity and reports
 * onAdShowedFullScreenContent; its close control removes it and reports
 * onAdDismissedFullScreenContent. An ad is shown once.
 */
public final class InterstitialAd {
    private final Context context;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd(Context context) {
        this.context = context;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        AdStubConfig.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(error(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: the ad unit ID is empty."));
            } else if (AdStubConfig.isNoFill(adUnitId)) {
                loadCallback.onAdFailedToLoad(error(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(context));
            }
        });
    }

    private static LoadAdError error(int code, String message) {
        return new LoadAdError(code, message, "com.google.android.gms.ads", null,
                new ResponseInfo(null, Collections.<AdapterResponseInfo>emptyList()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        AdStubConfig.showFullScreen(activity != null ? activity : context, "Ad", Color.rgb(66, 133, 244),
                () -> {
                    if (fullScreenContentCallback != null) {
                        fullScreenContentCallback.onAdShowedFullScreenContent();
                    }
                },
                () -> {
                    if (fullScreenContentCallback != null) {
                        fullScreenContentCallback.onAdDismissedFullScreenContent();
                    }
                });
    }
}
