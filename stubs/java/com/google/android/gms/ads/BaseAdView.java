/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 22.1.0), which no registry here
 * serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.Collections;

import stubs.ads.AdStubConfig;

/**
 * A banner. loadAd answers on the main looper through the listener set at that moment: an empty
 * ad unit id fails with ERROR_CODE_INVALID_REQUEST, a no-fill unit (AdStubConfig) with
 * ERROR_CODE_NO_FILL; otherwise the view shows a blue "Ad" placeholder of the ad size and reports
 * onAdLoaded, then onAdImpression once it is on screen. A tap on the placeholder reports
 * onAdClicked and onAdOpened.
 */
public abstract class BaseAdView extends FrameLayout {
    static final String DOMAIN = "com.google.android.gms.ads";
    private static final int COLOR = Color.rgb(66, 133, 244);

    private String adUnitId;
    private AdListener adListener;
    private AdSize[] adSizes = new AdSize[0];
    private ResponseInfo responseInfo;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /** Kept for the subclass that takes ad sizes (AdManagerAdView.setAdSizes). */
    protected void setSizes(AdSize[] adSizes) {
        this.adSizes = adSizes == null ? new AdSize[0] : adSizes;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public void loadAd(AdRequest adRequest) {
        final String unitId = adUnitId;
        AdStubConfig.post(() -> {
            if (destroyed) {
                return;
            }
            if (unitId == null || unitId.isEmpty()) {
                fail(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit ID is empty.");
            } else if (AdStubConfig.isNoFill(unitId)) {
                fail(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
            } else {
                fill();
            }
        });
    }

    private void fail(int code, String message) {
        responseInfo = new ResponseInfo(null, Collections.<AdapterResponseInfo>emptyList());
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(code, message, DOMAIN, null, responseInfo));
        }
    }

    private void fill() {
        removeAllViews();
        AdSize size = adSizes.length > 0 ? adSizes[0] : null;
        int width = size == null || size.getWidth() == AdSize.FULL_WIDTH
                ? ViewGroup.LayoutParams.MATCH_PARENT : AdStubConfig.dpToPx(getContext(), size.getWidth());
        int height = size == null ? ViewGroup.LayoutParams.MATCH_PARENT
                : AdStubConfig.dpToPx(getContext(), size.getHeight() == AdSize.AUTO_HEIGHT ? 50 : size.getHeight());
        android.view.View placeholder = AdStubConfig.placeholder(getContext(), "Ad", COLOR);
        placeholder.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked();
                adListener.onAdOpened();
            }
        });
        addView(placeholder, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        responseInfo = new ResponseInfo(AdMobAdapter.class.getName(), Collections.singletonList(
                new AdapterResponseInfo(AdMobAdapter.class.getName(), null)));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
        AdStubConfig.whenAttached(this, () -> {
            if (!destroyed && adListener != null) {
                adListener.onAdImpression();
            }
        });
    }
}
