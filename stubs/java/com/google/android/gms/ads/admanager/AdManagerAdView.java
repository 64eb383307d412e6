/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 22.1.0), which no registry here
 * serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/** An Ad Manager banner; the first of its ad sizes sizes the placeholder (see BaseAdView). */
public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        setSizes(adSizes);
    }

    public void loadAd(AdManagerAdRequest adManagerAdRequest) {
        super.loadAd(adManagerAdRequest);
    }
}
