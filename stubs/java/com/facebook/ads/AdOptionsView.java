/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.12.0), which no
 * registry here serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** The AdChoices control of a native ad; the stand-in's is an empty view. */
public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
