/*
 * Bridges the platform's subscription-change callback to a caller-supplied SimInfoChanged, so each
 * change in active SIM subscriptions is logged and then passed on through onSimChanged.
 */
package com.calldorado.util.sim;

import android.annotation.TargetApi;
import android.telephony.SubscriptionManager;

import core.AppLog;

@TargetApi(22)
public class ActiveSim extends SubscriptionManager.OnSubscriptionsChangedListener {

    private static final String TAG = ActiveSim.class.getSimpleName();

    private SimInfoChanged simInfoChanged;

    /**
     * The callback must be non-null, because onSubscriptionsChanged calls it without a check.
     */
    public ActiveSim(SimInfoChanged simInfoChanged) {
        this.simInfoChanged = simInfoChanged;
        init();
    }

    private void init(){

    }

    @Override
    public void onSubscriptionsChanged() {
        super.onSubscriptionsChanged();
        AppLog.debug(TAG, "onSubscriptionsChanged");
        simInfoChanged.onSimChanged();
    }

    public interface SimInfoChanged {
        void onSimChanged();
    }

}
