/*
 * When the controller reports the exit interstitial as open, finds the loader named
 * "aftercall_exit_interstitial" in the controller's list. It attaches an
 * ExitInterstitialCloseListener to that loader, so closing the ad starts the launcher activity. A
 * close reported by the controller is only logged.
 */
package com.calldorado.ui.aftercall;

import core.AppLog;
import app.core.InterstitialController;
import app.core.InterstitialSerialLoader;
import app.core.NamedItemList;
import app.core.StateListener;

class ExitInterstitialReadyListener implements StateListener {
    final CallerIdActivity activity;
    final InterstitialController controller;

    ExitInterstitialReadyListener(CallerIdActivity activity, InterstitialController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public void onOpen() {
        AppLog.logInfo(CallerIdActivity.TAG, "Exit interstitial ready");
        NamedItemList list = controller.getInterstitials();

        // Returns early when the controller has no list or holds no loader of that name, so a null
        // list never reaches the close listener.
        if (list == null || list.findByName("aftercall_exit_interstitial") == null) {
            return;
        }

        AppLog.logDebug(CallerIdActivity.TAG, "Getting loader from list");
        // The lookup is repeated here, and its result is checked again before use.
        InterstitialSerialLoader loader = list.findByName("aftercall_exit_interstitial");

        if (loader == null) {
            return;
        }
        AppLog.logDebug(CallerIdActivity.TAG, "List not null, setting interface");
        loader.setInterstitialInterface(new ExitInterstitialCloseListener(this, loader, list));
    }


    @Override
    public void onClose() {
        // Unlike the enter listener, this path sets no flags and releases nothing.
        AppLog.logInfo(CallerIdActivity.TAG, "Exit interstitial failed");
    }

}
