/*
 * Smoothly scrolls the settings scroll view down by the dark mode section's y offset within its
 * parent.
 */
package com.calldorado.ui.settings;

class ScrollRunnable implements Runnable {
	final LayoutScrollListener listener;
	
	ScrollRunnable(LayoutScrollListener layoutscrolllistener) {
		super();
		listener = layoutscrolllistener;
	}

	@Override
	public void run() {
		float f = listener.activity.darkModeLayout.getY();

		listener.activity.settingsBinding.scrollview.smoothScrollBy(0, (int) f);
	}
}
