/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk 11.9.0), which no registry here serves; only the
 * members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.applovin.sdk;

import android.content.Context;

/** Keeps the privacy flags the host sets; the getters are the real SDK's, for checking them. */
public final class AppLovinPrivacySettings {
    private static volatile boolean doNotSell;
    private static volatile boolean hasUserConsent;
    private static volatile boolean isAgeRestrictedUser;

    private AppLovinPrivacySettings() {
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        AppLovinPrivacySettings.doNotSell = doNotSell;
    }

    public static boolean isDoNotSell(Context context) {
        return doNotSell;
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }

    public static boolean hasUserConsent(Context context) {
        return hasUserConsent;
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        AppLovinPrivacySettings.isAgeRestrictedUser = isAgeRestrictedUser;
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return isAgeRestrictedUser;
    }
}
