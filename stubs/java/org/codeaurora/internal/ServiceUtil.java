/*
 * Stand-in for the Qualcomm (CodeAurora) vendor telephony API org.codeaurora.internal, which only
 * exists on Qualcomm devices. This file stands in for ServiceUtil, which binds to the vendor's extended
 * telephony service.
 */
package org.codeaurora.internal;

import android.content.Context;
import android.content.ServiceConnection;

public class ServiceUtil {

    /**
     * The vendor service is not present on this machine, so binding fails (false) and the caller's
     * fallback runs.
     */
    public static boolean bindService(Context context, ServiceConnection connection) {
        return false;
    }
}
