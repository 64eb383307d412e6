/*
 * Watches the controller's state for the enter interstitial. On open, it finds the loader named
 * "aftercall_enter_interstitial" in the controller's list and attaches an
 * EnterInterstitialCloseListener to it. On close, it treats loading as failed: it hides the
 * loading layout, sets the timeout flag and releases any interstitial held by that loader.
 */
package com.calldorado.ui.aftercall;

import android.view.View;

import core.AppLog;
import app.core.InterstitialController;
import app.core.InterstitialSerialLoader;
import app.core.NamedItemList;
import app.core.StateListener;

class EnterInterstitialReadyListener implements StateListener {
    final CallerIdActivity activity;
    final InterstitialController controller;

    EnterInterstitialReadyListener(CallerIdActivity activity, InterstitialController controller) {
        this.activity = activity;
        this.controller = controller;
    }



    @Override
    public void onOpen() {
        AppLog.logInfo(CallerIdActivity.TAG, "Enter interstitial ready");
        NamedItemList list = controller.getInterstitials();


        InterstitialSerialLoader loader = list.findByName("aftercall_enter_interstitial");
        // With no loader of that name, only an error is logged and no close listener is attached,
        // so its callbacks never arrive.
        if (loader != null) {
            AppLog.logDebug(CallerIdActivity.TAG, "List not null, setting interface");
            loader.setInterstitialInterface(new EnterInterstitialCloseListener(this, loader, list));
        } else {
            AppLog.logError(CallerIdActivity.TAG, "ISL = null");
        }
    }

    @Override
    public void onClose() {
        activity.interstitialLoadLayout.setVisibility(View.GONE);
        AppLog.logWarning(CallerIdActivity.TAG, "onLoadFailed");
        // Setting interstitialTimeout stops a later EnterInterstitialCloseListener.onSuccess from
        // showing the ad.
        activity.interstitialTimeout = true;
        // The loader is looked up through InterstitialController.getInstance(activity) under the
        // same name as in onOpen. A missing loader or interstitial is skipped.
        InterstitialSerialLoader loader = InterstitialController.getInstance(activity).findInterstitial("aftercall_enter_interstitial");
        if (loader != null) {
            if (loader.getInterstitial() != null) {
                loader.getInterstitial().onRelease();
            }
        }

    }
}
