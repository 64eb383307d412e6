/*
 * Handles the exit interstitial's results. On close it destroys the current ad, removes the loader
 * from the shared list and starts the launcher activity; success and error do nothing.
 */
package com.calldorado.ui.aftercall;

import core.AppLog;
import app.core.InterstitialSerialLoader;
import app.core.NamedItemList;
import app.core.ResultCallback;

class ExitInterstitialCloseListener implements ResultCallback {
    final ExitInterstitialReadyListener parent;
    final InterstitialSerialLoader loader;
    final NamedItemList list;

    ExitInterstitialCloseListener(ExitInterstitialReadyListener parent, InterstitialSerialLoader loader, NamedItemList list) {
        this.parent = parent;
        this.loader = loader;
        this.list = list;
    }

    @Override
    public void onFailure() {
        AppLog.logDebug(CallerIdActivity.TAG, "Interstitial closed");
        // Only destroyCurrent is guarded by the null check. list.remove and the launcher start run
        // either way.
        if (loader != null) {
            loader.destroyCurrent();
        }
        list.remove(loader);
        parent.activity.startLauncherActivity();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int i) {
    }
}
