package com.calldorado.ui.settings;

import android.view.ViewTreeObserver;

import androidx.databinding.ViewDataBinding;

class LayoutScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SettingsActivity activity;
	
	LayoutScrollListener(SettingsActivity settingsactivity) {
		super();
		activity = settingsactivity;
	}

	/**
	 * Runs only once because it unregisters itself on the first layout pass. It then scrolls after
	 * a 300 ms delay.
	 */
	@Override
	public void onGlobalLayout() {
		((ViewDataBinding)activity.binding).getRoot().getViewTreeObserver().removeOnGlobalLayoutListener(this);

		activity.binding.scrollview.postDelayed(new ScrollRunnable(this), 300L);
	}
}
