/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.12.0), which no
 * registry here serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 * The project reads VERSION_NAME by reflection to compare it with the version it was built for.
 */
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.12.0";

    private BuildConfig() {
    }
}
