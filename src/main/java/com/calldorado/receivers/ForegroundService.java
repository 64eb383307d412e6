/*
 * Runs as a foreground service for one phone call and turns each phone-state broadcast into
 * call-start and call-end handling. onStartCommand takes the broadcast wrapped in the extra_intent
 * extra. loadCallState then pulls settings, configs and the shared PhoneState from the application
 * object, and processIntent compares the stored previous state with the new one before dispatching
 * to onCallStateChanged. Ringing or off-hook leads to onCallStarted (resets, WIC, blocking, ads,
 * search). Idle leads to onCallEnded, which starts CallerIdActivity or reports a CALL_ENDED_
 * reason, then finishes the service. Search results refresh the notification, and each refresh
 * re-arms a timeout that stops the service once the phone is idle.
 */
package com.calldorado.receivers;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.CallController;
import core.CallLogCallback;
import app.core.CallLogListener;
import app.core.CallLogEntry;
import core.LocalizedStrings;
import app.core.AdsInitKt;
import core.AppLog;
import app.core.CallBlocker;
import core.NoShowList;
import app.core.PackageFilter;
import app.core.PermissionHelper;
import app.core.PhoneState;
import app.core.PrefsUtil;
import app.core.ForegroundServiceBinder;
import app.core.SettingsHandler;
import app.core.TargetingStore;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdLoadingService;
import com.calldorado.ad.WaterfallLoader;
import com.calldorado.android.R;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.receivers.chain.AbstractReceiver;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventRepository;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.ui.wic.WICController;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.WaterfallUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Bound clients reach this instance through the public binder returned by onBind, and can call
 * startForegroundWithNotification, processIntent, loadCallState and finishService on it directly.
 */
public class ForegroundService extends Service {
    private static final String TAG = "ForegroundService";
    // Needed to access the WIC and objects needed for starting the WIC components
    private CalldoradoApplication calldoradoApplication;

    /**
     * Taken from the application object in loadCallState only after the SDK-initialized check
     * passes, so it stays null when loadCallState returns early; startAfterCallActivity tests it
     * for null before use.
     */
    private WICController wicController;

    /**
     * Receives the normalized number in onCallStarted, only once that number is valid and not an
     * emergency number.
     */
    private TargetingStore callNumberHolder;

    // Object that keeps the current phone state
    private PhoneState phoneStateData;

    /**
     * Phone state read from the shared PhoneState at the start of loadCallState, before that
     * object is overwritten with the new broadcast's state; comparing it with the new state tells
     * first broadcasts from repeats. It is replaced by 0 when the stored state is stale, and set
     * to the idle state at the end of the idle case in onCallStateChanged.
     */
    private int previousState;
    /**
     * Time of the stored phone state, from getPhoneStateTime; together with previousState it
     * decides whether the stored state is older than 7,200,000 ms (two hours) and should be
     * ignored.
     */
    private long callStartTime;
    // Here for accessing what the user currently has accepted or not
    private SettingsHandler userSettings;

    /**
     * Application context set in onCreate; it is used for prefs, broadcasts and activity starts,
     * which is why the CallerIdActivity intent needs FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Set in processIntent: on a first broadcast it becomes true only for an organic broken_user
     * whose winback attempt starts, otherwise it is left as is; on later broadcasts it is copied
     * from isWinbackAttemptActive. When true, processIntent skips the deactivated branch and
     * handles the call normally.
     */
    private boolean isCdoActivated = false;
    /**
     * Set in processIntent when blocking is activated but the SDK is disabled or consent is not
     * required and not activated; onCallStarted then returns right after the block check for
     * incoming calls, reporting noshow_blocked and skipping ads and search.
     */
    private boolean blockingButNotActivated = false;


    // Set once the service has been finished
    private boolean serviceFinished = false;
    // Holds the displayname so it can check not unknown for the runnable displayname change
    private String displayName = "";

    // Timeout handler and runnable

    private Handler timeoutHandler;
    /**
     * Each startServiceTimeout call overwrites this and timeoutHandler; runnables already posted
     * still run, and each returns at once when serviceFinished is set.
     */
    private Runnable timeoutRunnable;

    /**
     * Extra intent that was passed along with the default intent
     * to Calldorado's call events receiver.
     */
    private Intent extraIntent;

    // Configs of the application, loaded when a call event is received
    private Configs clientConfig;

    // Configs loaded when the service is started
    private Configs appConfigs;

    // Manages loading ads
    private AdLoadingService adLoadingService;

    // Instance of the binder class so that we can interact with the service
    public final ForegroundServiceBinder binder = new ForegroundServiceBinder();

    /**
     * Placeholder notification for startForeground. The channel is created first because on
     * Android 8.0 and later a notification posted to an unregistered channel is not shown; secret
     * visibility keeps it off the lock screen and low priority keeps it quiet.
     */
    private Notification buildForegroundNotification() {
        createNotificationChannel(context);
        // This channel id must match the one registered in createNotificationChannel and used
        // again by buildNotification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "new_calldorado_foreground_service")
                .setContentTitle("Call started")
                .setContentText("")
                .setSmallIcon(R.drawable.cdo_ic_overlay_notification)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        return builder.build();
    }

    /**
     * Below Android 8.0 there are no channels, so nothing happens. Registering a channel that
     * already exists only updates its name and description and keeps the importance the user may
     * have changed, so calling this on each foreground start does not reset user choices.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.cdo_channel_name);
            String description = context.getString(R.string.cdo_channel_description);
            // Low importance means no sound or heads-up, in line with PRIORITY_LOW set on the
            // builders for older versions.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel
                    = new NotificationChannel("new_calldorado_foreground_service", name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.

            NotificationManager notificationManager
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService may return null; registration is then skipped instead of throwing.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Returns the cached userType, computing it only while the cache is empty; computeUserType
     * writes the field itself, so its return value is not used here. Example: the first call
     * during an active winback attempt caches broken_user, and every later call returns it without
     * reading settings again.
     */
    private String getUserTypeOrDefault() {
        String userType;
        try {
            if (this.userType.length() == 0) computeUserType();
            userType = this.userType;
        } catch (Exception e) {
            userType = this.userType;
        }
        // An empty value means computeUserType failed before assigning, so sendCallStartedEvent
        // reports CALL_STARTED_UNKNOWN rather than a bare CALL_STARTED_.
        if (userType.length() == 0) userType = "unknown";
        return userType;
    }

    /**
     * Written only by computeUserType, which is called only while this is empty, so once set it is
     * not recomputed for the life of this instance.
     */
    private String userType = "";

    /**
     * Classifies by precedence: an active winback attempt gives broken_user, then a blocked call
     * type gives install_protected. Otherwise, if the consent prompt was shown, an accepted or
     * ignored EULA with calls not all disabled gives an active tier, else inactive_user. If no
     * prompt was shown, accepted EEA terms, calls not all disabled and no stale state give an
     * active tier, else broken_user.
     */
    private String computeUserType() {
        try {
            boolean blockedSettingsOn = userSettings.allCallsDisabled();
            boolean callTypeDisabled = userSettings.hasDisabledCallType();
            boolean isCdoAccepted = this.clientConfig.getClientConfig().isEeaTermsAccepted();
            CalldoradoApplication.getInstance(this.context).getConfigs().resetConfigs();
            boolean eulaAccepted = this.clientConfig.getClientConfig().isEulaAccepted();
            boolean isEulaPromptIgnored = this.clientConfig.getClientConfig().getEulaPromptIgnoredTime() > 0;
            boolean wasPromptedForConsent = this.clientConfig.getClientConfig().getPromptedForEulaTime() != 0;
            boolean canDrawOverlays = PermissionHelper.canDrawOverlays(this.context);
            boolean hasActiveBlockingPermission = userSettings.hasBlockedCallType();
            // True when callStartTime and previousState are both positive and more than 7,200,000
            // ms (two hours) have passed since callStartTime. Example: a stored off-hook state
            // stamped three hours ago makes this true. This is the same test loadCallState uses.
            boolean isAppUpdatedRcently = this.callStartTime > 0 && previousState > 0 && System.currentTimeMillis() - this.callStartTime > 7200000L;
            boolean isWbAttemptStartedInPastHours = this.clientConfig.getClientConfig().isWinbackAttemptActive();
            String consentPromptAcceptedVersionName = this.clientConfig.getClientConfig().getPromptedForEulaVersion();
            if (isWbAttemptStartedInPastHours) {
                userType = "broken_user";
            } else if (hasActiveBlockingPermission) {
                userType = "install_protected";
            } else {
                // A stored prompt version or a non-zero prompt time counts as having shown the
                // consent prompt, so the EULA answer decides; otherwise the EEA-terms flag and the
                // stale-state test decide.
                if (consentPromptAcceptedVersionName.length() > 0 || wasPromptedForConsent) {
                    if ((eulaAccepted || isEulaPromptIgnored) && !blockedSettingsOn) {
                        // Both branches split the active tier the same way: no overlay permission
                        // gives semi_inactive_user, overlay with some call type disabled gives
                        // semi_active_user, and everything enabled gives active_user.
                        if (!canDrawOverlays) {
                            userType = "semi_inactive_user";
                        } else if (callTypeDisabled) {
                            userType = "semi_active_user";
                        } else {
                            userType = "active_user";
                        }
                    } else {
                        userType = "inactive_user";
                    }
                } else {
                    if (!blockedSettingsOn && !isAppUpdatedRcently && isCdoAccepted) {
                        if (!canDrawOverlays) {
                            userType = "semi_inactive_user";
                        } else if (callTypeDisabled) {
                            userType = "semi_active_user";
                        } else {
                            userType = "active_user";
                        }
                    } else {
                        userType = "broken_user";
                    }
                }
            }
            return userType;
        } catch (Exception ignored) {
        }
        // Any exception from the settings or config reads ends here. The assignments all come
        // after the reads, so userType is left unchanged and getUserTypeOrDefault falls back to
        // unknown.
        return "";
    }

