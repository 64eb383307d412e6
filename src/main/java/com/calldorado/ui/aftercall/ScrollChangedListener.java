/*
 * On each scroll of the pager's scroll view, recomputes the activity's visible rectangle and then
 * scrolls the pages, so scrollPages runs with the updated rectangle.
 */
package com.calldorado.ui.aftercall;

import android.view.ViewTreeObserver;

class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    final GlobalLayoutSetupListener setupListener;

    ScrollChangedListener(GlobalLayoutSetupListener setupListener) {
        this.setupListener = setupListener;
    }

    @Override
    public void onScrollChanged() {
        setupListener.activity.updateVisibleRect();
        setupListener.activity.scrollPages();
    }
}
