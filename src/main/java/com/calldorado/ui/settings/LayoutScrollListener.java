/*
 * Waits for the settings layout to finish, then schedules ScrollRunnable to run 300 ms later.
 */
package com.calldorado.ui.settings;

import android.view.ViewTreeObserver;

class LayoutScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SettingsActivity activity;
	
	LayoutScrollListener(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	@Override
	public void onGlobalLayout() {
		// The listener unregisters itself first, so the scroll is scheduled once and not on every
		// later layout pass.
		activity.settingsBinding.getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);

		activity.settingsBinding.scrollview.postDelayed(new ScrollRunnable(this), 300L);
	}
}
