/*
 * Routes each carousel action on the after-call screen to the matching CallerIdActivity handler
 * and keeps no state of its own. A call click dials through TelephonyUtil and may also broadcast a
 * stats event.
 */
package com.calldorado.ui.aftercall;

import android.view.View;

import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.views.CarouselView;
import com.calldorado.util.TelephonyUtil;

class AfterCallCarouselClickListener implements CarouselView.CarousellItemClickListener {
    final CallerIdActivity activity;

    AfterCallCarouselClickListener(CallerIdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCall() {
        TelephonyUtil.handleCallClick(activity, activity.phoneNumber);

        // The call-click stats event is broadcast only when the screen was not opened from a
        // manual search.
        if (!activity.isManualSearch) {
            StatsReceiver.broadCastAfterCallClickEvent(activity, "aftercall_click_call");
        }
    }

    @Override
    public void onSms() {
        activity.onSmsClick();
    }

    @Override
    public void onSmsQuick() {
        activity.showQuickSmsDialog();
    }

    @Override
    public void onAddContact() {
        // saveClicked is set before the handler runs, for both add and edit, so it is already true
        // while onSaveClick or onEditClick executes.
        activity.saveClicked = true;
        activity.onSaveClick();
    }

    @Override
    public void onEditContact() {
        activity.saveClicked = true;
        activity.onEditClick();
    }

    @Override
    public void onSettings() {
        activity.onSettingsClick();
    }

    @Override
    public void onBlock(View view) {
        activity.handleBlockClick(view);
    }

    @Override
    public void onRemind() {

    }

    @Override
    public void onShare() {

    }
}
