package com.calldorado.ui.settings;

import app.core.Logger;

import com.calldorado.util.third_party.ThirdPartyListener;

/**
 * Passes the results of third-party cleanup back to the settings screen, through the receiver that
 * started the cleanup.
 */
class CleanupListener implements ThirdPartyListener {
	final SettingsActivity$3 receiver;
	
	CleanupListener(SettingsActivity$3 receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public void onAllDone() {
		// Once the in-app timeout has fired, a late success is only logged and the follow-up
		// third-party cleanup is not started.
		if(!receiver.activity.inAppTimeoutFired) {
			receiver.activity.inAppCleanupDone = true;
			receiver.activity.startThirdPartyCleanup();
		} else {
			Logger.logDebug(SettingsActivity.logTag, "onAllDone: Too late! A timeout is called and hereby failed the cleaning");
		}
	}

	@Override
	public void onAllFail() {
		receiver.activity.onThirdPartyCleanupFailed();
	}
}
