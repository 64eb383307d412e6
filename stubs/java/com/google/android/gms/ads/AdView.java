/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 22.1.0), which no registry here
 * serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/** An AdMob banner; see BaseAdView for how the stand-in answers. */
public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
