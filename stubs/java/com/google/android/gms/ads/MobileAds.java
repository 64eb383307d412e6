/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 22.1.0), which no registry here
 * serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import stubs.ads.AdStubConfig;

public final class MobileAds {
    private static final InitializationStatus READY = new InitializationStatus() {
        @Override
        public String toString() {
            return "{com.google.android.gms.ads.MobileAds: READY}";
        }
    };

    private MobileAds() {
    }

    /** The stand-in needs no setup: the listener hears READY on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            AdStubConfig.post(() -> listener.onInitializationComplete(READY));
        }
    }
}
