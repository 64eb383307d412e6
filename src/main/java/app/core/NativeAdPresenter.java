/*
 * Holds a Context and a native ad view for subclasses, which implement view setup and ad filling;
 * adView is never assigned here, so getAdView returns null until a subclass sets it.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class NativeAdPresenter {

    protected Context context;
    protected NativeAdView adView;

    public NativeAdPresenter(Context context) {
        this.context = context;
    }

    protected NativeAdView getAdView() {
        return adView;
    }

    protected abstract void setupViews();

    protected abstract void populateAd(NativeAd nativeAd);


}
