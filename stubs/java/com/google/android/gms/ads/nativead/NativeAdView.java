/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 22.1.0), which no registry here
 * serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import stubs.ads.AdStubConfig;

/**
 * Holds a native ad's asset views. setNativeAd makes the registered asset views report clicks,
 * gives the media view the ad's media, and reports the impression once the view is on screen.
 */
public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View advertiserView;
    private View bodyView;
    private View callToActionView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(View advertiserView) {
        this.advertiserView = advertiserView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setNativeAd(final NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        if (mediaView != null) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }
        for (View asset : new View[]{headlineView, advertiserView, bodyView, callToActionView, mediaView}) {
            if (asset != null) {
                asset.setOnClickListener(v -> {
                    if (this.nativeAd == nativeAd) {
                        nativeAd.recordClick();
                    }
                });
            }
        }
        AdStubConfig.whenAttached(this, () -> {
            if (this.nativeAd == nativeAd) {
                nativeAd.recordImpression();
            }
        });
    }
}
