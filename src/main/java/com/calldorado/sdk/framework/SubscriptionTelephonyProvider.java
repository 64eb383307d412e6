/*
 * Supplies a TelephonyManager tied to one SIM subscription on API 24 and later.
 * getTelephonyManager builds the manager lazily and caches it in the inherited telephonyManager
 * field. isSubscriptionActive changes the subscription id and clears that cache, so the next get
 * rebuilds the manager for the new id.
 */
package com.calldorado.sdk.framework;

import android.os.Build.VERSION_CODES;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

/**
 * Telephony provider for Android api version 24 (Android 7.0 Nougat) and above
 */
@RequiresApi(VERSION_CODES.N)
class SubscriptionTelephonyProvider extends TelephonyMonitor {

    @Override
    final TelephonyManager getTelephonyManager() throws TelephonyException {

        if(this.telephonyManager == null) {
            try {
                TelephonyManager intermTelephonyManager = appContext.getSystemService(TelephonyManager.class);

                // An id of -1 keeps the default manager; any other id scopes it with
                // createForSubscriptionId.
                if(subscriptionId != -1) {
                    intermTelephonyManager = intermTelephonyManager.createForSubscriptionId(subscriptionId);
                }
                this.telephonyManager = intermTelephonyManager;
            } catch(Exception exception) {
                SdkRegistry.log(LogLevel.WARNING.highCode, "TUTelephonyManager", "Exception while getting telephony service: " + exception.getMessage(), exception);
                // String.valueOf of a Class gives its qualified name, so DeadSystemException is
                // recognised by text. Both branches log first and then throw TelephonyException.
                if(String.valueOf(exception.getClass()).contains("DeadSystemException")) {
                    throw new TelephonyException("DeadSystemException was thrown by TUTelephonyManager.");
                } else {
                    throw new TelephonyException("An Exception was thrown by TUTelephonyManager. Exception: " + exception.getMessage());
                }
            }
        }
        return this.telephonyManager;
    }

    @Override
    final boolean isSubscriptionActive(int newSubscriptionId) {
        boolean result = true;

        // An unchanged id returns false and keeps the cache; a new id returns true.
        if(this.subscriptionId == newSubscriptionId) {
            result = false;
        } else {
            this.telephonyManager = null; // has to be set to null in order to force re-creating the telephony manager
            this.subscriptionId = newSubscriptionId;
        }
        return result;
    }
}
