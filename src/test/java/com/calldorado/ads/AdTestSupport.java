package com.calldorado.ads;

import android.view.View;

import com.calldorado.testing.Views;

import java.lang.reflect.Field;

import stubs.ads.AdStubConfig;

/** What the ad tests share: the ad stand-ins' state and the full-screen ad's close control. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /** The ad stand-ins' own state: no unit answers no-fill unless a test says so, no SDK started. */
    public static void resetAdStandIns() throws Exception {
        AdStubConfig.noFillUnitIds.clear();
        Field adSdkStarted = com.facebook.ads.AudienceNetworkAds.class.getDeclaredField("initialized");
        adSdkStarted.setAccessible(true);
        adSdkStarted.set(null, false);
    }

    /** The close control of the stand-in's full-screen ad shown over the root, or null. */
    static View interstitialClose(View root) {
        return Views.find(root, v -> AdStubConfig.CLOSE_DESCRIPTION.contentEquals(
                v.getContentDescription() == null ? "" : v.getContentDescription()));
    }
}
