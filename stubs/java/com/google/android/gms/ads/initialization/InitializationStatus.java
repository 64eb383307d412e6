/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 22.1.0), which no registry here
 * serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.google.android.gms.ads.initialization;

/** Handed to OnInitializationCompleteListener; the project only prints it. */
public interface InitializationStatus {
}
