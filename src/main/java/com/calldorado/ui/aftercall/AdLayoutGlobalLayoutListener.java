/*
 * Runs on the root view's next global layout after the ad container was made visible, and tells
 * the pager view to update for the shown ad.
 */
package com.calldorado.ui.aftercall;

import android.view.ViewTreeObserver;

import core.AppLog;

class AdLayoutGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AdLayoutAdjustRunnable runnable;

    AdLayoutGlobalLayoutListener(AdLayoutAdjustRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onGlobalLayout() {
        AppLog.logDebug(CallerIdActivity.TAG,"baseMainLayout  onGlobalLayoutListener()");

        // The listener removes itself first so it fires only once; otherwise every later layout
        // pass would call updateAfterAdShown again.
        runnable.activity.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        runnable.activity.pagerView.updateAfterAdShown();
    }
}
