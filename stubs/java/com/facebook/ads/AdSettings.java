/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.12.0), which no
 * registry here serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.facebook.ads;

/** Keeps the data processing options the host sets (the US privacy setting of the real SDK). */
public final class AdSettings {
    private static volatile String[] dataProcessingOptions = new String[0];

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options == null ? new String[0] : options.clone();
    }
}
