/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.12.0), which no
 * registry here serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

import stubs.ads.AdStubConfig;

/**
 * A native ad (see NativeAdBase for how it loads). registerViewForInteraction puts the placeholder
 * media into the media view, makes the clickable views report onAdClicked, and reports
 * onLoggingImpression once the ad view is on screen.
 */
public class NativeAd extends NativeAdBase {
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        if (mediaView != null) {
            mediaView.showMedia();
        }
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (!isDestroyed() && listener != null) {
                    listener.onAdClicked(this);
                }
            });
        }
        AdStubConfig.whenAttached(view, () -> {
            if (!isDestroyed() && !impressionLogged && listener != null) {
                impressionLogged = true;
                listener.onLoggingImpression(this);
            }
        });
    }
}
