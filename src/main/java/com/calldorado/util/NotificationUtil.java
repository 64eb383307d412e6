/*
 * Creates notification channels, posts the overlay call notification, and schedules or cancels
 * exact AlarmManager broadcasts for reopt-in and aftercall reminder notifications. Reminder
 * scheduling starts in scheduleAfterCallNotification. It checks the setup string, lets
 * checkIfNotificationShouldShow remove an older lower-priority reminder for the same number, then
 * claims a slot through addNotificationToList and getIndexToBeReplaced before setting the alarm.
 * State is shared through two strings in the aftercall config: a comma-separated slot list of
 * "key:time" items and a ';'-separated list of phone entries. initAftercallNotificationList has to
 * fill the slot list first, since an empty slot list makes addNotificationToList return -1 and
 * nothing is scheduled.
 */
package com.calldorado.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.core.SettingsHandler;
import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.notifications.CallReminderNotificationReceiver;
import com.calldorado.notifications.ReoptinNotificationReceiver;
import com.calldorado.search.Search;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Notifications and alarms share one int id space built from several schemes: day*11 for reopt-in
 * and reactivate alarms, 101 upward for update opt-in, slot index for aftercall reminders, and
 * 14423 for the overlay notification.
 */
public class NotificationUtil {
    public static final String TAG = "NotificationUtil";
    /**
     * Marks an unused reminder slot in the comma-separated slot list; addNotificationToList takes
     * the first one before it replaces anything.
     */
    public static final String FREE_SLOT = "none:0";

    /**
     * Reopt-in id = day * 11, so day 3 gives 33; the same formula is used to schedule, cancel and
     * remove.
     */
    private static final int REOPTIN_FACTOR = 11;
    /**
     * Reminder id = slot index * 1, so ids run from 0 to limit - 1 and -1 means no slot.
     */
    private static final int REMINDER_FACTOR = 1;


    /**
     * On API 26 and above this registers a default-importance channel with badges off; below that
     * it does nothing, since channels do not exist there.
     */
    public static void createNotificationChannel(Context context, String name, String description, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);

            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Sets an exact wake-up alarm at showAt, in epoch milliseconds, that broadcasts to
     * ReoptinNotificationReceiver with the id both as extra and as request code. With the same id
     * and action, FLAG_UPDATE_CURRENT yields the same PendingIntent, so scheduling an id again
     * replaces its earlier alarm and the cancel methods can rebuild it. Any exception is only
     * logged.
     */
    public static void scheduleReoptinNotification(Context context, int id, long showAt) {
        try {
            Intent intent = new Intent(context, ReoptinNotificationReceiver.class);
            intent.putExtra("notificationId", id);
            intent.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager =
                    (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }

            // Doze defers plain exact alarms on API 23+, so setExactAndAllowWhileIdle is used
            // there; on API 19-22 set became inexact, so setExact is needed; older versions treat
            // set as exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, showAt, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, showAt, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, showAt, pendingIntent);
            }
            Logger.logInfo(TAG, "scheduleReoptinNotification id = " + id);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    /**
     * Posts a max-priority call notification whose full-screen intent opens CallerIdActivity with
     * the overlayNotification flag. The channel is created first because on API 26+ a notification
     * posted to a missing channel is not shown. The fixed id 14423 means each call replaces the
     * previous overlay notification.
     */
    public static void sendOverlayNotification(final Context context) {

        NotificationUtil.createOverlayNotificationChannel(context);

        String title = LocalizedStrings.getInstance(context).overlayNotificationTitle;

        Intent intent = new Intent(context, CallerIdActivity.class);
        intent.putExtra("overlayNotification", true);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 without an update flag reuses any matching PendingIntent as it is; its
        // only extra never changes, so nothing goes stale.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

        // The channel id "14423" has to match the one registered in
        // createOverlayNotificationChannel; on API 26+ that channel's high importance, not
        // setPriority, decides how the notification is shown.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "14423")
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.cdo_ic_overlay_notification)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setWhen(System.currentTimeMillis())
                        .setFullScreenIntent(pendingIntent, true)
                        .setAutoCancel(true);

        final Notification notification = builder.build();

        NotificationManagerCompat notificationManagerCompat =
                NotificationManagerCompat.from(context);

        notificationManagerCompat.notify(14423, notification);


        // notify has already run at this point, so a user with notifications disabled only skips
        // the stats broadcast, the Firebase event and the log.
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            return;
        }

