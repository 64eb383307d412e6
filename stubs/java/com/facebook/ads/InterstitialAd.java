/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.12.0), which no
 * registry here serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;

import stubs.ads.AdStubConfig;

/**
 * loadAd answers on the main looper through the config's listener: a no-fill placement
 * (AdStubConfig) gets onError with AdError.NO_FILL, otherwise onAdLoaded. show, once loaded,
 * puts a full-screen "Ad" placeholder over the activity the ad was made with and reports
 * onInterstitialDisplayed and onLoggingImpression; its close control removes it and reports
 * onInterstitialDismissed. An ad is shown once.
 */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        return !loaded || destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        AdStubConfig.post(() -> {
            if (destroyed) {
                return;
            }
            listener = config.listener;
            if (AdStubConfig.isNoFill(placementId)) {
                if (listener != null) {
                    listener.onError(this, AdError.NO_FILL);
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean show() {
        if (!loaded || shown || destroyed) {
            return false;
        }
        shown = true;
        AdStubConfig.showFullScreen(context, "Ad", Color.rgb(24, 119, 242),
                () -> {
                    if (listener != null) {
                        listener.onInterstitialDisplayed(this);
                        listener.onLoggingImpression(this);
                    }
                },
                () -> {
                    if (listener != null) {
                        listener.onInterstitialDismissed(this);
                    }
                });
        return true;
    }

    public static final class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static final class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
