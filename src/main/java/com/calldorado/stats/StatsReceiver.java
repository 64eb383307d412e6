/*
 * Turns app happenings into stat events. Most static helpers put an event name and a timestamp,
 * and sometimes an ad unit id, into an Intent aimed at StatsDispatcher and pass it to
 * StatsDispatcher.insertStatEvent. Event lists go to dispatchStatArrayEvent instead. Several
 * helpers first check the remote log-level string through TextMatcher, or a one-time flag in the
 * default SharedPreferences. The daily and monthly active-user reports compare today's calendar
 * day or month with a timestamp kept in the communication config, and store the new time before
 * sending. As a receiver, it reacts only to the daily-alarm action.
 */
package com.calldorado.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import core.AppLog;
import app.core.RemoteConfigManager;
import app.core.StatsDispatcher;
import app.core.TextMatcher;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.UpgradeUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The static helpers need no receiver instance. Only onReceive runs when the system delivers a
 * broadcast.
 */
public class StatsReceiver extends BroadcastReceiver {

    private static final String TAG = StatsReceiver.class.getSimpleName();

    /**
     * Key under which every single-event helper stores the event name.
     */
    public static final String PARAM_EXTRA_EVENT_STRING = "com.calldorado.stats.receiver.extra.event_string";
    /**
     * Key for a StatEventList holding several events. It is used only by the helpers that call
     * dispatchStatArrayEvent.
     */
    public static final String PARAM_EXTRA_EVENT_ARRAY = "com.calldorado.stats.receiver.extra.event_array";
    /**
     * Key for the event time in epoch milliseconds. It is usually System.currentTimeMillis(), but
     * it is the caller's value in broadCastActivityShown and broadCastAdShown.
     */
    public static final String PARAM_EXTRA_EVENT_TIMESTAMP = "PARAM_EXTRA_EVENT_TIMESTAMP";
    /**
     * Set only on the ad-shown, ad-click, ad-callback and fill-type events.
     */
    public static final String PARAM_EXTRA_AD_UNIT_ID_STRING = "PARAM_EXTRA_AD_UNIT_ID_STRING";

    /**
     * The only action onReceive acts on. Any other non-null action is ignored.
     */
    public static final String ACTION_DAILY_ALARM = "ACTION_DAILY_ALARM";

    /**
     * When the running app's package name is in this list, broadcastStats sends every stat
     * whatever the log-level string says.
     */
    private static ArrayList<String> packageNamesBypassList = new ArrayList<>(Arrays.asList("net.skstudios.notes", "hr.titaniumrecorder.android.free", "com.email.email",
            "call.blacklist.blocker", "com.ztnstudio.notepad", "com.korrisoft.ringtone.maker", "callid.name.announcer", "com.adaffix.publisher.tr.android",
            "com.sappalodapps.callblocker", "com.ciamedia.caller.id", "embware.phoneblocker", "call.blacklist.blocker", "me.truecontact.free",
            "com.concentriclivers.mms.com.android.mms", "call.message.sms", "callid.name.announcer", "flash.caller.announcer.alert.block",
            "com.caller.notes", "com.notas.controlador", "com.simplenotepad2", "net.skstudios.notes", "id.caller.email",
            "com.email.email", "info.myapp.allemailaccess", "hr.titaniumrecorder.android.free", "com.korrisoft.voice.recorder",
            "com.korrisoft.ringtone.maker", "mp3.audio.video.cutter.ringtone.maker", "com.bestinspirational.quotes",
            "com.reminder.todo", "flashalerts.flashlight.calls.messages", "com.cleanphone.cleanmasternew",
            "callidentifier.record.voice", "cleaner.booster.batterysaver", "com.calldorado.manhattan"
    ));

