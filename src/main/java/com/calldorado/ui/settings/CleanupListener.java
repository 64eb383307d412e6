package com.calldorado.ui.settings;

import app.core.Logger;

import com.calldorado.util.third_party.ThirdPartyListener;

/**
 * Passes the results of the in-app cleanup back to the settings screen that started it.
 */
class CleanupListener implements ThirdPartyListener {
	final SettingsActivity activity;
	
	CleanupListener(SettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onAllDone() {
		// Once the in-app timeout has fired, a late success is only logged and the follow-up
		// third-party cleanup is not started.
		if(!activity.inAppTimeoutFired) {
			activity.inAppCleanupDone = true;
			activity.startThirdPartyCleanup();
		} else {
			Logger.logDebug(SettingsActivity.logTag, "onAllDone: Too late! A timeout is called and hereby failed the cleaning");
		}
	}

	@Override
	public void onAllFail() {
		activity.onThirdPartyCleanupFailed();
	}
}
