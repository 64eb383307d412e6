package com.calldorado.sdk.framework;

import android.content.Context;
import android.location.Location;

/**
 * Reports the details of a new connection (the Wi-Fi access point, or the serving cell) together
 * with the last known location. ConnectionInformation builds one on a connection change, and the
 * network queue runs it. One report is made for each connection change: a second change reported
 * at the same moment for the same kind of network is left out.
 */
final class ConnDetailsReporter implements Runnable {

    private static final String PREFS = "TUConnDetailsReporter";

    private final boolean allowed;
    private final boolean onWifi;
    private final String details;
    private final Context context;
    private final long time;

    ConnDetailsReporter(boolean userConsent, String bssid, String ssid, Context context, long time) {
        this(userConsent, true, "bssid=" + bssid + ", ssid=" + ssid, context, time);
    }

    ConnDetailsReporter(boolean userConsent, long cellId, int lac, String mcc, String mnc, int technology,
                        int cellType, Context context, long time) {
        this(userConsent, false, "cid=" + cellId + ", lac=" + lac + ", mcc=" + mcc + ", mnc=" + mnc
                + ", technology=" + technology + ", cellType=" + cellType, context, time);
    }

    private ConnDetailsReporter(boolean allowed, boolean onWifi, String details, Context context, long time) {
        this.allowed = allowed;
        this.onWifi = onWifi;
        this.details = details;
        this.context = context;
        this.time = time;
    }

    static boolean shouldReport(Context context, boolean onWifi, long time) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key(onWifi), 0) != time;
    }

    /** A report needs the user's consent. */
    boolean getAllowed() {
        return allowed;
    }

    @Override
    public void run() {
        Location location = GoogleLocationService.getLastKnownLocation();
        SdkRegistry.log(LogLevel.INFO.lowCode, "TUConnDetailsReporter", details + (location == null ? ""
                : ", lat=" + location.getLatitude() + ", lng=" + location.getLongitude()), null);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(key(onWifi), time).apply();
    }

    private static String key(boolean onWifi) {
        return onWifi ? "wifi" : "mobile";
    }
}
