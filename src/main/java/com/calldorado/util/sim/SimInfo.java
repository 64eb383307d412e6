/*
 * Reads the MCC, MNC or country ISO of an active SIM subscription through SubscriptionManager on
 * API 22 and later, and returns it as a string or null. multipleSim stores the SubscriptionManager
 * it gets in a field. addSubscriptionListener reuses that field to register an ActiveSim whose
 * callback re-runs the MCC lookup, so multipleSim must run first.
 */
package com.calldorado.util.sim;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import app.core.PermissionHelper;
import core.AppLog;

public class SimInfo {
    private static final String TAG = "SimInfo";

    /**
     * These are the selectors for multipleSim's numberRequested; any other value scans every
     * subscription and yields null.
     */
    public static final int MCC = 0;
    public static final int MNC = 1;
    public static final int COUNTRY_ISO = 2;


    private SubscriptionManager subManager;
    private ActiveSim activeSim;
    private boolean listenerSet = false;

    public SimInfo() {
    }

    @SuppressLint("MissingPermission")
    public String multipleSim(Context context, int numberRequested) {
        String simValue = null;
        if (Build.VERSION.SDK_INT >= 22) {
            subManager = SubscriptionManager.from(context);

            if (subManager == null) {
                return null;
            }

            // With the permission held, a null list returns null at once. Without it, the list
            // call below throws SecurityException, or gives null and the loop throws
            // NullPointerException, and the catch returns null.
            if (PermissionHelper.hasPermission(context, "android.permission.READ_PHONE_STATE")
                    && subManager.getActiveSubscriptionInfoList() == null) {
                return null;
            }

            try {
                for (SubscriptionInfo info : subManager.getActiveSubscriptionInfoList()) {
                    switch (numberRequested) {
                        case MCC:
                            simValue = String.valueOf(info.getMcc());
                            AppLog.debug(TAG, "MCC " + simValue);
                            break;
                        case MNC:
                            simValue = String.valueOf(info.getMnc());
                            AppLog.debug(TAG, "MNC " + simValue);
                            break;
                        case COUNTRY_ISO:
                            simValue = info.getCountryIso();
                            AppLog.debug(TAG, "COUNTRY_ISO " + simValue);
                            break;
                    }

                    // For MCC, a SIM whose carrier name is "No service" is skipped. With
                    // subscriptions (No service, MCC 111) then (carrier X, MCC 222), the result is
                    // "222". If every subscription is skipped, the last one's MCC is kept.
                    if (numberRequested == MCC && simValue != null && info.getCarrierName() != null &&
                            info.getCarrierName().toString().equalsIgnoreCase("No service")) {
                        AppLog.info(TAG, "Trying next MCC");
                        continue;
                    }
                    // MCC and MNC come from String.valueOf on an int and are never null, so the
                    // first subscription not skipped wins. Only a null country ISO moves the loop
                    // on to the next subscription.
                    if (simValue != null) {
                        break;
                    }

                }
            } catch (NullPointerException | SecurityException e) {
                return null;
            }
        } else {
            AppLog.debug(TAG, "multipleSim not compatible");
        }

        AppLog.debug(TAG, "Returning: " + simValue);
        return simValue;
    }

    @TargetApi(22)
    public void addSubscriptionListener(final Context context) {
        // Registers at most once per instance, and needs subManager to have been set by an earlier
        // multipleSim call on API 22 or later.
        if (activeSim == null && !listenerSet) {
            activeSim = new ActiveSim(new ActiveSim.SimInfoChanged() {
                @Override
                public void onSimChanged() {
                    multipleSim(context, MCC);
                }
            });
            subManager.addOnSubscriptionsChangedListener(activeSim);
            listenerSet = true;
        }
    }

    public boolean isListenerSet() {
        return listenerSet;
    }
}
