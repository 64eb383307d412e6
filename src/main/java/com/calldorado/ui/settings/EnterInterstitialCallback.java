/*
 * Responds to the open and close states of the settings screen's entry interstitial. On open, it
 * marks the ad as shown and gives the matching loader an InterstitialCallback, which does the
 * actual showing. On close, it hides the loading overlay and sets the timeout flag that
 * InterstitialCallback checks before it shows anything.
 */
package com.calldorado.ui.settings;

import android.view.View;

import app.core.InterstitialController;
import app.core.InterstitialSerialLoader;
import app.core.Logger;
import app.core.NamedItemList;
import app.core.StateListener;

class EnterInterstitialCallback implements StateListener {
	final SettingsActivity activity;
	final InterstitialController interstitialController;
	final String zoneName;
	
	EnterInterstitialCallback(SettingsActivity settingsactivity, InterstitialController interstitialcontroller, String zoneName) {
        super();
        activity = settingsactivity;
        interstitialController = interstitialcontroller;
        this.zoneName = zoneName;
    }

	@Override
	public void onOpen() {
		Logger.logInfo(SettingsActivity.logTag, "Enter interstitial ready");
		activity.haveShownEnterInterstitial = true;
		NamedItemList nameditemlist = interstitialController.getInterstitials();
		InterstitialSerialLoader interstitialserialloader;
		// The loader is looked up by the zone name passed to the constructor. If no loader is
		// registered under that name, no callback is attached and the ad is never shown.
		if((interstitialserialloader = nameditemlist.findByName(zoneName)) != null)
		{
			Logger.logDebug(SettingsActivity.logTag, "List not null, setting interface");
			interstitialserialloader.setInterstitialInterface(new InterstitialCallback(this, interstitialserialloader, nameditemlist));
		} else
		{
			Logger.logError(SettingsActivity.logTag, "ISL = null");
		}
	}

	@Override
	public void onClose() {
		activity.interstitialLoadLayout.setVisibility(View.GONE);
		// Setting interstitialTimeout before the release means a load result that arrives later is
		// not shown. The release goes through the loader registered under a fixed name.
		activity.interstitialTimeout = true;
		InterstitialSerialLoader interstitialserialloader = InterstitialController.getInstance(activity).findInterstitial("aftercall_enter_interstitial");
		if(interstitialserialloader != null && interstitialserialloader.getInterstitial() != null)
		{
			interstitialserialloader.getInterstitial().onRelease();
		}
	}
}
