/*
 * Stand-in for the Google Mobile Ads Mediation Test Suite (com.google.android.ads:mediation-test-suite),
 * a debugging screen that no registry here serves. The stand-in has no screen: launch opens nothing.
 */
package com.google.android.ads.mediationtestsuite;

import android.content.Context;

public final class MediationTestSuite {
    private MediationTestSuite() {
    }

    public static void launch(Context context) {
    }
}