        Logger.logDebug(TAG, "sendOverlayNotification: Notify");

        StatsReceiver.broadcastNotificationsStats(context,
                "overlay_permission_notification_shown_first");

        IntentUtil.sendFirebaseEventIfPossible(context, "WB_Notification_Displayed",
                IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");

        Logger.logDebug(
                "STATS BABY",
                "overlay_permission_notification_shown_first"
        );
    }

    /**
     * Registers channel 14423 with high importance, which lets the full-screen call notification
     * pop up. If the channel already exists, the system keeps its importance and only updates the
     * name and description.
     */
    private static void createOverlayNotificationChannel(final Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(
                    "14423",
                    "Caller ID Channel",
                    importance
            );

            channel.setDescription(
                    "Get call information results in the end of every call"
            );

            channel.setShowBadge(false);

            NotificationManager notificationManager =
                            context.getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Cancels an update opt-in alarm by rebuilding the PendingIntent with the receiver, action and
     * request code used when scheduling; extras take no part in PendingIntent matching.
     * getBroadcast with FLAG_UPDATE_CURRENT creates the PendingIntent if none exists, so
     * cancelling an id that was never scheduled changes nothing.
     */
    public static void cancelScheduledUpdateoptinNotification(Context context, int id) {
        try {
            Intent intent = new Intent(context, ReoptinNotificationReceiver.class);
            intent.putExtra("notificationId", id);
            intent.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }

            alarmManager.cancel(pendingIntent);
            Logger.logInfo(TAG, "cancelScheduledReoptinNotification id = " + id);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }


    /**
     * Rebuilds the PendingIntent from scheduleReoptinNotification for this id and cancels its
     * alarm; a notification already on screen stays, which removeExistingNotification handles.
     */
    public static void cancelScheduledReoptinNotification(Context context, int id) {
        try {
            Intent intent = new Intent(context, ReoptinNotificationReceiver.class);
            intent.putExtra("notificationId", id);
            intent.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }

            alarmManager.cancel(pendingIntent);

            Logger.logInfo(TAG, "cancelScheduledReoptinNotification id = " + id);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }
    
    /**
     * Reopt-in ids depend only on the day, so the day list from the reopt-in conditions is enough
     * to rebuild them: days 1 and 3 give ids 11 and 33. An exception stops the loop and is logged.
     */
    public static void cancelAllScheduledReoptinNotifications(Context context) {
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            List<Integer> daysToShow = PermissionsUtil.getShowDays(configs.getPermissionsConfig().getReOptinNotificationConditions());

            for (int day : daysToShow) {
                int id = day * REOPTIN_FACTOR;
                cancelScheduledReoptinNotification(context, id);
            }

            Logger.logInfo(TAG, "cancelAllScheduledReoptinNotifications");
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    /**
     * Cancels shown reopt-in notifications and drops their phone entries, using the same day*11
     * ids as scheduling. Pending alarms are left alone; cancelAllScheduledReoptinNotifications
     * stops those.
     */
    public static void removeAllExistingReoptinNotifications(Context context) {
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

            List<Integer> daysToShow = PermissionsUtil.getShowDays(configs.getPermissionsConfig().getReOptinNotificationConditions());

            for (int day : daysToShow) {
                int id = day * REOPTIN_FACTOR;
                removeExistingNotification(context, id);
            }

            Logger.logInfo(TAG, "removeAllExistingReoptinNotifications");
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    public static void cancelAllScheduledUpdateOptinNotifications(Context context) {
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

            // Only the number of comma-separated entries matters, not their values: "1,3,7" gives
            // ids 101, 102 and 103. An empty string still splits into one element, so id 101 gets
            // cancelled.
            int updates = configs.getCommunicationConfig().getUpdateOptinDays().split(",").length;

            // Update opt-in notification ids start at 101
            for (int day = 0; day < updates; day++) {
                int id = 100 + 1 + day;
                cancelScheduledUpdateoptinNotification(context, id);
            }

            Logger.logInfo(TAG, "cancelAllScheduledReoptinNotifications");
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    /**
     * Uses the same id range as cancelAllScheduledUpdateOptinNotifications, but removes shown
     * notifications and their stored phone entries instead of alarms.
     */
    public static void removeAllExistingUpdateOptinNotifications(Context context) {
        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

            int updates = configs.getCommunicationConfig().getUpdateOptinDays().split(",").length;

            for (int day = 0; day < updates; day++) {
                int id = 100 + 1 + day;
                removeExistingNotification(context, id);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }
    
    /**
     * Cancels the shown notification with this id and drops every stored phone-data entry whose
     * id field (index 1) equals this id. Kept entries are written back, each followed by ';', and the
     * stored string changes only when something was dropped. The cancel runs whether or not an
     * entry matched.
     */
    public static void removeExistingNotification(Context context, int id) {
        try {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager == null) {
                return;
            }

            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

            List<String> phoneData = new ArrayList<>();
            // Arrays.asList returns a fixed-size list whose iterator cannot remove, so the parts
            // are copied into an ArrayList before iterator.remove is used below.
            phoneData.addAll(Arrays.asList(configs.getAftercallConfig().getAftercallNotificationNumberList().split(";")));

            String updatePhoneData = "";
            boolean isRemoved = false;

            Iterator<String> iterator = phoneData.iterator();
            while (iterator.hasNext()) {
                String data = iterator.next();
                String[] fields = data.split(",");
                // The id is compared as a string, and entries with fewer than two fields are kept.
                // Example: stored "p1,2,3;p2,5,4;" with id 5 writes back "p1,2,3;".
                if (fields.length > 1 && fields[1].equals(Integer.toString(id))) {
                    isRemoved = true;
                    iterator.remove();
                    continue;
                }
                updatePhoneData += data + ";";

            }

            if (isRemoved) {
                configs.getAftercallConfig().setAftercallNotificationNumberList(updatePhoneData);
            }

            notificationManager.cancel(id);

            Logger.logInfo(TAG, "removeExistingNotification id = " + id);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    /**
     * Cancels every notification this app has posted, including the overlay and reminders, but
     * leaves pending alarms, the slot list and the phone entries as they are.
     */
    public static void removeAllNotifications(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager == null) {
                return;
            }

            notificationManager.cancelAll();

            Logger.logInfo(TAG, "removeAllNotifications");
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    /**
     * Schedules one alarm per configured day and hour. Users who have not accepted get alarms from
     * the reopt-in conditions when the sync trigger is install or update and that trigger is
     * active there. Accepted users get alarms from the reactivate conditions only when all calls
     * and contacts are disabled and the trigger is settings or update. Any other case schedules
     * nothing.
     */
    public static void scheduleReoptinNotifications(Context context) {

        Configs configs =
                CalldoradoApplication.getInstance(context).getConfigs();

        if (!configs.getPermissionsConfig().getReOptinEnable()) {
            return;
        }

        if (!PermissionsUtil.isCalldoradoAccepted(context)) {
            if (((configs.getCommunicationConfig().getSyncTrigger().equals("install") &&
                    PermissionsUtil.isTriggerActivated(configs.getPermissionsConfig().getReOptinNotificationConditions(), "install")) ||
                    (configs.getCommunicationConfig().getSyncTrigger().equals("update") &&
                            PermissionsUtil.isTriggerActivated(configs.getPermissionsConfig().getReOptinNotificationConditions(), "update")))) {

                List<Integer> hours = PermissionsUtil.getShowHours(configs.getPermissionsConfig().getReOptinNotificationConditions());
                for (int hour : hours) {
                    // The day list is read again for each hour, and ids depend only on the day, so
                    // every hour reuses the same ids and PendingIntents.
                    List<Integer> daysToShow = PermissionsUtil.getShowDays(configs.getPermissionsConfig().getReOptinNotificationConditions());
                    for (int day : daysToShow) {

                        // Example: at 15:30 with day 2 and hour 10, the alarm is two days ahead at
                        // 10:00:00 with id 22. Milliseconds keep their current value. Day 0 with
                        // an hour already past gives a time in the past, which AlarmManager fires
                        // at once.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, day);
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);

                        int id = day * REOPTIN_FACTOR;

                        NotificationUtil.scheduleReoptinNotification(context, id, calendar.getTimeInMillis());
                        Logger.logDebug(TAG, "scheduleReoptinNotification id = " + id + " when = " + calendar.getTime().toString());
                    }
                }
            }
        } else {
            if (SettingsHandler.getInstance(context).allCallsAndContactsDisabled()) {
                if ((configs.getCommunicationConfig().getSyncTrigger().equals("settings") &&
                        PermissionsUtil.isTriggerActivated(configs.getPermissionsConfig().getReActivateNotificationConditions() ,"settings")) ||
                        (configs.getCommunicationConfig().getSyncTrigger().equals("update") &&
                                PermissionsUtil.isTriggerActivated(configs.getPermissionsConfig().getReActivateNotificationConditions(), "update"))) {
                    List<Integer> hours = PermissionsUtil.getShowHours(configs.getPermissionsConfig().getReActivateNotificationConditions());
                    for (int hour : hours) {
                        List<Integer> daysToShow = PermissionsUtil.getShowDays(configs.getPermissionsConfig().getReActivateNotificationConditions());
                        for (int day : daysToShow) {

                            // Same computation as the reopt-in branch, so both branches share the
                            // day*11 ids and the same receiver.
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DATE, day);
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);

                            int id = day * REOPTIN_FACTOR;

                            NotificationUtil.scheduleReoptinNotification(context, id, calendar.getTimeInMillis());
                            Logger.logDebug(TAG, "scheduleReoptinNotification id = " + id + " when = " + calendar.getTime().toString());
                        }
                    }
                }
            }
        }
    }

//------------------------------------------------------------------------------------------------------
    /*
        Setup logic for Aftercall Reminder Notifications
     */
//------------------------------------------------------------------------------------------------------

    public static void initAftercallNotificationList(Configs config) {

        // Pads the slot list with FREE_SLOT items up to the limit from the setup string. For
        // example, "last:123,none:0" with limit 4 becomes "last:123,none:0,none:0,none:0". A list
        // already at or over the limit is neither trimmed nor written.
        int limit = getItensAllowedPerTime(config.getAftercallConfig().getAftercallNotificationsSetup());
        String notificationString = config.getAftercallConfig().getAftercallNotificationsList();
        String[] editStringlist = notificationString.split(",");

        if (notificationString.isEmpty() || editStringlist.length < limit) {
            // An empty string splits into one empty element, so there i starts at 0 and the first
            // slot is added without a leading comma. Example: limit 3 on an empty list stores
            // "none:0,none:0,none:0", and limit 0 stores an empty list.
            for (int i = notificationString.isEmpty() ? 0 : editStringlist.length; i < limit; i++) {
                if (notificationString.isEmpty()) {
                    notificationString = notificationString.concat(FREE_SLOT);
                } else {
                    notificationString = notificationString.concat(",")
                            .concat(FREE_SLOT);
                }
            }
            config.getAftercallConfig().setAftercallNotificationsList(notificationString);
            Logger.logDebug(TAG, "initAftercallNotificationList = " + notificationString);
        }
    }

    /**
     * Schedules a reminder alarm for the call in cdoResult, reading screen_type, aftercallTime,
     * screenName and phoneStateData from the bundle. A missing "delay" in the setup gives -1 and
     * nothing is scheduled, while a delay of 0 fires right away. The slot index from
     * addNotificationToList serves as both the alarm request code and the notification id.
     */
    public static void scheduleAfterCallNotification(Context context, Search cdoResult,
                                                     Bundle bundle) {
        try {
            Configs configs =
                    CalldoradoApplication.getInstance(context).getConfigs();
            int delay = getDelayInMinutes(configs.getAftercallConfig().getAftercallNotificationsSetup());

            Calendar calendar = Calendar.getInstance();

            // In debug config the alarm is set for now, but the parsed delay below still has to be
            // zero or more.
            if (configs.getDebugConfig().isDebugConfig()) {
                calendar.add(Calendar.MILLISECOND, 0000);
            } else {
                calendar.add(Calendar.MINUTE, delay);
            }

            long showAt = calendar.getTimeInMillis();
            int screenType = bundle.getInt("screen_type");
            boolean isTypeEnabled = isTypeEnabled(configs.getAftercallConfig().getAftercallNotificationsSetup(),
                    screenType);

            if (delay >= 0 && isTypeEnabled) {
                // This check can already remove an older, lower-priority reminder for the same
                // number before a slot is claimed.
                if (checkIfNotificationShouldShow(context, cdoResult, screenType)) {
                    // checkIfNotificationShouldShow returns true for a null result, so null is
                    // caught here, before any slot or phone entry is written.
                    if (cdoResult == null) {
                        return;
                    }

                    // Claims a free or replaceable slot and records "key:aftercallTime" in it;
                    // this runs before addAftercallNotification, which stores the number with the
                    // returned id.
                    int id = addNotificationToList(context,
                            screenType,
                            String.valueOf(bundle.getLong("aftercallTime")));

                    if (id == -1) {
                        Logger.logError(TAG, "Notification not scheduled -> no slot available");
                        return;
                    }

                    // The phone entry lets checkIfNotificationShouldShow find this reminder by
                    // number later and lets removeExistingNotification drop it by id.
                    configs.getAftercallConfig().addAftercallNotification(cdoResult.getFormattedPhone(), id, screenType);

                    Intent intent = new Intent(context, CallReminderNotificationReceiver.class);
                    intent.putExtra("screen_type", screenType);
                    intent.putExtra("notificationId", id);
                    intent.putExtra("search", Search.toJson(cdoResult).toString());
                    intent.putExtra("screenName", bundle.getString("screenName"));
                    intent.putExtra("phoneStateData", bundle.getString("phoneStateData"));
                    intent.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW");

                    // FLAG_UPDATE_CURRENT puts the new extras into any PendingIntent already using
                    // this slot id, and the alarm set below replaces the earlier one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast
                            (context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    AlarmManager alarmManager =
                            (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    if (alarmManager == null) {
                        Logger.logError(TAG, "Notification not scheduled -> alarmManager = null");
                        return;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, showAt, pendingIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, showAt, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, showAt, pendingIntent);
                    }

                    Logger.logInfo(TAG, "callDuration " + bundle.getLong("callDuration"));
                    Logger.logInfo(TAG, "screenType " + screenType + " " + bundle.getString(
                            "screenName"));
                    Logger.logInfo(TAG, "aftercallTime " + new Date(
                            bundle.getLong("aftercallTime")).toString());
                    Logger.logInfo(TAG, "scheduleAfterCallNotification id = " + id);
                }
            } else {
                Logger.logError(TAG, "Notification not scheduled -> delay = " + delay + " " +
                        "typeEnabled = " + isTypeEnabled);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    /**
     * Returns false when a stored phone entry contains this number and its stored screen type at
     * index 2 does not lose to the new one. When it loses, the old notification is removed and
     * true is returned, and with several matching entries the last one decides. Example: stored
     * "p,2,9" and new type 3 removes id 2 and returns true; new type 9 against a stored 3 returns
     * false. A non-numeric type or id throws into the caller's catch.
     */
    private static boolean checkIfNotificationShouldShow(Context context, Search cdoResult,
                                                         int screenType) {
        // The list is read once, so removeExistingNotification rewriting the stored string does
        // not change the entries this loop walks.
        List<String> phoneData = Arrays.asList(
                CalldoradoApplication.getInstance(context).getConfigs()
                        .getAftercallConfig().getAftercallNotificationNumberList()
                        .split(";"));

        boolean isShowing = true;
        for (String data : phoneData) {
            if (cdoResult != null && data.contains(cdoResult.getFormattedPhone())) {
                isShowing = false;
                String[] delimitedString = data.split(",");
                if (delimitedString.length > 2 &&
                        hasNotificationPriority(screenType, Integer.parseInt(delimitedString[2]))) {
                    removeExistingNotification(context, Integer.parseInt(delimitedString[1]));
                    isShowing = true;
                }
            }
        }

        return isShowing;
    }

    /**
     * Ranks missed (3) above redial (4) above any other type, and only a strictly higher new type
     * wins, so equal types return false. Example: (4, 9) is true, while (4, 3) and (9, 4) are
     * false.
     */
    private static boolean hasNotificationPriority(int newScreenType, int oldScreenType) {
        if (newScreenType == 3 && oldScreenType != 3) {
            return true;
        }

        if (newScreenType == 4) {
            if ((oldScreenType == 4 || oldScreenType == 3)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Looks in the ';'-separated setup for segments containing "types" and checks them by
     * substring for this screen type's key. For example, "types=missed,last" enables type 3 and
     * every type other than 3 and 4. A null setup throws, is logged, and gives false.
     */
    public static boolean isTypeEnabled(String enabledTypes, int screenType) {
        try {
            String[] types = enabledTypes.split(";");
            for (String type : types) {
                if (type.contains("types")) {
                    if (type.contains(convertScreenTypeToKey(screenType))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Reads the value after '=' in the first segment containing "limit" and drops its sign, so
     * "limit=-3" gives 3. A missing key or unparsable value gives 0. Math.abs leaves
     * Integer.MIN_VALUE negative, which also pads no slots.
     */
    public static int getItensAllowedPerTime(String notificationConfig) {
        try {

            String[] items = notificationConfig.split(";");
            for (String item : items) {
                if (item.contains("limit")) {
                    return Math.abs(Integer.parseInt(item.split("=")[1]));
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
        return 0;
    }

    /**
     * Reads the minutes after '=' in the first segment containing "delay", so "limit=3;delay=30"
     * gives 30. Missing or unparsable values give -1 and negative values pass through; either
     * makes scheduleAfterCallNotification skip the reminder.
     */
    public static int getDelayInMinutes(String notificationConfig) {
        try {
            String[] items = notificationConfig.split(";");
            for (String item : items) {
                if (item.contains("delay")) {
                    return Integer.parseInt(item.split("=")[1]);
                }
            }

        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
        return -1;
    }

    /**
     * Rewrites the slot list with newLog at position, keeping every other item in order. A
     * position outside the list, such as -1, changes nothing but still writes the list back.
     * Example: "none:0,last:5" with position 0 and "missed:9" stores "missed:9,last:5".
     */
    public static void updateNotificationList(Context context, String newLog, int position) {
        try {

            Configs configs =
                    CalldoradoApplication.getInstance(context).getConfigs();
            String[] editStringlist = configs.getAftercallConfig().getAftercallNotificationsList().split(",");
            List<String> slots = new ArrayList<>();

            for (int i = 0; i < editStringlist.length; i++) {
                if (i == position) {
                    slots.add(newLog);
                } else {
                    slots.add(editStringlist[i]);
                }
            }

            String updatedList = "";

            for (int i = 0; i < slots.size(); i++) {
                if (i == 0) {
                    updatedList = updatedList.concat(slots.get(i));
                } else {
                    updatedList = updatedList.concat(",").concat(slots.get(i));
                }
            }

            configs.getAftercallConfig().setAftercallNotificationsList(updatedList);
            Logger.logDebug(TAG, "updateNotificationList = " + updatedList);
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    /**
     * Returns the slot index used, times REMINDER_FACTOR, which is the reminder id. The first
     * FREE_SLOT wins; otherwise getIndexToBeReplaced picks a slot by priority. A result of -1
     * means no slot may be replaced, and the list is then written back unchanged.
     */
    public static int addNotificationToList(Context context, int screenType, String data) {

        int notificationId = -1;

        try {
            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
            String screenName = convertScreenTypeToKey(screenType);
            String[] editStringlist = configs.getAftercallConfig().getAftercallNotificationsList().split(",");
            List<String> slots = new ArrayList<>();

            for (int i = 0; i < editStringlist.length; i++) {
                slots.add(editStringlist[i]);
            }

            // Use a free slot if there is one, otherwise replace the entry with the lowest priority
            if (slots.contains(FREE_SLOT)) {
                notificationId = slots.indexOf(FREE_SLOT);
            } else {
                notificationId = getIndexToBeReplaced(editStringlist, screenName);
            }
            Logger.logDebug(TAG, "notificationId with less priority = " + notificationId);

            NotificationUtil.updateNotificationList(context,
                    screenName.concat(":").concat(data), notificationId);

        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
        return (REMINDER_FACTOR * notificationId);
    }

    /**
     * Parses each "type:time" slot and picks the oldest slot of the lowest-ranked type the new
     * screen may displace. last can replace only last; redial replaces last, else redial; missed
     * replaces last, else redial, else missed. Example: "missed:100,last:300,last:200" with a new
     * redial gives index 2, the oldest last. An item without ':' or without a numeric time throws
     * to the caller's catch.
     */
    private static int getIndexToBeReplaced(String[] editStringList, String screenName) {
        List<String> types = new ArrayList<>();
        List<Long> alltime = new ArrayList<>();
        long[] ordenedTime = new long[editStringList.length];

        int removedIndex = -1;

        for (int i = 0; i < editStringList.length; i = i + 1) {
            String[] parsedItem = editStringList[i].split(":");
            types.add(parsedItem[0]);
            long time = Long.valueOf(parsedItem[1]);
            ordenedTime[i] = time;
            alltime.add(time);
        }

        Arrays.sort(ordenedTime);

        switch (screenName) {
            case "last":
                if (types.contains("last")) {
                    removedIndex = getOldestIndexFromScreen("last", ordenedTime,
                            alltime, types);
                }
                break;
            case "redial":
                if (types.contains("last")) {
                    removedIndex = getOldestIndexFromScreen("last", ordenedTime,
                            alltime, types);
                } else if (types.contains("redial")) {
                    removedIndex = getOldestIndexFromScreen("redial", ordenedTime,
                            alltime, types);

                }
                break;

            case "missed":
                if (types.contains("last")) {
                    removedIndex = getOldestIndexFromScreen("last", ordenedTime,
                            alltime, types);

                } else if (types.contains("redial")) {
                    removedIndex = getOldestIndexFromScreen("redial", ordenedTime,
                            alltime, types);

                } else if (types.contains("missed")) {
                    removedIndex = getOldestIndexFromScreen("missed", ordenedTime,
                            alltime, types);
                }
                break;
        }

        return removedIndex;
    }

    /**
     * Walks the times from oldest to newest, maps each back to its slot with indexOf, and returns
     * the first slot whose type matches, or -1 when none does.
     */
    private static int getOldestIndexFromScreen(String screenName, long[] ordenedTime,
                                                List<Long> alltime,
                                                List<String> types) {
        for (int i = 0; i < ordenedTime.length; i++) {
            int index = alltime.indexOf(ordenedTime[i]);
            if (screenName.equals(types.get(index))) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Maps 3 to missed, 4 to redial and every other type to last; these keys name the slots and
     * are matched against the types setup.
     */
    private static String convertScreenTypeToKey(int screenType) {
        String key = "last";
        switch (screenType) {
            case 3:
                key = "missed";
                break;
            case 4:
                key = "redial";
                break;
            default:
                key = "last";
                break;
        }
        return key;
    }

    /**
     * Reverses convertScreenTypeToKey, giving 9 for any other key, so last maps to 9 rather than
     * back to the type it came from.
     */
    private static int convertScreenKeyToType(String screenName) {
        int screenType = 9;

        switch (screenName) {
            case "missed":
                screenType = 3;
                break;
            case "redial":
                screenType = 4;
                break;
            default:
                screenType = 9;
                break;
        }
        return screenType;
    }

}
