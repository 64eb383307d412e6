/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk 11.9.0), which no registry here serves; only the
 * members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.applovin.mediation.nativeAds;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** The assets of a native ad: "Ad" texts and a grey main image of 1.91:1. */
public class MaxNativeAd {
    private static final float MEDIA_ASPECT_RATIO = 1.91f;

    private final MaxNativeAdImage mainImage = new MaxNativeAdImage(new ColorDrawable(Color.GRAY));

    public float getMediaContentAspectRatio() {
        return MEDIA_ASPECT_RATIO;
    }

    public MaxNativeAdImage getMainImage() {
        return mainImage;
    }

    public static class MaxNativeAdImage {
        private final Drawable drawable;

        public MaxNativeAdImage(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