    /**
     * Sends ps_idle_end_call only when the remote log-level string contains "phonestate". A null
     * context, app instance, configs or level string leaves textMatcher null, so the method only
     * logs. broadCastRinging, broadCastStartActivity and broadCastDontStartActivity repeat this
     * same gate with their own event names.
     */
    public static void broadCastIdleEnd(Context context) {
        TextMatcher textMatcher = null;
        if (context != null && CalldoradoApplication.getInstance(context) != null
                && CalldoradoApplication.getInstance(context).getConfigs() != null
                && CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevelString() != null) {
            textMatcher = new TextMatcher(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevelString());
        }

        if (textMatcher != null && textMatcher.containsText("phonestate")) {

            Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, "ps_idle_end_call");
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

            StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);

        } else {
            AppLog.logDebug(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Same phonestate gate as broadCastIdleEnd, recording ps_ringing_call.
     */
    public static void broadCastRinging(Context context) {
        TextMatcher textMatcher = null;
        if (context != null && CalldoradoApplication.getInstance(context) != null
                && CalldoradoApplication.getInstance(context).getConfigs() != null
                && CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevelString() != null) {
            textMatcher = new TextMatcher(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevelString());
        }

        if (textMatcher != null && textMatcher.containsText("phonestate")) {

            Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, "ps_ringing_call");
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

            StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);

        } else {
            AppLog.logDebug(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Sends action + "_" + variant at most once while the default preferences keep that combined
     * name as a true flag. For example, action "x" with variant "B" sends "x_B" on the first call,
     * and later calls find the flag and do nothing. A different variant name produces a new key,
     * so it sends again.
     */
    public static void broadcastNotificationsStats(Context context, String action) {
        String mVariantName = RemoteConfigManager.getInstance(context)
                .getVariantName();
        // With an empty variant name nothing is sent and no flag is set, so a later call with a
        // variant can still send.
        if (mVariantName.isEmpty()) {
            return;
        }

        String statName = action + "_" + mVariantName;

        if (!wasSend(context, statName)) {
            // The flag is written before sending, so the stat counts as sent even if a later step
            // in this block throws.
            setSend(context, statName);
            // A null category makes broadcastStats skip the log-level check.
            broadcastStats(context, statName, null);

            // Only these two actions also log a Firebase Analytics event, and only on the first
            // send of that action and variant.
            if (action.equals("overlay_permission_notification_clicked_first")) {
                AppLog.logDebug(TAG, "firebase: Stat = notification_clicked_firebase");
                FirebaseAnalytics.getInstance(context).logEvent("notification_clicked_firebase", null);
            } else if (action.equals("overlay_permission_notification_overlay_accepted_first")) {
                AppLog.logDebug(TAG, "firebase: Stat = overlay_accepted_firebase");
                FirebaseAnalytics.getInstance(context).logEvent("overlay_accepted_firebase", null);
            }
        }
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences change at once, so a
     * following wasSend call already returns true.
     */
    public static void setSend(Context context, String action) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(action, true).apply();
    }

    /**
     * Returns false for any key never set, so each new stat name starts out unsent.
     */
    public static boolean wasSend(Context context, String action) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(action, false);
    }

    /**
     * Same phonestate gate as broadCastIdleEnd, recording ps_start_activity_call.
     */
    public static void broadCastStartActivity(Context context) {
        TextMatcher textMatcher = null;
        if (context != null && CalldoradoApplication.getInstance(context) != null
                && CalldoradoApplication.getInstance(context).getConfigs() != null
                && CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevelString() != null) {
            textMatcher = new TextMatcher(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevelString());
        }

        if (textMatcher != null && textMatcher.containsText("phonestate")) {

            Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, "ps_start_activity_call");
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

            StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);

        } else {
            AppLog.logDebug(TAG, "Logging disabled for - phonestate");
        }
    }

    /**
     * Same phonestate gate as broadCastIdleEnd, recording ps_dont_start_activity_call.
     */
    public static void broadCastDontStartActivity(Context context) {
        TextMatcher textMatcher = null;
        if (context != null && CalldoradoApplication.getInstance(context) != null
                && CalldoradoApplication.getInstance(context).getConfigs() != null
                && CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevelString() != null) {
            textMatcher = new TextMatcher(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevelString());
        }

        if (textMatcher != null && textMatcher.containsText("phonestate")) {

            Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, "ps_dont_start_activity_call");
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

            StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);

        } else {
            AppLog.logDebug(TAG, "Logging disabled for - phonestate");
        }
    }


    /**
     * Passes straight to StatsDispatcher.sendPingEvent with no log-level check.
     */
    public static void broadcastActiveUserOldPing(Context context) {
        StatsDispatcher.sendPingEvent(context.getApplicationContext());
    }

    /**
     * The daily check runs before the monthly one. Each has its own stored timestamp, so one call
     * can send both, either one, or neither.
     */
    public static void broadcastActiveUserPing(Context context) {
        reportDau(context);
        reportMau(context);
    }

    /**
     * Reports when today's local date differs from the stored report time's; a stored 0 is
     * read as 1 January 1970.
     */
    private static void reportDau(Context context) {
        long lastActiveUser = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLatestDauTimestamp();

        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastActiveUser);
        Calendar nowCal = Calendar.getInstance();
        // Comparing the year as well as the day-of-year keeps a date from matching the same day
        // number in another year. Both Calendars use the default time zone, so the day boundary is
        // local midnight.
        if (nowCal.get(Calendar.DAY_OF_YEAR) != lastCal.get(Calendar.DAY_OF_YEAR)
                || nowCal.get(Calendar.YEAR) != lastCal.get(Calendar.YEAR)) {
            // The time is stored before anything is sent, so a repeat call later the same day sees
            // today's date and does nothing.
            CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setLatestDauTimestamp(nowCal.getTimeInMillis());
            // Sends a Firebase event through IntentUtil, then the ActiveUsers stat. A null
            // category means no log-level gate applies.
            IntentUtil.sendFirebaseEventIfPossible(context, "active_users_cdo",
                    IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "active_users_reported_once_a_day");

            broadcastStats(context, "ActiveUsers", null);
        }
    }

    /**
     * Reports MonthlyActiveUsers at most once per local calendar month, and always reports when
     * the stored value is 0.
     */
    private static void reportMau(Context context) {
        long monthlyActiveUser = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLatestMauTimestamp();
        Calendar nowCal = Calendar.getInstance();
        Calendar lastCal = Calendar.getInstance();

        lastCal.setTimeInMillis(monthlyActiveUser);

        // If the recorded last time (lastCal) is a different month than current month (nowCal), report statistics
        if (monthlyActiveUser == 0 || lastCal.get(Calendar.MONTH) != nowCal.get(Calendar.MONTH) || lastCal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR)) {
            // Save current time as last reported time
            CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setLatestMauTimestamp(System.currentTimeMillis());
            // Unlike reportDau, no Firebase event goes out here. The saved time comes from
            // System.currentTimeMillis() rather than nowCal.
            broadcastStats(context, "MonthlyActiveUsers", null);
        }
    }


    /**
     * Passes straight to StatsDispatcher.sendInactivePingEvent with no gating.
     */
    public static void broadcastInactiveUserPing(Context context) {
        StatsDispatcher.sendInactivePingEvent(context.getApplicationContext());
    }

    /**
     * Dispatches a Charging stat directly, without an Intent, and then retries the handshake if it
     * is missing. The same retry follows the daily alarm in onReceive.
     */
    public static void broadcastSystemCharge(Context context) {
        AppLog.logDebug(TAG, "ACTION_SYSTEM_CHARGE. Dispatching stat events");
        StatsDispatcher.dispatchStatEvent(context.getApplicationContext(), "Charging");
        UpgradeUtil.tryHandshakeAgainIfMissing(context, TAG);
    }


    /**
     * Stores the caller's timestamp rather than the current time, so the record holds the time the
     * caller passes in.
     */
    public static void broadCastActivityShown(Context context, long timestamp) {
        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, "ActivityShown");
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, timestamp);

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    /**
     * Like broadCastActivityShown, but it also carries the ad unit id.
     */
    public static void broadCastAdShown(Context context, long timestamp, String adUnitID) {
        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, "AdShown");
        broadcastIntent.putExtra(PARAM_EXTRA_AD_UNIT_ID_STRING, adUnitID);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, timestamp);

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    /**
     * The impression-time string itself becomes the event name.
     */
    public static void broadCastImpressionShownLessThan(Context context, String adImpressionTime) {
        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, adImpressionTime);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    public static void broadCastNoShow(Context context, String noShowEvent) {
        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, noShowEvent);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    /**
     * Sends only when "adservice" appears in the log-level string. A null context skips the send
     * and only logs.
     */
    public static void broadCastAdStats(Context context, String event) {
        if (context != null && new TextMatcher(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevelString()).containsText("adservice")) {

            Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, event);
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

            StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
        } else {
            AppLog.logDebug(TAG, "Logging disabled for - adservice");
        }
    }

    /**
     * Sends the stat when the category is null or empty, when the log-level string contains the
     * category, or when the package is in the bypass list. For example, category "adservice" with
     * a level string lacking it sends only for a bypass-listed package. A null context never
     * sends, because the bypass check also needs a context.
     */
    public static void broadcastStats(Context context, String stat, String loggingLevelCategory) {
        AppLog.logDebug(TAG, "broadcastStats: stat = " + stat + " ," +
                "loggingLevel = " + loggingLevelCategory);
        boolean bypassLoggingLevel = false;

        if (context != null && context.getPackageName() != null
                && packageNamesBypassList.contains(context.getPackageName())) {
            bypassLoggingLevel = true;
        }

        // Apps in the bypass list send every stat regardless of the logging level
        if (context != null && (TextUtils.isEmpty(loggingLevelCategory)
                || new TextMatcher(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLogLevelString()).containsText(loggingLevelCategory))
                || bypassLoggingLevel) {
            Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, stat);
            broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

            StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
        } else {
            AppLog.logDebug(TAG, "Logging disabled for - " + loggingLevelCategory);
        }
    }

    /**
     * Sends "ad_click_" + provider with the zone and ad unit; ads loaded from the card list are skipped.
     */
    public static void broadCastAdClickEventProvider(Context context, @Nullable AdProfileModel adProfileModel, String eventFull, String adUnitId, String zone) {

        if (adProfileModel != null && AdResultSet.LoadedFrom.CARD_LIST.equals(adProfileModel.getLoadedFrom())) {
            return;
        }

        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        // For example, eventFull "p1" with zone "z" gives the event name "ad_click_p1;zone=z".
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, "ad_click_" + eventFull + ";zone=" + zone);
        broadcastIntent.putExtra(PARAM_EXTRA_AD_UNIT_ID_STRING, adUnitId);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    /**
     * Sends eventType + "_" + provider with the zone and ad unit; ads loaded from the card list are skipped.
     */
    public static void broadCastAdCallbackEventProvider(Context context, @Nullable AdProfileModel adProfileModel, String eventType, String providerString, String adUnitId, String zone) {
        if (adProfileModel != null && AdResultSet.LoadedFrom.CARD_LIST.equals(adProfileModel.getLoadedFrom())) {
            return;
        }

        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        // For example, eventType "loaded", provider "p" and zone "z" give "loaded_p;zone=z".
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, eventType + "_" + providerString + ";zone=" + zone);
        broadcastIntent.putExtra(PARAM_EXTRA_AD_UNIT_ID_STRING, adUnitId);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    /**
     * Sends the event with the zone; ads loaded from the card list are skipped.
     */
    public static void broadCastWaterfallEventProvider(Context context, @Nullable AdProfileModel adProfileModel, String eventFull, String zone) {
        if (adProfileModel != null && AdResultSet.LoadedFrom.CARD_LIST.equals(adProfileModel.getLoadedFrom())) {
            return;
        }

        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        // Only the zone is appended, and no ad unit id is attached.
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, eventFull + ";zone=" + zone);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    /**
     * Passes the whole list under the array key through dispatchStatArrayEvent rather than
     * insertStatEvent. One timestamp covers every event in the list.
     */
    public static void broadCastSettingsClickEvents(Context context, StatEventList events) {
        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_ARRAY, events);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsDispatcher.dispatchStatArrayEvent(context.getApplicationContext(), broadcastIntent);
    }

    public static void broadcastApiEvents(Context context, String statEvent) {
        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, statEvent);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    /**
     * Wraps a single event in a new StatEventList so it takes the same array path as the list
     * overload.
     */
    public static void broadCastSettingsClickEvents(Context context, String event) {
        StatEventList events = new StatEventList();
        events.add(event);

        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_ARRAY, events);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsDispatcher.dispatchStatArrayEvent(context.getApplicationContext(), broadcastIntent);
    }

    /**
     * Same path as the list form of broadCastSettingsClickEvents: one array extra and one shared
     * timestamp.
     */
    public static void broadCastPermissionClickEvents(Context context, StatEventList events) {
        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_ARRAY, events);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());
        StatsDispatcher.dispatchStatArrayEvent(context.getApplicationContext(), broadcastIntent);
    }

    /**
     * When the enableWicStats preference is true, events containing "wic_a" are dropped, except
     * the two search events. When the flag is false or unset, every event is sent. For example,
     * with the flag on, "wic_a_close" is dropped, while "wic_a_search_during_ring" and
     * "wic_b_close" are sent.
     */
    public static void broadCastWicClickEvent(Context context, String event) {
        SharedPreferences sharedPreferences =
                android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean("enableWicStats", false)
                && !event.equals("wic_a_search_during_call")
                && !event.equals("wic_a_search_during_ring")) {
            if (event.contains("wic_a")) return;
        }

        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, event);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    public static void broadCastOptinClickEvent(Context context, String event) {
        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, event);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    public static void broadCastAfterCallClickEvent(Context context, String event) {
        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, event);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    /**
     * The fill-type string is the event name, and the ad unit id goes in its own extra.
     */
    public static void broadCastFillType(Context context, String fillType, String adUnitId) {
        Intent broadcastIntent = new Intent(context, StatsDispatcher.class);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_STRING, fillType);
        broadcastIntent.putExtra(PARAM_EXTRA_AD_UNIT_ID_STRING, adUnitId);
        broadcastIntent.putExtra(PARAM_EXTRA_EVENT_TIMESTAMP, System.currentTimeMillis());

        StatsDispatcher.insertStatEvent(context.getApplicationContext(), broadcastIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null action only logs an error and returns.
        if (intent.getAction() == null) {
            AppLog.logError(TAG, "Stat action is null");
            return;
        }

        // A switch on a String compares with equals, so the action must match ACTION_DAILY_ALARM
        // exactly. The null check above prevents the NullPointerException a null switch value
        // would throw.
        switch (intent.getAction()) {

            case ACTION_DAILY_ALARM:
                AppLog.logDebug(TAG, "ACTION_DAILY_ALARM. Dispatching stat events");
                // Stat handling, tagged "Alarm", runs before the handshake retry, the same order
                // broadcastSystemCharge uses.
                StatsUtils.checkStatsHandling(context, "Alarm");
                UpgradeUtil.tryHandshakeAgainIfMissing(context, TAG);
                break;
        }
    }
}