    /**
     * The user type is upper-cased into the event name; for example active_user gives
     * CALL_STARTED_ACTIVE_USER.
     */
    private void sendCallStartedEvent() {
        String broadcast = "CALL_STARTED_" + this.getUserTypeOrDefault().toUpperCase();
        sendFirebaseEvent(broadcast);
    }

    /**
     * endReason is appended verbatim, so callers pass upper-case tokens; for example BLOCKED gives
     * CALL_ENDED_BLOCKED.
     */
    private void sendCallEndedEvent(String endReason) {
        String broadcast = "CALL_ENDED_" + endReason;
        sendFirebaseEvent(broadcast);
    }

    private void sendWbAttemptStartedEvent() {
        String broadcast = "WB_ATTEMPT_STARTED";
        sendFirebaseEvent(broadcast);
    }

    /**
     * Every event in this class, sent through here or by calling IntentUtil directly, uses the
     * crashlytics broadcast type and an empty extra.
     */
    private void sendFirebaseEvent(String name) {
        IntentUtil.sendFirebaseEventIfPossible(context, name, IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
    }

    /**
     * Re-enables all call types and contact display unconditionally. Non-organic users also get
     * EEA terms marked accepted without a prompt, reported as WB_RESULT_ACTIVATED_SILENTLY.
     * WB_RESULT_SETTINGS_REENABLED follows only when consent is now accepted and calls had all
     * been disabled. Any exception reports WB_RESULT_ERROR and returns false; processIntent
     * ignores the result.
     */
    private boolean handleWbActivation() {
        try {
            boolean isConsentAccepted = this.clientConfig.getClientConfig().isEeaTermsAccepted();
            // Read before enableAllCalls runs, because afterwards the flag could no longer tell
            // whether settings were actually switched back on.
            boolean wasAllCallsDisabled = userSettings.allCallsDisabled();
            userSettings.enableAllCalls();
            userSettings.setContactsEnabled(true);
            if (!CampaignUtil.isOrganicUser(this.context)) {
                sendFirebaseEvent("WB_RESULT_ACTIVATED_SILENTLY");
                this.clientConfig.getClientConfig().setEeaTermsAccepted(true);
                isConsentAccepted = true;
            }
            if (isConsentAccepted && wasAllCallsDisabled) {
                sendFirebaseEvent("WB_RESULT_SETTINGS_REENABLED");
            }
        } catch (Exception ex) {
            sendFirebaseEvent("WB_RESULT_ERROR");
            return false;
        }
        return true;
    }

    /**
     * Method that knows how to handle different phone call states
     *
     * @param state used for deciding what to do in a call change
     */
    private void onCallStateChanged(final int state) {
        // Only the three TelephonyManager states are handled; any other value does nothing. In the
        // idle case the call length and completion flag are set before onCallEnded reads them, so
        // that order must stay.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                AppLog.logDebug(TAG, "Destroyed from CALL_STATE_IDLE");
                phoneStateData.setActive(false);

                // The overlay is torn down as soon as the call is idle, before the after-call
                // decision.
                wicController.destroy(true, "CALLSTATE IDLE");
                long callHangupTimeInMs = System.currentTimeMillis();
                // Length counts from the stored start time. Example: started 10:00:00.000 and hung
                // up 10:00:42.500 gives 42,500 ms. For an answered incoming call the off-hook case
                // restamped the start, so the length counts from pickup.
                long callLengthInMs = callHangupTimeInMs - phoneStateData.getTimeWhenCallWasInitiated();
                phoneStateData.setCurrentCallLength(callLengthInMs);
                // For an incoming call, completed means it passed through off-hook (answered);
                // going from ringing straight to idle means it was refused or missed, whatever its
                // length.
                if (phoneStateData.isIncomingCall()) {
                    AppLog.logDebug(TAG, "CALL_STATE_IDLE 1");
                    if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        AppLog.logDebug(TAG, "CALL_STATE_IDLE 2");
                        phoneStateData.setLastCallCompleted(true);

                    } else { // Call was refused and phone moved directly from ringing to idle
                        AppLog.logDebug(TAG, "" + "CALL_STATE_IDLE 3" +
                                "      previousState = " + previousState + "," +
                                "     callLengthInMs = " + callLengthInMs + "," +
                                "   phoneNumber=" + phoneStateData.getPhoneNumber());

                        phoneStateData.setLastCallCompleted(false);
                    }
                } else { // Outgoing call
                    AppLog.logDebug(TAG, "CALL_STATE_IDLE 4");

                    // An outgoing call that never reached off-hook leaves the completion flag
                    // unchanged; one that did counts as completed only if it lasted longer than
                    // the getCfgCT threshold.
                    if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        AppLog.logDebug(TAG, "CALL_STATE_IDLE 5");
                        phoneStateData.setCurrentCallLength(callLengthInMs);
                        // Example: with a threshold of 5,000 ms, a 4,000 ms outgoing call counts
                        // as not completed and a 60,000 ms call as completed.
                        phoneStateData.setLastCallCompleted(callLengthInMs > clientConfig.getCommunicationConfig().getCfgCT());
                    }
                }
                // Used only to render start, hang-up and length values in the log lines below.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
                String callDesc;
                if (phoneStateData.isIncomingCall()) {
                    callDesc = "incoming completed call: " + phoneStateData.isLastCallCompleted() + " because " +
                            ((phoneStateData.isLastCallCompleted()) ? "call was picked up" : "call was refused");
                } else {
                    callDesc = "outgoing completed call: " + phoneStateData.isLastCallCompleted() + " because " +
                            sdf.format(callLengthInMs) +
                            " > " + sdf.format(clientConfig.getCommunicationConfig().getCfgCT());
                }
                AppLog.logInfo(TAG, "PhoneStateData.getTimeWhenCallWasInitiated(): " + sdf.format(phoneStateData.getTimeWhenCallWasInitiated()) + "\n" +
                        "PhoneStateReceiver callHangupTimeInMs: " + sdf.format(callHangupTimeInMs) + "\n" +
                        "clientConfig.getCompletedCallTimeConstantMs(): " + sdf.format(clientConfig.getCommunicationConfig().getCfgCT()) + "\n" +
                        "CallLength without reading the log: " + sdf.format(callLengthInMs) + "\n" + callDesc
                );

                // getCalltime is multiplied by 1000 to compare in milliseconds. Example: a value
                // of 10 stores an UNKNOWN event for any call longer than 10,000 ms.
                if (callLengthInMs > clientConfig.getCommunicationConfig().getCalltime() * 1000) {
                    insertUnknownCallEvent(phoneStateData.getPhoneNumber());

                }
                AppLog.logDebug(TAG, "CALL_STATE_IDLE 6 previousState=" + previousState + ", state=" + state);
                // Recording idle as the previous state lets the next ringing or off-hook broadcast
                // count as the start of a new call.
                previousState = state;
                phoneStateData.setPhoneState(state);
                onCallEnded();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook restamps the start time, so an answered incoming call is timed from
                // pickup, not from ringing.
                phoneStateData.setTimeWhenCallWasInitiated(System.currentTimeMillis());
                AppLog.logDebug(TAG, "CALL_STATE_OFFHOOK 1");

