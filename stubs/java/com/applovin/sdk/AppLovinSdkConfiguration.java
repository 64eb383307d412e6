/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk 11.9.0), which no registry here serves; only the
 * members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.applovin.sdk;

/** Handed to SdkInitializationListener; the project does not read it. */
public interface AppLovinSdkConfiguration {
}
