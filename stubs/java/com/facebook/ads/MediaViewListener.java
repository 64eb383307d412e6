/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk 6.12.0), which no
 * registry here serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.facebook.ads;

/** Listener of a MediaView's video; the stand-in's media is a still placeholder and calls nothing. */
public interface MediaViewListener {
}