                // Only idle to off-hook starts an outgoing call; off-hook after ringing is an
                // answer and must not start the call a second time.
                if (previousState == TelephonyManager.CALL_STATE_IDLE) {
                    onCallStarted(false);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                AppLog.logDebug(TAG, "CALL_STATE_RINGING 1");
                // Ringing always begins an incoming call, with no check of the previous state.
                onCallStarted(true);
                break;
        }
    }

    /**
     * Method used for finishing off data gathering
     * from where we left off in onCallStarted
     */
    private void onCallEnded() {
        // Hang-up time, idle stats and overlay teardown come before the early exits, so emergency
        // and blocked calls record them too.
        try {
            AppLog.logDebug(TAG, " call ended");

            // Stored in investigation_prefs next to the call-start stamp written in resetValues.
            saveTimestamp(this.context, "INVESTIGATION_KEY_LATEST_CALL_END");

            phoneStateData.setTimeAtHangup(System.currentTimeMillis());
            AppLog.logDebug(TAG, "blocked " + phoneStateData.isBlocked());
            StatsReceiver.broadCastIdleEnd(this.context);

            // Repeated here because processIntent can also reach onCallEnded for an SMS-triggered
            // intent without going through the idle case.
            phoneStateData.setActive(false);
            wicController.destroy(true, "CALLSTATE onCallEnded");
            String pnum = phoneStateData.getPhoneNumber();
            AppLog.logDebug(TAG, "PhoneStateData.phoneNumber: : " + pnum);
            // Emergency numbers, judged by the device's country code, get no after-call; the
            // end-service broadcast is sent and the method returns.
            if (TelephonyUtil.isEmergenzyNumber(com.calldorado.stats.StatsUtils.getCountryCode(this.context), pnum)) {
                AppLog.logWarning(TAG, "Emergency number detected...returning");
                StatsReceiver.broadcastStats(this.context, "noshow", null);
                IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                StatsReceiver.broadcastStats(this.context, "noshow_emergency", null);
                IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow_emergency", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                sendCallEndedEvent("EMERGENCY");
                CallerIdActivity.sendEndServiceBroadcast(context);
                return;
            }
            // The flag is one-shot: it is cleared here so it suppresses the after-call only for
            // the call that set it.
            if (clientConfig.getAftercallConfig().isPhoneNumberBlocked()) {
                AppLog.logDebug(TAG, "Number is blocked in phoneStateData...returning");
                clientConfig.getAftercallConfig().setPhoneNumberBlocked(false);
                StatsReceiver.broadcastStats(this.context, "noshow", null);
                IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                StatsReceiver.broadcastStats(this.context, "noshow_blocked", null);
                IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow_blocked", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                sendCallEndedEvent("BLOCKED");
                return;
            }

            // Unmutes the call if mute was pressed during it, and clears the flag so the next call
            // is not unmuted again.
            if (phoneStateData.isMutePressed()) {
                phoneStateData.setMutePressed(false);
                CallController.getInstance(this.context).muteCall(false);
            }

            StatsReceiver.broadcastStats(this.context, "phone_calls", null);
            IntentUtil.sendFirebaseEventIfPossible(this.context, "phone_calls", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");


            // While a search is still running, its result is not awaited; the decision is made at
            // once with an empty Search.
            if (AbstractReceiver.searchRunning) {
                AppLog.logDebug(TAG, "Search active ");

                onSearchResultReady(Search.createEmpty());
            } else {
                AppLog.logDebug(TAG, "Search received");
                Search search = clientConfig.getCommunicationConfig().getSearch();
                // With no stored search, a contact set through ContactApi goes straight to the
                // after-call when isContactsFlagDefault is true and reports CONTACTS_DISABLED
                // otherwise; a non-contact is evaluated as an empty result.
                if (search == null) {
                    AppLog.logDebug(TAG, "Search is null");
                    if (ContactApi.getApi().getHasContactBeenSet()) {
                        if (userSettings.isContactsFlagDefault()) {
                            startAfterCallActivity("onCallEndedContactsEnabled");
                        } else {
                            sendCallEndedEvent("CONTACTS_DISABLED");
                            AppLog.logDebug(TAG, "onCallEnded: Contacts disabled...not starting aftercall");

                        }
                    } else {
                        AppLog.logDebug(TAG, "Search is not a contact");
                        Search searchObj = Search.createEmpty();
                        onSearchResultReady(searchObj);
                    }
                } else {
                    onSearchResultReady(search);
                }
            }
            AppLog.logDebug(TAG, "onCallEnded: " + phoneStateData.toString());
        } catch (Exception e) {
            sendCallEndedEvent("ERROR");
        }
        // Reached after the normal branches and after an exception, but not after the emergency or
        // blocked returns above.
        finishService();
    }


    /**
     * Writes the current epoch milliseconds under keyName in the private investigation_prefs file.
     * apply() updates the in-memory prefs at once and writes to disk in the background, so call
     * handling is not blocked.
     */
    public static void saveTimestamp(Context ctx, String keyName) {
        SharedPreferences.Editor prefs = ctx.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE).edit();
        prefs.putLong(keyName, System.currentTimeMillis());
        prefs.apply();

    }

    /**
     * Used as reset values method for associated config variables
     *
     * @param isIncomingCall used to determine if it is an
     *                       incoming call or not
     */
    private void resetValues(boolean isIncomingCall) {
        AppLog.logDebug(TAG, "resetValues: start");
        // Checked at every call start, so ad-click counters roll over at the first call of a new
        // day rather than at midnight.
        resetDailyCounterIfNewDay();
        // Set before onCallStarted reaches its ad-loading step.
        WaterfallLoader.firstRequestPending = true;

        saveTimestamp(this.context, "INVESTIGATION_KEY_LATEST_CALL_START");

        // WIC stats are switched off at every call start; nothing in this class switches them back
        // on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enableWicStats", false).apply();

        // Provisional start time; the off-hook case overwrites it when an incoming call is
        // answered.
        phoneStateData.setTimeWhenCallWasInitiated(System.currentTimeMillis());
        StatsReceiver.broadCastRinging(this.context);

        clientConfig.getDebugConfig().setLastCallCommitted(System.currentTimeMillis());
        // 0 clears any pending wait state; startAfterCallActivity halts only on -1.
        clientConfig.getWicConfig().setWillWaitForSms(0);
        AppLog.logDebug(TAG, "resetValues: 1");

        // Clearing the stored search matters because onCallEnded, onCallStarted and
        // startSearchFromPostPopulate treat a non-null search as already found and skip new
        // lookups.
        clientConfig.getCommunicationConfig().setSearch(null, "ForegroundService 2");
        AppLog.logDebug(TAG, "resetValues: 2");

        phoneStateData.setFormattedNumber((String) null);

        phoneStateData.setCurrentCallLength(0);
        clientConfig.getWicConfig().setWicActive(false);

        clientConfig.getPermissionsConfig().setLastStartTime(System.currentTimeMillis());
        // Clears the shared search-running flag and contact, so this call's end handling does not
        // see the previous call's state.
        AbstractReceiver.searchRunning = false;
        ContactApi.getApi().setContact(null, false, "ForegroundService");
        // Set after the resets, since the blocking, search and end-of-call steps branch on it.
        phoneStateData.setIncomingCall(isIncomingCall);
        calldoradoApplication.setWaterfallRunning(false, "ForegroundService resetValues");

        AppLog.logDebug(TAG, "resetValues: end");


    }

    /**
     * Compares only the day-of-year number. Example: day 45 stored and today is day 46, so clicks
     * go to 0, the limit flag is cleared and 46 is stored.
     */
    private void resetDailyCounterIfNewDay() {

        ClientConfig clientConfig = this.clientConfig.getClientConfig();
        Date now = new Date(System.currentTimeMillis());

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);

        if (currentDay != clientConfig.getLastAftercallDayNumber()) {
            clientConfig.setAdClickLimitReached(false);
            clientConfig.setAdClicksToday(0);
            clientConfig.setLastAftercallDayNumber(currentDay);

        }

    }

    /**
     * Reads the latest call log entry when the number of the call is still unknown
     * and starts a search for the number found there.
     */

    private void lookupNumberFromCallLog() {
        // Runs only while the number is still empty and READ_CALL_LOG is granted; otherwise no
        // observer is registered. The real work happens later, in the callback that receives the
        // latest call-log entry.
        if ((phoneStateData.getPhoneNumber() == null || TextUtils.isEmpty(phoneStateData.getPhoneNumber())) && (PermissionHelper.hasPermission(context, Manifest.permission.READ_CALL_LOG))) {
            CallController.getInstance(context).registerCallLogObserver(new CallLogListener(new CallLogCallback() {
                @Override
                public void onCallLogRead(CallLogEntry object) {
                    AppLog.logDebug(TAG, "onThreadWorkFinished()");
                    String number = "";
                    // The instanceof test also rejects a null entry, which goes to the invalid
                    // branch.
                    if (object instanceof CallLogEntry) {
                        CallLogEntry entry = object;

                        number = entry.getNumber();
                        // The after-call screen shows the duration the call log holds.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CALL_LOG_BROADCAST_ACTION")
                                .putExtra("CALL_LOG_BROADCAST_EXTRA", entry.getCallDuration()));
                        entry.getType();
                        entry.getDate();

                        AppLog.logDebug(TAG, "number = " + number);
                        if (!TextUtils.isEmpty(number)) {
                            // Hidden-number markers are trimmed before normalizing. The result is
                            // used only if the stored number is still empty, since a later
                            // broadcast may have supplied one meanwhile.
                            String normalizedNumber = TelephonyUtil.normalizePhone(TelephonyUtil.trimHiddenNumber(number));
                            AppLog.logDebug(TAG, "number normalized and trimmed = " + normalizedNumber);
                            if (!TextUtils.isEmpty(normalizedNumber) && TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                                String digitsNum = normalizedNumber.replace("+", "");
                                // After removing the plus sign, the number must be all digits and
                                // positive. Example: +4512345678 gives 4512345678 and is accepted;
                                // all zeros gives signum 0 and is logged as hidden. Digit strings
                                // beyond the long range make Long.valueOf throw.
                                if (TextUtils.isDigitsOnly(digitsNum) && Math.signum(Long.valueOf(digitsNum)) == 1) {
                                    AppLog.logDebug(TAG, "onThreadWorkFinished: Math.signum(Long.valueOf(number) = " + Math.signum(Long.valueOf(digitsNum)));

                                    AppLog.logDebug(TAG, "Doing post-search with " + normalizedNumber);
                                    // Stored only while the call is not marked active, so a number
                                    // already confirmed by a broadcast is not overwritten.
                                    if (!phoneStateData.isActive()) {
                                        phoneStateData.setPhoneNumber(normalizedNumber);
                                    }
                                    // Contacts get a local search that is stored and announced at
                                    // once; other numbers go to SearchReceiverWorker, whose
                                    // outgoing flag is the inverse of isIncomingCall.
                                    if (ContactApi.getApi().getContact(context, normalizedNumber) != null) {
                                        Search search = Search.createFromContact(context, normalizedNumber, normalizedNumber, false);
                                        clientConfig.getCommunicationConfig().setSearch(search, "ForegroundService 3");
                                        Search.notifySearchUpdate(context);
                                    } else {
                                        SearchReceiverWorker.enqueueSearch(context, normalizedNumber, !phoneStateData.isIncomingCall());
                                    }
                                } else {
                                    AppLog.logWarning(TAG, "onThreadWorkFinished: number is hidden");
                                }
                            }
                        }

                    } else {
                        AppLog.logDebug(TAG, "onThreadWorkFinished: number invalid!");
                    }

                }
            }));
        }
    }

    /**
     * Performs any necessary changes and new
     * calls necessary for starting the WIC
     * and any WIC-related actions
     */
    private void onCallStarted(boolean isIncomingCall) {
        try {
            AppLog.logDebug(TAG, "onCallStarted: " + phoneStateData);

            resetValues(isIncomingCall);


            // Overlay creation is posted to the main looper, so it runs after the current
            // main-thread work, not before the steps below.
            if (SettingsHandler.getInstance(context).hasAnyCallSetting()) {
                new Handler(Looper.getMainLooper()).post(() -> wicController.create(context));
            } else {
                AppLog.logDebug(TAG, "onCallStarted: WIC IS DISABLED IN SETTINGS");
            }

            // Incoming calls are block-checked. Caller-ID packages always check; otherwise
            // getServerBlockControl decides: 0 never, 1 only when blocking is activated, 2 always,
            // and any other value does nothing.
            if (isIncomingCall) {
                String pNumber = phoneStateData.getPhoneNumber();
                boolean isCia = PackageFilter.isCallerIdPackage(context.getPackageName());
                if (isCia) {
                    AppLog.logDebug(TAG, "CIA activated");
                    CallBlocker.block(context, phoneStateData, pNumber);
                } else {
                    switch (clientConfig.getFeaturesConfig().getServerBlockControl()) {
                        case 0: {
                            break;
                        }
                        case 1: {
                            if (clientConfig.getFeaturesConfig().isBlockingActivated()) {
                                AppLog.logDebug(TAG, "Checking block");
                                CallBlocker.block(context, phoneStateData, pNumber);
                            }
                            break;
                        }
                        case 2:
                            AppLog.logDebug(TAG, "Checking block");
                            CallBlocker.block(context, phoneStateData, pNumber);
                            break;
                    }

                }
                // Returns before ad loading and search, so no ads or lookup run for a call
                // suppressed this way.
                if (blockingButNotActivated) {
                    StatsReceiver.broadCastNoShow(this.context, "noshow_blocked");
                    IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                    return;
                }

            }

            boolean isBlocked = phoneStateData.isBlocked();

            // From Android 10 ads are only loaded when all required permissions are granted
            if (!isBlocked && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || CalldoradoPermissionHandler.haveAllPermissionsExceptOverlay(context))) {
                if (clientConfig.getClientConfig().isAdClickLimitReached()) {
                    StatsReceiver.broadcastStats(context, "ad_limit_waterfall_exceed", null);
                }

                // No call-start ad loading happens when the load type is 3; otherwise
                // WaterfallUtil.canStart decides. Ads are initialized before the loader is built,
                // and the loader is kept so finishService can stop it.
                if (clientConfig.getAdConfig().getLoadType() != 3 && WaterfallUtil.canStart(this.context, false)) {
                    AdsInitKt.initAds(this.context);
                    adLoadingService = new AdLoadingService(this, "START_CALL_INTENT");
                }
            }

            String phoneNumber;
            String clid = calldoradoApplication.getConfigs().getClientConfig().getGuid();
            // True when handshake is enabled and the guid is null or anything other than "0".
            // Example: guid "0" with handshake on gives false and takes the referrer path; a null
            // guid with handshake on gives true.
            boolean isServerHandshakeEnabled = (clid == null || ("0".compareTo(calldoradoApplication.getConfigs().getClientConfig().getGuid()) != 0)) && (calldoradoApplication.getConfigs().getClientConfig().isSrvHandshakeEnabled());
            if (isServerHandshakeEnabled) {
                // For a valid, non-emergency number, a non-contact starts a worker search unless a
                // search is already stored, and the normalized number goes to the targeting store.
                phoneNumber = TelephonyUtil.normalizePhone(phoneStateData.getPhoneNumber());

                if (TelephonyUtil.isValidPhoneNumber(phoneNumber)) {
                    if (!TelephonyUtil.isEmergenzyNumber(com.calldorado.stats.StatsUtils.getCountryCode(context), phoneNumber)) {

                        AppLog.logDebug(TAG, " Phonenumber is valid " + phoneNumber);
                        boolean isContact = (ContactApi.getApi().getContact(context, phoneNumber) != null);
                        if (!isContact) {
                            AppLog.logDebug(TAG, "Started call generate search");

                            if (clientConfig.getCommunicationConfig().getSearch() == null)
                                SearchReceiverWorker.enqueueSearch(context, phoneNumber, !phoneStateData.isIncomingCall());
                        }

                        callNumberHolder.setPhone(phoneNumber);

                        boolean setting = true;
                        if (userSettings.hasAnyCallSetting()) {
                            setting = userSettings.isContactsEnabled();
                        }


                        CallController.getInstance(context);
                        if (isContact) {
                            // The contact search is built from the normalized number, but the
                            // first phone's raw number is set back to the number as received. The
                            // result is stored only if no search exists yet.
                            Search search = Search.createFromContact(context, phoneNumber, phoneStateData.getPhoneNumber(), false);
                            if (Search.hasItems(search)) {
                                if (search.getItems().get(0).hasPhones()) {
                                    search.getItems().get(0).getPhones().get(0).setRawNumber(phoneStateData.getPhoneNumber());
                                }
                            }
                            if (search != null) {
                                AppLog.logInfo("ForegroundService", "onCallStarted search = " + search.toString());
                            }
                            //Store it in the client configs since that object is accessible at any time


                            if (clientConfig.getCommunicationConfig().getSearch() == null)
                                clientConfig.getCommunicationConfig().setSearch(search, "ForegroundService 4");

                        }

                    } else {
                        AppLog.logDebug(TAG, "Emergenzy number. Number is = " + phoneNumber);
                    }
                }
            } else {
                AppLog.logDebug(TAG, " Clid = "
                        + calldoradoApplication.getConfigs().getClientConfig().getGuid() + ", handshake = " +
                        calldoradoApplication.getConfigs().getClientConfig().isSrvHandshakeEnabled());
                // Without handshake, the referrer is checked first, and the init service is
                // started only from its response callback.
                CampaignUtil.checkReferrer(context, new CampaignUtil.ReferralListener() {
                    @Override
                    public void onReferralResponse(String response) {
                        CalldoradoPermissionHandler.startInitService(context, "ForegroundService");
                    }
                });
            }

            AppLog.logDebug(TAG, "onCallStarted: " + phoneStateData.toString());

            // Used to check if stats handling should be active
            new Thread() {
                @Override
                public void run() {
                    // Runs on its own thread at the end of onCallStarted; processIntent also makes
                    // this check synchronously on every broadcast.
                    com.calldorado.stats.StatsUtils.checkStatsHandling(context, "PhoneStateReceiver");
                }
            }.start();
        } catch (Exception e) {
        }

    }

    /**
     * Called for a later broadcast that carries a number while the call is not yet active. A set
     * formatted number takes precedence over the normalized raw one. With any call setting on, a
     * search starts only if the overlay exists; with none, it starts only if missed calls are
     * enabled, for both directions alike. Emergency numbers tear the overlay down instead.
     */
    private void postPopulateTheWic() {
        String phoneNumber = TelephonyUtil.normalizePhone(phoneStateData.getPhoneNumber());
        if (!TextUtils.isEmpty(phoneStateData.getFormattedNumber())) {
            phoneNumber = phoneStateData.getFormattedNumber();
        }

        if (TelephonyUtil.isValidPhoneNumber(phoneNumber)) {
            if (!TelephonyUtil.isEmergenzyNumber(com.calldorado.stats.StatsUtils.getCountryCode(context), phoneNumber)) {
                boolean hasAnyCallSettings = userSettings.hasAnyCallSetting();
                if (hasAnyCallSettings) {
                    if (wicController.isWicCreated()) {
                        startSearchFromPostPopulate(phoneNumber, true);
                    }
                } else {
                    if (phoneStateData.isIncomingCall()) {
                        if (userSettings.isMissedCallsEnabled()) {
                            startSearchFromPostPopulate(phoneNumber, false);
                        }
                    } else {
                        if (userSettings.isMissedCallsEnabled()) {
                            startSearchFromPostPopulate(phoneNumber, false);
                        }
                    }
                }
            } else {
                AppLog.logDebug(TAG, "postPopulateTheWic - emergency number!");
                try {
                    wicController.destroy(true, "Emergency");
                } catch (Exception ignored) {
                }

            }
        } else {
            AppLog.logDebug(TAG, "postPopulateTheWic - Valid phonenumber");
        }
    }

    /**
     * Title is the localized caller title and the text is name plus number. A null name becomes
     * unknownCaller and a null number an empty string; an empty name becomes unknownNumberText
     * without dots. The localized fallbacks apply only when the application field is set.
     */
    private Notification buildNotification(Search search, boolean isOverlayTurnedOn) {
        String notificationTitle = "";
        if (calldoradoApplication != null)
            notificationTitle = LocalizedStrings.getInstance(context).callerTitle;

        String name = Search.getName(search);
        String number = Search.getPhoneNumber(search);
        AppLog.logDebug(TAG, "getNotification 1: name: " + name + ", " +
                "number: " + number + ", " +
                "" + (search == null));

        if (name == null) {
            if (calldoradoApplication != null)
                name = LocalizedStrings.getInstance(context).unknownCaller;
            if (number == null) {
                number = "";
            }
        } else if (name.equals("") && calldoradoApplication != null) {
            name = LocalizedStrings.getInstance(context).unknownNumberText.replace(".", "");
        }

        // displayName feeds a 3,000 ms re-check: if the shown name still equals unknownCaller and
        // the service is running, the notification is rebuilt from an empty search. That rebuild
        // comes through this method again and schedules a new check.
        displayName = name;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (calldoradoApplication != null && displayName != null) {
                    if (displayName.equals(LocalizedStrings.getInstance(context).unknownCaller) && !serviceFinished) {
                        AppLog.logDebug(TAG, "run: updating notification");
                        updateNotification(Search.createEmpty(), false);
                    }
                }
            }
        }, 3000);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "new_calldorado_foreground_service")
                .setContentTitle(notificationTitle)
                .setContentText(name + " " + number)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // System call icons, chosen by whether the overlay is shown
        if (isOverlayTurnedOn) {
            builder.setSmallIcon(17301599);
        } else {
            builder.setSmallIcon(17301629);
        }

        return builder.build();
    }

    /**
     * creates and updates the WIC notification
     */

    private void updateNotification(Search search, boolean isOverlayTurnedOn) {
        // Does nothing once finished, so late search results cannot repost the notification. It
        // reuses the id passed to startForeground, replacing that notification's content, and each
        // update restarts the 20,000 ms idle check.
        if (!serviceFinished) {
            Notification notification;
            notification = buildNotification(search, isOverlayTurnedOn);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            notificationManager.notify(11553353, notification);
            startServiceTimeout(20000);
        }

    }

    /**
     * For a contact, the overlay is destroyed unless any call setting is on and contacts are
     * enabled; a contact search is stored and announced only if none is stored yet. For other
     * numbers a worker search is queued, again only if no search is stored.
     */
    private void startSearchFromPostPopulate(String phoneNumber, boolean startSearchReceiver) {
        AppLog.logDebug(TAG, "startSearchFromPostPopulate: ");

        boolean isContact = (ContactApi.getApi().getContact(context, phoneNumber) != null);

        if (isContact) {
            AppLog.logDebug(TAG, "startSearchFromPostPopulate: is contact!");
            boolean setting = false;
            if (userSettings.hasAnyCallSetting()) {
                setting = userSettings.isContactsEnabled();
            }
            if (setting) {
                AppLog.logDebug(TAG, "postPopulateTheWic - setting contact " +
                        "details on WIC");
                Search.createFromContact(context, phoneNumber, phoneStateData.getPhoneNumber(), false);
            } else {
                AppLog.logDebug(TAG, "postPopulateTheWic - WIC not enabled for " +
                        "contacts, destroying it if it exists");
                phoneStateData.setActive(false);
                wicController.destroy(true, "ForegroundService postPopulateTheWic()");
            }
            if (clientConfig.getCommunicationConfig().getSearch() == null) {
                AppLog.logDebug(TAG, "startSearchFromPostPopulate: setting contact search");
                Search search = Search.createFromContact(context, phoneNumber, phoneStateData.getPhoneNumber(), false);

                clientConfig.getCommunicationConfig().setSearch(search, "ForegroundService 4");
                Search.notifySearchUpdate(this.context);

            } else {
                AppLog.logDebug(TAG, "startSearchFromPostPopulate: contact search already set");
            }
        } else {
            AppLog.logDebug(TAG, "startSearchFromPostPopulate - generate search broadcast. With WIC = " + startSearchReceiver);
            if (clientConfig.getCommunicationConfig().getSearch() == null) {
                AppLog.logDebug(TAG, "startSearchFromPostPopulate: cfg search is null");
                SearchReceiverWorker.enqueueSearch(context, phoneNumber, !phoneStateData.isIncomingCall());
            } else {
                AppLog.logDebug(TAG, "startSearchFromPostPopulate: cfg search is NOT null");
            }
        }
    }

    /**
     * Checks current settings configurations and call number
     * and determine if it should start an unknown call report activity
     *
     * @return
     */
    private boolean shouldShowUnknown() {

        AppLog.logDebug(TAG, "shouldShowUnknown()");

        // With unknown calls switched off, noshow and noshow_settings are reported and the answer
        // is no.
        if (!userSettings.isUnknownCallsEnabled()) {
            StatsReceiver.broadcastStats(context, "noshow", null);
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

            StatsReceiver.broadcastStats(context, "noshow_settings", null);
            IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

            return false;
        } else {
            // Otherwise the answer is no when the number matches a no-show entry, ignoring case; a
            // null list allows every number. Example: list ["12345"] and call number 12345 returns
            // false.
            NoShowList noShowList = clientConfig.getAftercallConfig().getNoShowList();
            if (noShowList != null) {
                for (String s : noShowList.getNumbers()) {
                    if (s.equalsIgnoreCase(phoneStateData.getPhoneNumber())) {
                        AppLog.logWarning(TAG, "Not starting activity since the number is in the no-show list...returning");
                        StatsReceiver.broadcastStats(context, "noshow", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                        IntentUtil.sendFirebaseEventIfPossible(context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Entry point used, if permitted, that should start the activity
     * showing the result of the call, including caller info, etc
     *
     * @param from change this to current class name (for debugging purposes)
     */
    private void startUnknownActivity(String from, Search search) {

        AppLog.logDebug(TAG, "startUnknown from: " + from);
        // Starts the after-call when a search exists, the phone is idle and the return code is not
        // 101, or else when the stored number is not a valid phone number. Example: idle, return
        // code 101 and a valid number starts nothing.
        if (shouldShowUnknown()) {
            if (search != null && phoneStateData.getPhoneState() == TelephonyManager.CALL_STATE_IDLE && search.getReturnCode() != 101) {
                startAfterCallActivity("startUnknown");

            } else if (!TelephonyUtil.isValidPhoneNumber(phoneStateData.getPhoneNumber())) {
                startAfterCallActivity("startUnknown");
            }
        } else {
            AppLog.logWarning(TAG, "Not starting unknown activity...");
        }
    }

    /**
     * Starts the aftercall activity
     *
     * @param from Start point of the call
     */
    private void startAfterCallActivity(String from) {
        Intent intent;
        try {
            AppLog.logDebug(TAG, "************" + "clientConfig.getWaitForSms() = " + clientConfig.getWicConfig().getWillWaitForSms());

            if (clientConfig != null) {
                // A value of -1 halts the after-call, marks it blocked on the overlay and reports
                // WAITFORSMS; processIntent can later re-run onCallEnded for an intent carrying
                // shouldTriggerAcFromSms.
                if (clientConfig.getWicConfig().getWillWaitForSms() == -1) {
                    AppLog.logDebug(TAG, "halting aftercall for user to send sms");
                    if (wicController != null) wicController.setAcWasBlocked();
                    sendCallEndedEvent("WAITFORSMS");
                    return;
                }

                if (!clientConfig.getClientConfig().isSdkInitialized()) {
                    AppLog.logError(TAG, "Calldorado not initialized yet ...");
                    sendCallEndedEvent("SDKNOTINITIALIZED");
                    return;
                }

                // Checked here as well because callers reach this method from several branches,
                // and a contact must not be shown while contact display is off.
                boolean isContact = ContactApi.getApi().getContact(context, phoneStateData.getPhoneNumber()) != null;
                if (!userSettings.isContactsEnabled() && isContact) {
                    AppLog.logDebug(TAG, "Not showing aftercall due to Show call info for " +
                            "contacts setting is off");

                    AppLog.logDebug(TAG, "Actual " + userSettings.toString());
                    sendCallEndedEvent("CONTACTS_DISABLED");
                    return;
                }


            }
            AppLog.logDebug(TAG, "generateIntentToActivity from = " + from);

            // Marks the after-call as shown on the overlay before the idle check below, which can
            // still return.
            if (wicController != null) wicController.setAcShown(true);
            intent = new Intent(context, CallerIdActivity.class);
            intent.putExtra("from", "generateIntentToActivity");

            // NEW_TASK is required because the start uses the application context; CLEAR_TOP
            // reuses an existing instance and EXCLUDE_FROM_RECENTS keeps the screen out of the
            // recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_FROM_BACKGROUND);
            CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context.getApplicationContext());
            // Reads the phone state from the application object again, so a new ringing or
            // off-hook state that arrived in the meantime cancels the start.
            if (calldoradoApplication.getPhoneState().getPhoneState() != TelephonyManager.CALL_STATE_IDLE) {
                sendCallEndedEvent("ERROR_PHONESTATENOTIDLE");
                StatsReceiver.broadCastDontStartActivity(context);
                AppLog.logDebug(TAG, "Skipping start of activity");
                return;
            }
        } catch (Exception ignored) {
            // Any failure in the checks or the intent setup reports ERROR_ACTIVITYINTENT and skips
            // the start.
            sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            return;

        }
        try {
            AppLog.logDebug(TAG, "Starting calleridactivity " + intent);
            // Success reports ACTIVITYSTARTED and records the start time; each failure type
            // reports its own reason, and ERROR_ACTIVITYINTENT only if reporting itself throws.
            context.startActivity(intent);
            sendCallEndedEvent("ACTIVITYSTARTED");

            PrefsUtil.markInvestigationTime(context, "INVESTIGATION_KEY_AFTERCALL_STARTED");

        } catch (ActivityNotFoundException e) {
            try {
                sendCallEndedEvent("ERROR_ACTIVITYNOTFOUND");

                AppLog.logDebug(TAG, "generateIntentToActivity: 1");
                e.printStackTrace();
            } catch (Exception ignored) {
                sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            }

        } catch (IllegalArgumentException e) {

            try {
                sendCallEndedEvent("ERROR_ACTIVITYILLEGALARGUMENTS");

                AppLog.logDebug(TAG, "generateIntentToActivity: 2");
                e.printStackTrace();
            } catch (Exception ignored) {
                sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            }

        } catch (Exception e) {
            try {
                sendCallEndedEvent("ERROR_ACTIVITYSTART");
                AppLog.logDebug(TAG, "generateIntentToActivity: 3");
                e.printStackTrace();
            } catch (Exception ignored) {
                sendCallEndedEvent("ERROR_ACTIVITYINTENT");
            }

        }
    }

    /**
     * Records a phone-call event with status unknown, marked neither closed, read nor answered,
     * for the given number.
     */
    private void insertUnknownCallEvent(final String phoneNumber) {
        SimpleDateFormat sdf = EventModel.DATE_FORMAT;
        // The UTC zone is set on the shared EventModel.DATE_FORMAT instance itself, not on a copy.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = sdf.format(Calendar.getInstance().getTime());

        EventModel.EventScreen eventScreen = EventModel.EventScreen.UNKNOWN;
        boolean isClosed = false;
        boolean isRead = false;
        boolean isAnswered = false;
        EventModel.EventAction type = EventModel.EventAction.PHONECALL;
        String status = "unknown";
        EventModel eventModel = new EventModel(eventScreen, isClosed, isRead, isAnswered, type, dateString, status, phoneNumber);

        EventRepository eventRepository = EventRepository.getInstance(ForegroundService.this.context);
        eventRepository.insertEvent(eventModel);

    }

    private boolean isFirstCallAfterUpgrade(Configs cfg) {
        // True when the first call after an upgrade has not been reported yet
        return cfg.getClientConfig().shouldSendFirstCallAfterUpgrade();
    }

    /**
     * First call after an upgrade, send stats and clear the flag
     *
     * @param cfg
     */
    private void onAfterUpdateFirstCall(Configs cfg) {
        // Clearing the flag right after sending makes this stat fire once per upgrade.
        StatsReceiver.broadcastStats(context, "after_update_first_call", null);
        cfg.getClientConfig().setShouldSendFirstCallAfterUpgrade(false);
    }

    /**
     * Decides from the search result and the settings whether
     * an aftercall should be started
     */
    private void onSearchResultReady(Search search) {
        try {
            String phoneNumber = phoneStateData.getPhoneNumber();
            // search must be non-null; a null search reaches the catch and reports SEARCHERROR.
            boolean unknownCallerFromServer = search.isUnknown();
            AppLog.logDebug(TAG, "unknownCallerFromServer=" + unknownCallerFromServer);
            AppLog.logDebug(TAG, "searchResultReady: " + userSettings.toString());

            String name = search.getDisplayName(this.context);

            // Called before any branch, so it runs for every search result that gets this far.
            CallController.getInstance(context).readCallDetailsFromLog(phoneNumber, name);


            // The known branch needs a valid number and either a server hit or a contact search;
            // everything else, including contact results for invalid numbers, takes the unknown
            // branch.
            if ((!unknownCallerFromServer || search.isContactSearch()) && TelephonyUtil.isValidPhoneNumber(phoneNumber)) {
                // Completed calls need the completed-calls setting; contact results also need
                // contacts enabled. Example: a completed contact call with contacts off reports
                // CONTACTS_DISABLED.
                if (phoneStateData.isLastCallCompleted()) {
                    AppLog.logDebug(TAG, "searchResultReady()  completed1");
                    boolean currentSettingCompletedCallInContacts = userSettings.isCompletedCallsEnabled();

                    if (!currentSettingCompletedCallInContacts) {
                        AppLog.logDebug(TAG, "Not showing AC. Completed call and completed call turned off in settings");
                        CallerIdActivity.sendEndServiceBroadcast(context);
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                        IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        StatsReceiver.broadcastStats(context, "noshow", null);
                        IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        sendCallEndedEvent("COMPLETED_DISABLED");

                    } else {
                        AppLog.logDebug(TAG, "searchResultReady()");

                        if (search.isContactSearch() && userSettings.isContactsEnabled()) {
                            AppLog.logDebug(TAG, "searchResultReady() for contact with enabled Contacts");

                            startAfterCallActivity("isCurrentCallCompleted");
                        } else if (search.isContactSearch() && !userSettings.isContactsEnabled()) {
                            AppLog.logDebug(TAG, "searchResultReady() for contact but contacts disabled");

                            sendCallEndedEvent("CONTACTS_DISABLED");

                        } else {
                            AppLog.logDebug(TAG, "searchResultReady() for non Contacts");

                            startAfterCallActivity("isCurrentCallCompleted");
                        }
                    }

                    AppLog.logDebug(TAG, "Call completed. Incoming=" + phoneStateData.isIncomingCall()+",      currentSetting.isCompletedCallInContacts() = " + (userSettings.isCompletedCallsEnabled()&& userSettings.isContactsEnabled())+",       currentSetting.isUnknownCaller() = " + userSettings.isUnknownCallsEnabled());


                } else {
                    // Incomplete calls map incoming to the missed setting and outgoing to the
                    // dismissed setting; contact results also need contacts enabled. Example: an
                    // unanswered outgoing non-contact call with dismissed calls on starts the
                    // after-call.
                    boolean currentSettingMissedCallInContacts = userSettings.isMissedCallsEnabled() && userSettings.isContactsEnabled();
                    boolean currentSettingNoAnswerInContacts = userSettings.isDismissedCallsEnabled() && userSettings.isContactsEnabled();

                    if (search.isContactSearch()) {
                        if ((phoneStateData.isIncomingCall() && currentSettingMissedCallInContacts) ||
                                (!phoneStateData.isIncomingCall() && currentSettingNoAnswerInContacts)) {
                            AppLog.logDebug(TAG, "Start aftercall from in-complete call with contact\nHere are the params: " +
                                    "Incoming=" + phoneStateData.isIncomingCall() + ", " +
                                    "currentSetting.isMissedCallInContacts=" + currentSettingMissedCallInContacts + ", " +
                                    "currentSetting.isNoAnswerInContacts=" + currentSettingNoAnswerInContacts);
                            startAfterCallActivity("inCompletedCallServerResultReceived");
                        } else {
                            AppLog.logWarning(TAG, "Not starting activity.\nHere are the params: " +
                                    "Incoming=" + phoneStateData.isIncomingCall() + ", " +
                                    "currentSetting.isMissedCallInContacts=" + currentSettingMissedCallInContacts + ", " +
                                    "currentSetting.isNoAnswerInContacts=" + currentSettingNoAnswerInContacts);
                            // Each refusal sends CallerIdActivity's end-service broadcast and the
                            // don't-start stat, then reports noshow_settings and noshow with a
                            // direction-specific end reason.
                            CallerIdActivity.sendEndServiceBroadcast(context);
                            StatsReceiver.broadCastDontStartActivity(context);
                            StatsReceiver.broadcastStats(context, "noshow_settings", null);
                            IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                            StatsReceiver.broadcastStats(context, "noshow", null);
                            IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                            if (phoneStateData.isIncomingCall()) {
                                sendCallEndedEvent("MISSEDCALL_DISABLED");

                            } else {
                                sendCallEndedEvent("NOANSWER_DISABLED");

                            }
                        }
                    } else {

                        if ((phoneStateData.isIncomingCall() && userSettings.isMissedCallsEnabled()) ||
                                (!phoneStateData.isIncomingCall() && userSettings.isDismissedCallsEnabled())) {
                            AppLog.logDebug(TAG, "Start aftercall from in-complete call with no contact\nHere are the params: " +
                                    "Incoming=" + phoneStateData.isIncomingCall() + ", " +
                                    "currentSetting.isMissedCallInContacts=" + userSettings.isMissedCallsEnabled() + ", " +
                                    "currentSetting.isNoAnswerInContacts=" + userSettings.isDismissedCallsEnabled());
                            startAfterCallActivity("inCompletedCallServerResultReceived");
                        } else {
                            AppLog.logWarning(TAG, "Not starting activity.\nHere are the params: " +
                                    "Incoming=" + phoneStateData.isIncomingCall() + ", " +
                                    "currentSetting.isMissedCallInContacts=" + currentSettingMissedCallInContacts + ", " +
                                    "currentSetting.isNoAnswerInContacts=" + currentSettingNoAnswerInContacts);
                            CallerIdActivity.sendEndServiceBroadcast(context);
                            StatsReceiver.broadCastDontStartActivity(context);
                            StatsReceiver.broadcastStats(context, "noshow_settings", null);
                            IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                            StatsReceiver.broadcastStats(context, "noshow", null);
                            IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                            if (phoneStateData.isIncomingCall()) {
                                sendCallEndedEvent("MISSEDCALL_DISABLED");

                            } else {
                                sendCallEndedEvent("NOANSWER_DISABLED");

                            }
                        }
                    }
                }
            } else { // unknown caller or invalid phoneNumber

                AppLog.logDebug(TAG, "Phonenumber is unknown");
                // If we have an unknown call that was completed and currentSetting is set to no-show them we don't have to show any aftercall
                if (phoneStateData.isLastCallCompleted()) {
                    if (userSettings.isCompletedCallsEnabled()) {
                        AppLog.logDebug(TAG, "Setting Unknown = " + userSettings.isUnknownCallsEnabled());

                        if (userSettings.isUnknownCallsEnabled()) {
                            AppLog.logDebug(TAG, "Unknown is registered" + "      isSettingNoAnswer = " + userSettings.isDismissedCallsEnabled() + ",     isCurrentCallCompleted = " + phoneStateData.isLastCallCompleted());
                            startUnknownActivity("NoResAct onInCompleteCallEnded", search);
                        } else {
                            AppLog.logDebug(TAG, "Not showing aftercall due to setting deactivated for unknown caller");
                            CallerIdActivity.sendEndServiceBroadcast(context);
                            StatsReceiver.broadcastStats(context, "noshow_settings", null);
                            IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");


                            StatsReceiver.broadcastStats(context, "noshow", null);
                            IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                            sendCallEndedEvent("UNKNOWN_DISABLED");

                        }
                    } else {
                        AppLog.logDebug(TAG, "Not starting...settings completed off 1");
                        CallerIdActivity.sendEndServiceBroadcast(context);
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                        IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");


                        StatsReceiver.broadcastStats(context, "noshow", null);
                        IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                        sendCallEndedEvent("COMPLETED_DISABLED");

                    }


                } else {



                    // Incomplete unknown calls follow the same direction mapping as above: missed
                    // for incoming, dismissed for outgoing.
                    if ((phoneStateData.isIncomingCall() && userSettings.isMissedCallsEnabled())||(!phoneStateData.isIncomingCall() && userSettings.isDismissedCallsEnabled())) {
                        startUnknownActivity("Starting unknown for incompleted missed or no answer", search);
                    } else {
                        AppLog.logDebug(TAG, "Not starting...settings off 2");
                        CallerIdActivity.sendEndServiceBroadcast(context);
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                        IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");


                        StatsReceiver.broadcastStats(context, "noshow", null);
                        IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        if (phoneStateData.isIncomingCall()) {
                            sendCallEndedEvent("MISSEDCALL_DISABLED");

                        } else {
                            sendCallEndedEvent("NOANSWER_DISABLED");

                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a null search, reports SEARCHERROR and starts nothing.
            sendCallEndedEvent("SEARCHERROR");

        }

    }

    /**
     * Finishes the service once the phone state is idle,
     * checking again after each timeout
     *
     * @param duration in milliseconds
     */

    private void startServiceTimeout(long duration) {
        // Polls rather than stopping outright: after duration ms it finishes only if the shared
        // phone state is idle, otherwise it re-arms with the same duration. Example: with 20,000
        // ms and a 50-second call, the checks at 20 s and 40 s re-arm and the check at 60 s
        // finishes.
        if (serviceFinished) return;
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one, such as the main thread running onStartCommand.
        timeoutHandler = new Handler();
        timeoutRunnable = () -> {
            if (serviceFinished) return;
            if (CalldoradoApplication.getInstance(ForegroundService.this).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_IDLE) {
                finishService();
                AppLog.logDebug(TAG, "Shutting down service from timeout");

            } else {
                startServiceTimeout(duration);

            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, duration);
        AppLog.logDebug(TAG, "Service timeout set to " + duration);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Gives the binder a reference to this instance so bound clients can call its public
        // methods.
        binder.setService(this);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        // The application context outlives the service and is what all other methods use.
        context = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // Cleared at every start, so an instance reused after finishService posts notifications
        // and timeouts again.
        serviceFinished = false;
        // Subscribes to search updates; finishService removes the listener.
        Search.addListener(searchListener, true);
        if (intent != null && intent.getExtras() != null) {
            // The phone broadcast arrives wrapped in this extra. loadCallState runs only when the
            // extra is an Intent, so a start without it only refreshes the notification.
            final Object extra = intent.getExtras().get("extra_intent");
            if (extra instanceof Intent) {
                extraIntent = (Intent) extra;
                loadCallState();
            }
        }
        appConfigs = CalldoradoApplication.getInstance(context).getConfigs();
        // Shows any search already stored and starts the idle timeout; if loadCallState already
        // finished the service, this does nothing.
        updateNotification(appConfigs.getCommunicationConfig().getSearch(), false);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts the service for intent and promotes this instance with the placeholder notification,
     * under the same id that updateNotification later replaces.
     */
    public void startForegroundWithNotification(Intent intent) {
        ContextCompat.startForegroundService(this, intent);
        Notification notification = buildForegroundNotification();
        startForeground(11553353, notification);
    }

    public void processIntent(Intent intent) {
        AppLog.logDebug(TAG, "processIntent");
        // Needs loadCallState to have set the settings, configs and phoneStateData. Compares the
        // previous state with the state loadCallState just stored; on a first broadcast the
        // call-start event is sent and a broken_user gets the winback handling.
        if (TelephonyUtil.isFirstBroadcast(previousState, this.phoneStateData.getPhoneState())) {
            sendCallStartedEvent();
            // Non-organic broken users are activated silently without the attempt event; organic
            // ones report WB_ATTEMPT_STARTED, and the stored attempt flag is copied into
            // isCdoActivated on later broadcasts.
            if (getUserTypeOrDefault().equals("broken_user")) {
                if (!CampaignUtil.isOrganicUser(this.context)) {
                    handleWbActivation();
                } else {
                    sendWbAttemptStartedEvent();
                    handleWbActivation();
                    isCdoActivated = true;
                    clientConfig.getClientConfig().setWinbackAttemptInProgress(true);
                }
            }
            // An accepted EULA condition also marks EEA terms accepted.
            if (Calldorado.getAcceptedConditions(this.context).get(Calldorado.Condition.EULA)) {
                clientConfig.getClientConfig().setEeaTermsAccepted(true);
            }
        } else {
            isCdoActivated = clientConfig.getClientConfig().isWinbackAttemptActive();
        }
        // Cleared on every broadcast; onCallStarted reads it after its block check.
        if (this.phoneStateData != null) phoneStateData.setBlocked(false);

        //If above Android 6.0 (Marshmallow), check Overlay permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppLog.logDebug(TAG, "CanDrawOverlay=" + PermissionHelper.canDrawOverlays(context));
        }

        // An intent flagged shouldTriggerAcFromSms skips all state handling and runs onCallEnded
        // directly.
        if (intent.getBooleanExtra("shouldTriggerAcFromSms", false)) {
            AppLog.logDebug(TAG, "processIntent()" + "   starting Aftercall after sending a sms");
            sendCallEndedEvent("ACFROMSMS");
            onCallEnded();
            return;
        }

        AppLog.logDebug(TAG, "isDisabled = " + userSettings.allCallsAndContactsDisabled() + ", blockActivated = " + clientConfig.getFeaturesConfig().isBlockingActivated());
        boolean isDisabled = userSettings.allCallsAndContactsDisabled();

        boolean requireConsent = clientConfig.getClientConfig().isEulaRequired();
        AppLog.logDebug(TAG, "!Util.isCalldoradoAccepted(context) = " + PermissionsUtil.isCalldoradoAccepted(context));


        // Blocking-only mode: blocking is activated while the SDK is disabled, or consent is not
        // required, and not activated.
        if (clientConfig.getFeaturesConfig().isBlockingActivated() && (isDisabled || !requireConsent) && !isCdoActivated) {
            blockingButNotActivated = true;
            AppLog.logDebug(TAG, "blockingButNotCdoActivated = " + blockingButNotActivated);
        }

        com.calldorado.stats.StatsUtils.checkStatsHandling(this.context, "Phone State");
        AppLog.logDebug(TAG, "PermissionsUtil.isCalldoradoAccepted(context) = " + PermissionsUtil.isCalldoradoAccepted(context));
        // Deactivated path: only the first broadcast of a phone-state intent reports noshow stats
        // and, in blocking-only mode, runs the same block-control switch as onCallStarted, with
        // the number taken from incoming_number. The service is finished only when settings are
        // disabled.
        if ((isDisabled || !requireConsent) && !isCdoActivated) {
            AppLog.logDebug(TAG, "cdo deactivated1");
            // With everything disabled, a missed-calls flag value of 4 triggers an install config
            // request.
            if (isDisabled && userSettings.getMissedCallsFlag().getFlagValue() == 4) {
                UpgradeUtil.configRequest(context, "install");
            }
            int currentState = TelephonyUtil.getPhoneState(intent);
            if (TelephonyUtil.isFirstBroadcast(previousState, currentState)) {
                if ("android.intent.action.PHONE_STATE".equals(intent.getAction())) {
                    // A fresh ringing or off-hook state after idle retries a missing handshake.
                    if (previousState == TelephonyManager.CALL_STATE_IDLE && (currentState == TelephonyManager.CALL_STATE_RINGING || currentState == TelephonyManager.CALL_STATE_OFFHOOK)) {
                        UpgradeUtil.tryHandshakeAgainIfMissing(context, TAG);
                    }
                    AppLog.logDebug(TAG, "sending noactivation stats");
                    // Add stats for noshow_noactivation
                    if (isDisabled) {
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                    }
                    StatsReceiver.broadcastStats(context, "noshow_noactivation", null);
                    IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow_noactivation", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                    if (isDisabled) {
                        StatsReceiver.broadcastInactiveUserPing(context);
                    }

                    AppLog.logDebug(TAG, "blockingButNotCdoActivated = " + blockingButNotActivated);
                    if (blockingButNotActivated) {
                        StatsReceiver.broadcastStats(context, "noshow", null);
                        IntentUtil.sendFirebaseEventIfPossible(this.context, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                        switch (calldoradoApplication.getConfigs().getFeaturesConfig().getServerBlockControl()) {
                            case 0: {
                                break;
                            }
                            case 1: {
                                if (calldoradoApplication.getConfigs().getFeaturesConfig().isBlockingActivated()) {
                                    String pnum = null;
                                    if (intent.getExtras() != null) {
                                        pnum = intent.getExtras().getString("incoming_number");
                                    }
                                    AppLog.logDebug(TAG, "number = " + pnum);
                                    if (pnum != null) {
                                        AppLog.logDebug(TAG, "Checking block");
                                        CallBlocker.block(context, phoneStateData, pnum);
                                    }
                                }

                                break;
                            }
                            case 2: {
                                String pnum = null;
                                if (intent.getExtras() != null) {
                                    pnum = intent.getExtras().getString("incoming_number");
                                }
                                AppLog.logDebug(TAG, "number = " + pnum);
                                if (pnum != null) {
                                    AppLog.logDebug(TAG, "Checking block");
                                    CallBlocker.block(context, phoneStateData, pnum);
                                }
                                break;
                            }
                        }
                    }

                }
            }
            if (isDisabled) {
                finishService();
            }
        } else if ("android.intent.action.PHONE_STATE".equals(intent.getAction())) {
            AppLog.logInfo(TAG, "ACTION PHONE_STATE");
            AppLog.logDebug(TAG, "Intent extra: " + TelephonyUtil.printIntentExtra(intent));
            final int currentState = TelephonyUtil.getPhoneState(intent);
            AppLog.logDebug(TAG, "currentState: " + TelephonyUtil.getPhoneStateString(currentState));

            String pnum = null;
            // On the first broadcast of a call, reset the phone number

            if (TelephonyUtil.isFirstBroadcast(previousState, currentState)) {
                // On a first broadcast the number is cleared unless the call is already active, so
                // the previous call's number is not reused.
                phoneStateData.setPhoneState(currentState);

                AppLog.logDebug(TAG, "First broadcast, resetting phonenumber");
                if (!phoneStateData.isActive()) {
                    phoneStateData.setPhoneNumber(null);
                }
            }
            AppLog.logDebug(TAG, "phoneStateData.getRawPhoneNumber(): " + phoneStateData.getPhoneNumber());
            // incoming_number is read only while no number is stored, and it is stored only while
            // the call is not active.
            if (intent.getExtras() != null && TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                pnum = intent.getExtras().getString("incoming_number");
            }
            AppLog.logInfo(TAG, "Phone number = " + pnum);
            if (pnum != null && !phoneStateData.isActive()) {
                phoneStateData.setPhoneNumber(pnum);
            }

            // Dispatch by previous and new state: a non-idle state with a known number activates
            // the call; an idle change ends it; a later non-idle broadcast with a number runs the
            // block check and fills the overlay; a first change without a number still starts the
            // call; anything else counts as a duplicate.
            if (TelephonyUtil.isNotIdleState(previousState, currentState) && !TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                AppLog.logDebug(TAG, "Broadcast handling - got the number in the first broadcast");
                // Update the phone data class
                phoneStateData.setPhoneState(currentState);
                phoneStateData.setActive(true);
                onCallStateChanged(currentState);
            } else if (TelephonyUtil.isIdleState(previousState, currentState)) {
                AppLog.logDebug(TAG, "Broadcast handling - is in idle state");
                // Update the phone data class
                phoneStateData.setPhoneState(currentState);
                onCallStateChanged(currentState);
            } else if (!TelephonyUtil.isFirstStateChange(previousState, currentState) && pnum != null && currentState != TelephonyManager.CALL_STATE_IDLE) {
                AppLog.logDebug(TAG, "Broadcast handling - second broadcast with number " + phoneStateData.getPhoneNumber());
                CallBlocker.block(context, phoneStateData, pnum);
                // postPopulateTheWic runs only before the call is marked active; the call then
                // becomes active if a number is known.
                if (!phoneStateData.isActive()) {
                    postPopulateTheWic();
                }
                if (!TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                    phoneStateData.setActive(true);
                }
            } else if (TelephonyUtil.isFirstStateChange(previousState, currentState)) {
                AppLog.logDebug(TAG, "Broadcast handling - no number in the first broadcast, changing state");
                onCallStateChanged(currentState);
            } else {
                AppLog.logDebug(TAG, "Broadcast handling - double broadcast...returning");
                // Duplicates return before the final isDisabled check; the call-log lookup fills
                // in the number when the broadcasts carried none.
                lookupNumberFromCallLog();
                return;
            }


        }
        if (isDisabled) {
            finishService();
        }
    }

    /**
     * Sets the finished flag first, so pending timeouts, delayed notification checks and search
     * callbacks stop. Below Android 8.0 the notification is cancelled explicitly. On 7.0 and later
     * STOP_FOREGROUND_DETACH leaves it posted, and the final cancel removes it.
     */
    public void finishService() {
        AppLog.logDebug(TAG, "finishService: ");
        // Synchronized on the service instance, so two callers run these steps one after the
        // other.
        synchronized (this) {
            serviceFinished = true;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationManagerCompat.from(getApplicationContext()).cancel(11553353);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_DETACH);
            } else {
                stopForeground(true);

            }
            stopSelf();
            Search.removeListener(searchListener);
            // The try covers a null manager as well as a failing cancel.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (adLoadingService != null) {
                adLoadingService.finishService();
            }
            try {
                notificationManager.cancel(11553353);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Must run before processIntent because it fills userSettings, the application field,
     * clientConfig and phoneStateData. The previous state and its time are read before the new
     * state is stored.
     */
    public void loadCallState() {
        try {
            AppLog.logDebug(TAG, "onReceive: ");
            userSettings = SettingsHandler.getInstance(context);
            calldoradoApplication = CalldoradoApplication.getInstance(context);
            clientConfig = calldoradoApplication.getConfigs();
            phoneStateData = calldoradoApplication.getPhoneState();
            previousState = phoneStateData.getPhoneState();
            callStartTime = phoneStateData.getPhoneStateTime();
            final Configs cfg = clientConfig;
            if (isFirstCallAfterUpgrade(cfg)) {
                onAfterUpdateFirstCall(cfg);
            }
            // A stored non-idle state older than 7,200,000 ms is replaced by 0, the idle value,
            // before the comparisons in processIntent.
            boolean isAppUpdatedRcently = callStartTime > 0 && previousState > 0 && System.currentTimeMillis() - callStartTime > 7200000L;
            if (isAppUpdatedRcently) previousState = 0;
            // From here on, phoneStateData holds the new state and previousState the old one.
            phoneStateData.setPhoneState(TelephonyUtil.getPhoneState(extraIntent));

            // Without SDK initialization nothing is processed: a non-idle state reports
            // CALL_STARTED_SDKNOTINITIALIZED, and wicController and callNumberHolder stay unset.
            if (!clientConfig.getClientConfig().isSdkInitialized()) {
                AppLog.logDebug(TAG, "isSdkIsInitialized");

                if (phoneStateData.getPhoneState() > 0) {
                    String broadcast = "CALL_STARTED_" + "SDKNOTINITIALIZED";
                    IntentUtil.sendFirebaseEventIfPossible(this.context, broadcast, IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                }
                return;
            }
            wicController = calldoradoApplication.getWicController();
            callNumberHolder = calldoradoApplication.getTargetingStore();
            AppLog.logDebug(TAG, "RECEIVE: ");
            // processIntent receives the wrapped phone broadcast, not the intent that started the
            // service.
            processIntent(extraIntent);
            AppLog.logDebug(TAG, "SdkInitialized: " + clientConfig.getClientConfig().isSdkInitialized());
        } catch (Exception e) {
            // Any exception from loading or from the call flows that processIntent runs ends here
            // as CALL_EVENT_RECEIVER_ERROR.
            IntentUtil.sendFirebaseEventIfPossible(this.context, "CALL_EVENT_RECEIVER_ERROR", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
        }
    }

    /**
     * Shows each search result in the notification; the second argument is passed through as the
     * overlay flag that picks the small icon. Both this check and the one in updateNotification
     * skip work after finishService.
     */
    Search.SearchListener searchListener = (searchResult, force_startActivity) -> {
        if (!serviceFinished) {
            updateNotification(searchResult, force_startActivity);
        }
    };
}
