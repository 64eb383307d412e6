/*
 * Resizes the call layout to the pager's reported scroll distance and turns that distance into a
 * progress value. It then has the activity update content visibility.
 */
package com.calldorado.ui.aftercall;

import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager;

class ViewPagerScrollListener implements WicAftercallViewPager.OnScrollListener {
    final GlobalLayoutSetupListener setupListener;

    ViewPagerScrollListener(GlobalLayoutSetupListener setupListener) {
        this.setupListener = setupListener;
    }


    @Override
    public void onScrolled(int scrollDistance) {
        setupListener.activity.callLayoutParams.height = scrollDistance;
        setupListener.activity.callLayout.setLayoutParams(setupListener.activity.callLayoutParams);

        // Maps dpMargin to 0 and measuredHeight to 1, with the cast making the division
        // floating-point. For example, dpMargin 50 and measuredHeight 250 give (150 − 50) / (250 −
        // 50) = 0.5 for a distance of 150. Equal values give infinity or NaN.
        setupListener.activity.scrollProgress = (double) (scrollDistance - CallerIdActivity.dpMargin)
                / (setupListener.activity.measuredHeight - CallerIdActivity.dpMargin);

        setupListener.activity.updateContentVisibility();
    }
}
