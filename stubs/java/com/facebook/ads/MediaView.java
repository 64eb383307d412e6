/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.12.0), which no
 * registry here serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import stubs.ads.AdStubConfig;

/** Shows a native ad's media; once an ad is registered with it, a grey "Ad" placeholder. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    /** The stand-in's media plays nothing, so a listener would never be called. */
    public void setListener(MediaViewListener listener) {
    }

    void showMedia() {
        removeAllViews();
        addView(AdStubConfig.placeholder(getContext(), "Ad", Color.GRAY), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
