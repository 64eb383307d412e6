/*
 * Receives the enter interstitial loader's results once EnterInterstitialReadyListener has
 * attached it. Success marks the ad as loaded, and shows it only while the screen is in the
 * foreground and no timeout is flagged. Close and error both hide the loading layout. Close also
 * destroys the loader's ad and removes it from the shared list, while error flags a timeout and
 * releases the interstitial.
 */
package com.calldorado.ui.aftercall;

import android.view.View;

import core.AppLog;
import app.core.InterstitialSerialLoader;
import app.core.NamedItemList;
import app.core.ResultCallback;

class EnterInterstitialCloseListener implements ResultCallback {

    final EnterInterstitialReadyListener parent;
    final InterstitialSerialLoader loader;
    final NamedItemList list;

    EnterInterstitialCloseListener(EnterInterstitialReadyListener parent, InterstitialSerialLoader loader, NamedItemList list) {
        this.parent = parent;
        this.loader = loader;
        this.list = list;
    }


    @Override
    public void onFailure() {
        AppLog.logDebug(CallerIdActivity.TAG, "Interstitial closed");
        // This is the close path: it destroys the current ad and removes this loader from the list
        // before hiding the loading overlay.
        loader.destroyCurrent();
        list.remove(loader);
        parent.activity.interstitialLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        // Set before the foreground and timeout checks, so it records that loading finished even
        // when the ad is not shown.
        parent.activity.enterInterstitialIsLoaded = true;

        if (parent.activity.isScreenInForeground) {
            if (!parent.activity.interstitialTimeout) {
                boolean loaded = loader.showInterstitial();
                AppLog.logDebug(CallerIdActivity.TAG, "In onSuccess, loaded = " + loaded);
                // Set whatever showInterstitial returns; that result is only logged.
                parent.activity.haveShownEnterInterstitial = true;
            } else {
                AppLog.logWarning(CallerIdActivity.TAG, "Interstitial timed out. Not showing interstitial");
            }
        } else {
            AppLog.logWarning(CallerIdActivity.TAG, "Screen not in foreground. Not showing interstitial");
        }
    }

    @Override
    public void onError(int i) {
        AppLog.logError(CallerIdActivity.TAG, "onAdFailedToLoad errorcode = " + i);
        parent.activity.interstitialLoadLayout.setVisibility(View.GONE);
        // Flagging a timeout makes any later onSuccess skip showing the ad.
        parent.activity.interstitialTimeout = true;
        if (loader.getInterstitial() != null) {
            loader.getInterstitial().onRelease();
        }

    }
}
