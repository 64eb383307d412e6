/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk 11.9.0), which no registry here serves; only the
 * members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import stubs.ads.AdStubConfig;

/**
 * loadAd answers on the main looper: a no-fill ad unit (AdStubConfig) gets onNativeAdLoadFailed
 * with MaxError.NO_FILL; otherwise onNativeAdLoaded receives no view (the caller renders) and an
 * ad with native assets. render writes the assets into the view's bound asset views: "Ad" as
 * title, body and advertiser, "Open" on the call to action, a grey placeholder as media and icon;
 * a tap on the title, media or call to action reports onNativeAdClicked.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdStubConfig.post(() -> {
            if (listener == null) {
                return;
            }
            if (AdStubConfig.isNoFill(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
            } else {
                listener.onNativeAdLoaded(null, new MaxAd(adUnitId, null, new MaxNativeAd()));
            }
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (view == null || ad == null || ad.getNativeAd() == null) {
            return false;
        }
        MaxNativeAdViewBinder binder = view.binder;
        setText(view.findAsset(binder.titleTextViewId), "Ad");
        setText(view.findAsset(binder.bodyTextViewId), "Ad");
        setText(view.findAsset(binder.advertiserTextViewId), "Ad");
        setText(view.findAsset(binder.callToActionButtonId), "Open");
        View icon = view.findAsset(binder.iconImageViewId);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(ad.getNativeAd().getMainImage().getDrawable());
        }
        View media = view.findAsset(binder.mediaContentViewGroupId);
        if (media instanceof ViewGroup) {
            ((ViewGroup) media).removeAllViews();
            ((ViewGroup) media).addView(AdStubConfig.placeholder(view.getContext(), "Ad", Color.GRAY),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (int id : new int[]{binder.titleTextViewId, binder.mediaContentViewGroupId, binder.callToActionButtonId}) {
            View clickable = view.findAsset(id);
            if (clickable != null) {
                clickable.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onNativeAdClicked(ad);
                    }
                });
            }
        }
        return true;
    }

    public void destroy(MaxAd ad) {
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
