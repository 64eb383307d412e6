/*
 * Once an ad has loaded into its container, makes the ad container visible unless custom ad
 * reporting is on. It then waits for the root view's next global layout, where
 * AdLayoutGlobalLayoutListener tells the pager to update.
 */
package com.calldorado.ui.aftercall;

import android.view.View;

import core.AppLog;

class AdLayoutAdjustRunnable implements Runnable {
    final CallerIdActivity activity;

    AdLayoutAdjustRunnable(CallerIdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        AppLog.logDebug(CallerIdActivity.TAG, "adjustLayoutAfterAdLoaded()");

        AppLog.logDebug(CallerIdActivity.TAG, "adLoaded = " + activity.isAdLoaded + ", " +
                "    adLayoutContainer is null? " + (activity.adContainer == null));

        // Both conditions must hold. If the ad has not loaded or the container is null, nothing is
        // shown and no layout listener is registered.
        if (!(activity.isAdLoaded && activity.adContainer != null)) {
            return;
        }

        if (!activity.configs.getAdConfig().isCustomAdReporting()) {
            activity.adContainerLayout.setVisibility(View.VISIBLE);
        }

        activity.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new AdLayoutGlobalLayoutListener(this));


    }
}
