/*
 * Runs on the pager's first global layout, when view sizes are known. It computes the animation
 * margins and the visible rectangle, then registers the scroll listeners that keep the layout
 * updated while scrolling.
 */
package com.calldorado.ui.aftercall;

import android.view.ViewTreeObserver;

class GlobalLayoutSetupListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final CallerIdActivity activity;

    GlobalLayoutSetupListener(CallerIdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first so setup runs once; later layout passes would otherwise
        // add duplicate scroll listeners.
        activity.pagerView.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);

        activity.calculateAnimationMargins();
        activity.updateVisibleRect();

        activity.pagerView.getScrollView().getViewTreeObserver()
                .addOnScrollChangedListener(new ScrollChangedListener(this));
        activity.pagerView.addOnScrollListener(activity.measuredHeight,
                CallerIdActivity.dpMargin, new ViewPagerScrollListener(this));
    }
}
