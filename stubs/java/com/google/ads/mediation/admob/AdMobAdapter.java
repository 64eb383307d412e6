/*
 * Stand-in for the AdMob mediation adapter class of Google Mobile Ads (play-services-ads 22.1.0),
 * which no registry here serves. The project only uses its class literal as the key of network
 * extras, and its name is the mediation adapter the stand-in reports for each filled ad.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
