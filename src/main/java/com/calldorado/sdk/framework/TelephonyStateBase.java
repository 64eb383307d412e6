package com.calldorado.sdk.framework;

import android.os.Build;
import android.telephony.SignalStrength;

import androidx.annotation.RequiresApi;

/**
 * Telephony provider for Android api version 28 (Android 9 Pie) and above. The phone state
 * listener of the lower levels stays in use; the signal strength is read from
 * TelephonyManager.getSignalStrength(), which exists from api 28. TelephonyCallbackManager
 * builds on it for api 31 and above.
 */
@RequiresApi(Build.VERSION_CODES.P)
class TelephonyStateBase extends SubscriptionTelephonyProvider {

    /**
     * The last signal strength read from the telephony manager. Cleared by
     * updateSignalListener in the subclass.
     */
    protected SignalStrength cachedSnapshot = null;

    /**
     * Reads the current signal strength, so it is never older than connectionTime. When the
     * manager gives none, the last reading is returned.
     */
    @Override
    SignalStrength getSignalStrength(long connectionTime) {
        try {
            SignalStrength current = getTelephonyManager().getSignalStrength();
            if (current != null) {
                cachedSnapshot = current;
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUTelephonyManager", "Getting signal strength failed: " + e.getMessage(), e);
        }
        return cachedSnapshot;
    }
}
