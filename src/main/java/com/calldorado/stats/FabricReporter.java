/*
 * Sends a named event out as a broadcast with the action "fabricReportEvents" and the event string
 * in the "event" extra, so that receivers in the host app can pick it up. The constants are the
 * event strings that callers pass in, covering opt-in choices and permission answers.
 */
package com.calldorado.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import core.AppLog;
import app.core.PacemakerBroadcaster;

/*
 * Reports certain events by broadcasting them so that the host app can pick them up.
 */

public class FabricReporter {
    private static final String TAG = "FabricReporter";

    public static void broadcastForFabric(Context ctx, String event) {
        AppLog.logDebug(TAG, "casting event for app! " + event.toString());
        Intent intent = new Intent();
        intent.setAction("fabricReportEvents");
        intent.putExtra("event", event);
        // From Android 8.0 (API 26), where implicit broadcasts no longer reach most
        // manifest-declared receivers, the intent goes through PacemakerBroadcaster. Older
        // versions use a plain sendBroadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PacemakerBroadcaster.sendToReceivers(ctx, intent);
        } else {
            ctx.sendBroadcast(intent);
        }
    }

    public static final String FABRIC_EVENT_OPTIN_GOOGLE_YES = "optin_google_yes";
    public static final String FABRIC_EVENT_OPTIN_GOOGLE_NO = "optin_google_no";
    public static final String FABRIC_EVENT_OPTIN_FULLSCREEN_YES = "optin_fullscreen_yes";
    public static final String FABRIC_EVENT_OPTIN_FULLSCREEN_NO = "optin_fullscreen_no";

    public static final String FABRIC_EVENT_PERMISSION_PHONE_YES = "permission_phone_yes";
    public static final String FABRIC_EVENT_PERMISSION_PHONE_NO = "permission_phone_no";
    public static final String FABRIC_EVENT_PERMISSION_CONTACTS_YES = "permission_contacts_yes";
    public static final String FABRIC_EVENT_PERMISSION_CONTACTS_NO = "permission_contacts_no";
    public static final String FABRIC_EVENT_PERMISSION_LOCATION_YES = "permission_location_yes";
    public static final String FABRIC_EVENT_PERMISSION_LOCATION_NO = "permission_location_no";
    public static final String FABRIC_EVENT_PERMISSION_OVERLAY_YES = "permission_overlay_yes";
    public static final String FABRIC_EVENT_PERMISSION_OVERLAY_NO = "permission_overlay_no";

    public static final String FABRIC_EVENT_PERMISSION_READ_CALL_LOG_NO = "permission_READ_CALL_LOG_no";
    public static final String FABRIC_EVENT_PERMISSION_READ_CALL_LOG_YES = "permission_READ_CALL_LOG_yes";

}
