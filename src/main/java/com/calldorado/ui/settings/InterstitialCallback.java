/*
 * Receives the load result of the entry interstitial loader that EnterInterstitialCallback
 * attached it to. It reaches the settings screen through that callback's activity field. A
 * successful load is shown only while the screen is in the foreground and the timeout flag is
 * unset. An error hides the overlay, sets that flag and releases the ad.
 */
package com.calldorado.ui.settings;

import android.view.View;

import app.core.InterstitialController;
import app.core.InterstitialSerialLoader;
import app.core.Logger;
import app.core.NamedItemList;
import app.core.ResultCallback;

class InterstitialCallback implements ResultCallback {
	final EnterInterstitialCallback enterCallback;
	final InterstitialSerialLoader loader;
	final NamedItemList interstitials;
	
	InterstitialCallback(EnterInterstitialCallback enterCallback, InterstitialSerialLoader loader, NamedItemList interstitials) {
		super();
		this.enterCallback = enterCallback;
		this.loader = loader;
		this.interstitials = interstitials;
	}

	@Override
	public void onFailure() {
		// Treated as the ad being closed: the loader is destroyed and removed from the list, and
		// the loading overlay is hidden.
		Logger.logDebug(SettingsActivity.logTag, "Interstitial closed");
		loader.destroyCurrent();
		interstitials.remove(loader);
		enterCallback.activity.interstitialLoadLayout.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess() {
		// A success that arrives while the screen is in the background, or after the timeout, is
		// dropped without showing, and enterInterstitialIsLoaded stays unchanged.
		if(enterCallback.activity.isScreenInForeground)
		{
			if(!enterCallback.activity.interstitialTimeout)
			{
				boolean shown = loader.showInterstitial();
				Logger.logDebug(SettingsActivity.logTag, (new StringBuilder("looooaded = ")).append(shown).toString());
				enterCallback.activity.enterInterstitialIsLoaded = true;
			} else
			{
				Logger.logDebug(SettingsActivity.logTag, "Interstitial timed out. Not showing interstitial");
			}
		}
	}

	@Override
	public void onError(int errorCode) {
		Logger.logError(SettingsActivity.logTag, (new StringBuilder("onAdFailedToLoad errorcode = ")).append(errorCode).toString());
		enterCallback.activity.interstitialLoadLayout.setVisibility(View.GONE);
		// This does the same as EnterInterstitialCallback.onClose, so a failed load ends the wait
		// the same way a closed ad does.
		enterCallback.activity.interstitialTimeout = true;
		InterstitialSerialLoader interstitialserialloader = InterstitialController.getInstance(enterCallback.activity).findInterstitial("aftercall_enter_interstitial");
		if(interstitialserialloader != null && interstitialserialloader.getInterstitial() != null)
		{
			interstitialserialloader.getInterstitial().onRelease();
		}
	}
}
