/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.12.0), which no
 * registry here serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    /** True until the ad has loaded, and again once it is destroyed. */
    boolean isAdInvalidated();

    void destroy();
}
