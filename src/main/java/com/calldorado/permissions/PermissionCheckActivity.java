/*
 * Runs an invisible permission flow: it asks Android for the runtime permissions passed in its
 * intent, may then offer the draw-over-apps setting through a dialog and the system settings
 * screen, may show an auto start dialog, and reports the outcome through
 * CalldoradoPermissionHandler.sendCallback and stat broadcasts. Control goes from onCreate through
 * initPermissionLists to either requestMissingPermissions or requestOverlayPermission.
 * onRequestPermissionsResult and onActivityResult record each answer with updatePermissionStatus
 * and end in saveStatusAndFinish, which persists a per-permission digit string and calls
 * finishPermissionFlow. finishPermissionFlow is also reached from onStop, onDestroy and
 * onBackPressed, so flags such as callbackSent, autoStartDialogShown and finishedAfterSms guard
 * those repeated calls. A static requestCode links each request to its result and carries a list
 * position as an offset from 57.
 */
package com.calldorado.permissions;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import core.AppLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.stats.FabricReporter;
import com.calldorado.stats.StatEventList;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionCheckActivity extends BaseActivity {
    private static final String TAG = "PermissionCheckActivity";
    /**
     * Static, so it is shared by every instance. It is set to 57 before the runtime request and to
     * 57 + missingPermissions.size() - 1 before the overlay settings screen opens; both result
     * handlers subtract 57 to get a list position.
     */
    private static int requestCode = 0;

    /**
     * Read from the "calldoradoPermissions" extra. In SMS mode its first element is the permission
     * checked and possibly dropped in onCreate.
     */
    ArrayList<String> calldoradoPermissions;
    private PermissionHelper permissionFilter = new PermissionHelper();
    /**
     * initPermissionLists assigns this the same list object as permissionsToRequest, so a removal
     * here also shrinks permissionsToRequest.
     */
    private ArrayList<String> missingPermissions = new ArrayList<>();
    /**
     * Events gathered during the flow; finishPermissionFlow broadcasts them once, together with
     * the callback, and then clears the list.
     */
    private StatEventList statEvents;

    /**
     * Parallel to permissionStatuses and sized to the request list. Slots are filled by result
     * position, and slots left null or empty are dropped when the callback arrays are built.
     */
    private String[] permissionNames;
    private boolean fromSearch;
    private boolean includeCalldoPermissions;
    private String permissionStatusString;
    private int[] permissionStatuses;

    /**
     * True while the overlay settings screen is open, so the onStop that the screen causes does
     * not end the flow early.
     */
    private boolean waitingForOverlayResult = false;
    private Dialog overlayDialog;
    private ArrayList<Boolean> initialStatusList;

    /**
     * Set once a callback has gone out; finishPermissionFlow then sends no further callback or
     * stat events.
     */
    private boolean callbackSent = false;

    private boolean handleSms = false;
    private boolean shouldFinish = false;
    /**
     * -1 until SEND_SMS is answered, then 0 for granted, 1 for denied and 2 for denied without a
     * rationale.
     */
    private int smsPermissionStatus = -1;
    private boolean finishedAfterSms = false;
    private String smsReplyAddress = null;

    /**
     * Taken from the "shouldAskForAutoRun" extra and cleared by handleAutoStartPermission, so
     * finishPermissionFlow diverts to the auto start dialog at most once.
     */
    private boolean shouldAskAutoStart;
    private boolean autoStartDialogShown = false;
    private ArrayList<String> permissionsToRequest;

    /**
     * Slot in permissionNames and permissionStatuses that receives the overlay result. It stays 0
     * unless the runtime results contain the overlay settings action.
     */
    private int overlayPermissionIndex = 0;
    /**
     * Makes the overlay dialog's back-key handling run once, although a back press delivers both a
     * key-down and a key-up event.
     */
    private boolean overlayKeyHandled = false;
    /**
     * Cleared by onActivityResult and onResume to stop the poll thread once the user is back.
     */
    private boolean keepPollingOverlay = true;

    /**
     * Polls Settings.canDrawOverlays every 200 ms for up to 100 rounds, about 20 seconds, while
     * the settings screen is open. If access appears before that and polling was not stopped, it
     * brings this activity back with the "from_overlay" extra, so the user need not leave the
     * settings screen by hand.
     */
    Thread overlayPollThread = new Thread() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void run() {
            int counter = 0;
            while (!Settings.canDrawOverlays(PermissionCheckActivity.this) && keepPollingOverlay && counter < 100) {
                counter++;
                try {
                    AppLog.logDebug(TAG, "run: still no permission");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (keepPollingOverlay) {
                    // A count below 100 with polling still on means the loop ended because
                    // canDrawOverlays became true. A count of 100 means a timeout, and nothing is
                    // started.
                    if (counter < 100) {
                        Intent i = new Intent(PermissionCheckActivity.this, PermissionCheckActivity.class);
                        i.putExtra("from_overlay", true);

                        // CLEAR_TOP with SINGLE_TOP reuses an instance that is already running in
                        // the task instead of stacking a second copy.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initPermissionLists(ArrayList<String> permissions) {

        // Keeps only the permissions PermissionHelper reports as not yet granted; this list is
        // what the system request receives.
        permissionsToRequest = permissionFilter.getDeniedPermissions(this, permissions);
        if (permissionsToRequest == null) {
            finishPermissionFlow();
        }

        // The list is passed in and not reassigned, so any entries added land in the same list and
        // are counted in the snapshot and array sizes below.
        app.core.PermissionHelper.addImpliedPermissions(permissionsToRequest);
        AppLog.logDebug(TAG, "permissionsNeedUserInteractionList: " + permissionsToRequest);
        // Snapshot of which entries were already granted at start, indexed like
        // permissionsToRequest; here it is only logged.
        initialStatusList = new ArrayList<>();
        for (int i = 0; i < permissionsToRequest.size(); i++) {
            initialStatusList.add(i, PermissionHelper.hasPermission(this, permissionsToRequest.get(i)));
        }
        AppLog.logDebug(TAG, "initialStatusList: " + initialStatusList);
        missingPermissions = permissionsToRequest;
        if (permissionsToRequest != null) {
            // Sized to the request list so that a result's position in the grant array can index
            // them directly.
            permissionNames = new String[missingPermissions.size()];
            permissionStatuses = new int[missingPermissions.size()];
        }
        AppLog.logDebug(TAG, " permissionsMissingList size: " + missingPermissions.size());
        // The && binds before the ||, so this reads null OR (empty AND not SMS mode). For example,
        // an empty list in SMS mode does not end the flow here.
        if (missingPermissions == null || missingPermissions.size() == 0 && !handleSms) {
            finishPermissionFlow();
        }
    }

    //ONLY Responsible for knowing where about of which permission to edit in the status string depending on the calldoradoPermissions list
    private void updatePermissionStatus(String permission, int permissionStatus, int permissionIndex) {
        AppLog.logDebug(TAG, "updatePermissionStatusString()  permission = " + permission + ",      permissionIndex = " + permissionIndex + ",    cdpPermisions.size() = " + calldoradoPermissions.size());
        if (calldoradoPermissions != null) {
            if (calldoradoPermissions.contains(permission)) {
                // permissionStatusString holds one digit per permission in the order of
                // CalldoradoPermissionHandler.getPermissionIndex: 0 granted, 1 denied, 2 do not ask
                // again. Example: "000" with index 1 and status 2 becomes "020".
                int index = CalldoradoPermissionHandler.getPermissionIndex(permission);
                // Permissions without a digit (-1: the call log, kept under its own key below, and
                // the host's) leave the string unchanged.
                if (index != -1 && index < permissionStatusString.length()) {
                    String tempString = permissionStatusString.substring(0, index);
                    tempString += permissionStatus;
                    // For the last digit there is no tail to append, so only the head and the new
                    // digit remain.
                    if (index < permissionStatusString.length() - 1)
                        tempString += permissionStatusString.substring(index + 1);
                    AppLog.logError(TAG, "updatePermissionStatusString:    tempString = " + tempString + ",    permission = " + permission + ",      status = " + permissionStatus);
                    permissionStatusString = tempString;
                }
            }
        }

        AppLog.logDebug(TAG, "permissionNames.length = " + permissionNames.length + ",       permissionToRequest = " + Arrays.toString(permissionsToRequest.toArray()));
        //ONLY Responsible for temporary storage of data that will be used for callback
        if (permissionsToRequest.contains(permission)) {
            // permissionIndex is the position in the current grant-result batch; the bound keeps a
            // long batch from writing past arrays sized from the request list.
            if (permissionIndex < permissionNames.length) {
                permissionNames[permissionIndex] = permission;
                permissionStatuses[permissionIndex] = permissionStatus;
                AppLog.logDebug(TAG, "***permissionNames: " + Arrays.deepToString(permissionNames));
            }
        }

        // Applies on API 28 and above only; the status is stored as a decimal string such as "2".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (permission.equals(Manifest.permission.READ_CALL_LOG)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                sharedPreferences.edit().putString("newCallLogPermissionStatus", permissionStatus + "").apply();
            }
        }
    }

    /**
     * Turns one SEND_SMS answer (0 granted, 1 denied, 2 no rationale) into one stat event. Other
     * permissions are ignored, and no event is added while the configured reply address equals
     * "a".
     */
    private void sendSmsPermissionStats(String permission, int permissionResponse) {
        if (permission.equals(Manifest.permission.SEND_SMS)) {
            // Re-read on each call, so the check below uses the current config value rather than
            // the one read in onCreate.
            smsReplyAddress = CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().getSmsReplyAddress();
            // Case user accepted the sms pemission
            if (permissionResponse == PackageManager.PERMISSION_GRANTED) {
                if (!smsReplyAddress.equals("a")) {
                    statEvents.add("wic_sms_permission_accept");
                }
                // Case user denied the sms permission
            } else if (permissionResponse == 1) {
                if (!smsReplyAddress.equals("a")) {
                    statEvents.add("wic_sms_permission_deny");
                }
                // Case user said "never ask again"
            } else if (permissionResponse == 2) {
                if (!smsReplyAddress.equals("a")) {
                    statEvents.add("wic_sms_permission_neveraskagain");
                }
            }
        }
    }

    /**
     * Common exit of the flow. A pending auto start request takes priority and returns; once that
     * dialog is shown the method returns early so the dialog's handlers decide the ending. In SMS
     * mode it only closes the activity, at most once. Otherwise it sends the callback and stat
     * events at most once and finishes.
     */
    private void finishPermissionFlow() {
        if (shouldAskAutoStart) {
            AppLog.logDebug(TAG, "Now need to ask for user auto start permission.");
            handleAutoStartPermission();
            return;
        } else if (autoStartDialogShown) {
            return;
        }
        AppLog.logDebug(TAG, "finishActivity permissionNames = " + Arrays.toString(permissionNames) + ",       permissionStatus = " + Arrays.toString(permissionStatuses));

        Configs configs = CalldoradoApplication.getInstance(this).getConfigs();

        if (handleSms) {
            if (!finishedAfterSms) {
                AppLog.logDebug(TAG, "Closing permissionCheckActivity and starting Aftercall after sending a sms reply");
                finishedAfterSms = true;
                PermissionCheckActivity.this.finish();
            }
        } else {
            if (!callbackSent) {
                // Marks the activity hidden in config before the callback is delivered.
                configs.getPermissionsConfig().setActivityVisible(false);
                // permissionNames is null when initPermissionLists never ran, for example with
                // "shouldOnlyAskForAutoRun", so an empty callback is sent instead.
                if (permissionNames != null) {
                    sendPermissionCallback();
                } else {
                    AppLog.logDebug(TAG, "sending callback1");
                    CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{}, "perm.finishActivity()");
                }
                if (!statEvents.isEmpty()) {
                    StatsReceiver.broadCastPermissionClickEvents(this, statEvents);
                    statEvents.clear();
                }
                callbackSent = true;
            }
        }
        // In SMS mode finish() already ran in the branch above on the first call, so only the
        // other mode finishes here.
        if (!handleSms) {
            finish();
        }

    }


    /**
     * Builds and shows the overlay dialog on the first call. A second call while the dialog exists
     * dismisses it instead. When PermissionsUtil.shouldRequestOverlay says no, the flow ends at
     * once.
     */
    private void requestOverlayPermission() {
        if (overlayDialog == null) {
            AppLog.logDebug(TAG, "requesting overlay permission");
            if (PermissionsUtil.shouldRequestOverlay(this)) {
                overlayDialog = PermissionsUtil.getOverlayDialog(this, new CustomizationUtil.MaterialDialogListener() {
                    @Override
                    public void onButtonYes(Dialog dialog) {
                        // The overlay settings action and canDrawOverlays exist from API 23 (M),
                        // so older devices skip straight to dismissing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            openOverlaySettings();
                        }
                        dialog.dismiss();
                        // When the flag is set, openOverlaySettings ends the flow without opening
                        // settings, and this records that the prompt was accepted while asking was
                        // disabled.
                        if (CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().getNotAskWicPermissionAgain()) {
                            StatsReceiver.broadcastStats(PermissionCheckActivity.this, "overlay_permission_neverask", null);
                            if (!CampaignUtil.isOrganicUser(PermissionCheckActivity.this)) {
                                StatsReceiver.broadcastStats(PermissionCheckActivity.this, "overlay_permission_neverask_campaign", null);
                            }
                        }
                    }

                    @Override
                    public void onButtonNo(Dialog dialog) {
                        // A refusal disables later overlay prompts and resets the prompted flag
                        // before the flow either moves to auto start or reports and closes.
                        CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().setNotAskWicPermissionAgain(true);
                        CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().setOverlayPrompted(false);
                        if (shouldAskAutoStart) {
                            overlayDialog.dismiss();
                            handleAutoStartPermission();
                        } else {
                            // sendPermissionCallback sets callbackSent, so the
                            // finishPermissionFlow run later from onStop or onDestroy sends
                            // nothing more.
                            if (permissionNames != null) {
                                sendPermissionCallback();
                            } else {
                                AppLog.logDebug(TAG, "sending callback2");
                                CalldoradoPermissionHandler.sendCallback(PermissionCheckActivity.this, new String[]{}, new int[]{}, "perm.onButtonNo()");
                            }
                            finish();
                        }
                        StatsReceiver.broadcastStats(PermissionCheckActivity.this, "overlay_permission_deny", null);
                        if (!CampaignUtil.isOrganicUser(PermissionCheckActivity.this)) {
                            StatsReceiver.broadcastStats(PermissionCheckActivity.this, "overlay_permission_deny_campaign", null);
                        }
                        CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getPermissionsConfig().setOverlayRequested(false);
                    }

                });
                // Shown only while the activity is alive and the dialog is not already up; the
                // "first" stat fires only on a first launch whose first-time dialog flag is set.
                if (!isFinishing() && overlayDialog != null && !overlayDialog.isShowing()) {
                    if (CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().isFirstLaunch() && CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().getFirstTimeOverlayDialog()) {
                        StatsReceiver.broadcastStats(this, "first_overlay_permission_shown", null);
                    }
                    overlayDialog.show();
                }
                // Not cancelable, so back does not simply close the dialog; the key listener below
                // handles it and mirrors the No button.
                overlayDialog.setCancelable(false);
                overlayDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!overlayKeyHandled) {
                            overlayKeyHandled = true;
                            callbackSent = true;
                            // Same compaction as sendPermissionCallback, done inline so the
                            // callback can carry its own tag. Example: names {READ_PHONE_STATE,
                            // null, READ_CALL_LOG} with statuses {0, 0, 2} give indexList {0, 2},
                            // names {READ_PHONE_STATE, READ_CALL_LOG} and statuses {0, 2}.
                            ArrayList<Integer> indexList = new ArrayList<>();

                            for (int i = 0; i < permissionNames.length; i++) {
                                if (permissionNames[i] == null) {
                                } else {
                                    if (permissionNames[i].isEmpty()) {
                                    } else {
                                        indexList.add(i);
                                    }
                                }
                            }

                            String[] nameArray = new String[indexList.size()];
                            int[] statusArray = new int[indexList.size()];
                            if (indexList.size() > 0) {
                                for (int i = 0; i < indexList.size(); i++) {
                                    nameArray[i] = permissionNames[indexList.get(i)];
                                    statusArray[i] = permissionStatuses[indexList.get(i)];
                                }
                            }
                            CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().setNotAskWicPermissionAgain(true);
                            CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().setOverlayPrompted(false);
                            // callbackSent is already true here, so the collected arrays are not
                            // sent on this path; finishAutoRun, when it runs, sends empty arrays.
                            if (shouldAskAutoStart) {
                                overlayDialog.dismiss();
                                handleAutoStartPermission();
                            } else {
                                AppLog.logDebug(TAG, "sending callback4");
                                CalldoradoPermissionHandler.sendCallback(this, nameArray, statusArray, "perm.onKeyBack()");
                                finish();
                            }
                            StatsReceiver.broadcastStats(this, "overlay_permission_deny", null);
                            if (!CampaignUtil.isOrganicUser(this)) {
                                StatsReceiver.broadcastStats(this, "overlay_permission_deny_campaign", null);
                            }
                            CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setOverlayRequested(false);
                        }
                    }
                    // Returning true consumes every key, so no key reaches the default dialog
                    // handling.
                    return true;
                });
            } else {
                finishPermissionFlow();
            }
        } else {
            overlayDialog.dismiss();
        }

    }

    /**
     * callbackSent is set first so the lifecycle calls to finishPermissionFlow that follow do not
     * send a second callback. Only slots that hold a non-empty name are kept, and with none left
     * the callback carries empty arrays.
     */
    private void sendPermissionCallback() {
        callbackSent = true;

        ArrayList<Integer> indexList = new ArrayList<>();

        for (int i = 0; i < permissionNames.length; i++) {
            if (permissionNames[i] == null) {
            } else {
                if (permissionNames[i].isEmpty()) {
                } else {
                    indexList.add(i);
                }
            }
        }

        AppLog.logDebug(TAG, "permissionNames.length = " + permissionNames.length + ",     indexList.size() = " + indexList.size());
        String[] nameArray = new String[indexList.size()];
        int[] statusArray = new int[indexList.size()];
        if (indexList.size() > 0) {
            for (int i = 0; i < indexList.size(); i++) {
                nameArray[i] = permissionNames[indexList.get(i)];
                statusArray[i] = permissionStatuses[indexList.get(i)];
            }
            AppLog.logDebug(TAG, "sending callback6");
            CalldoradoPermissionHandler.sendCallback(this, nameArray, statusArray, "perm.sendCallback() 1");
        } else {
            AppLog.logDebug(TAG, "sending callback7");
            CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{}, "perm.sendCallback() 2");
        }
    }

    /**
     * Shows the auto start dialog at most once. Clearing shouldAskAutoStart here stops
     * finishPermissionFlow from routing back into this method.
     */
    private synchronized void handleAutoStartPermission() {
        AppLog.logDebug(TAG, "handleAutoStartPermission ");

        AutoStartHelper autoStartHelper = AutoStartHelper.getInstance(PermissionCheckActivity.this);
        if (!autoStartDialogShown) {
            shouldAskAutoStart = false;
            autoStartDialogShown = true;
            Dialog autoStartPermDialog;
            autoStartPermDialog = autoStartHelper.buildCorrectNeedAutoStartPermissionDialog(PermissionCheckActivity.this);

            // When AutoStartHelper returns no dialog, the step ends at once with the empty
            // callback from finishAutoRun.
            if (autoStartPermDialog != null) {
                autoStartPermDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        autoStartPermDialog.dismiss();
                        // Resetting the flag lets the finishPermissionFlow run from onStop or
                        // onDestroy pass its early return; since finishAutoRun sets callbackSent,
                        // that run only finishes.
                        autoStartDialogShown = false;
                        finishAutoRun();
                    }
                    return true;
                });
                autoStartPermDialog.show();
            } else {
                finishAutoRun();
            }
        }
    }

    private void dismissOverlayDialog() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A zero-size white layout, so the only things the user sees are the dialogs and the
        // system permission prompt.
        LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(0, 0);
        LinearLayout linearLayout = new LinearLayout(this);

        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setLayoutParams(hiddenParams);
        setContentView(linearLayout);
        statEvents = new StatEventList();
        fromSearch = getIntent().getBooleanExtra("fromSearch", false);
        String from = getIntent().getStringExtra("from");
        includeCalldoPermissions = getIntent().getBooleanExtra("willIncludeCalldoPermissions", true);
        shouldAskAutoStart = getIntent().getBooleanExtra("shouldAskForAutoRun", false);

        // With this extra set, finishPermissionFlow shows the auto start dialog when
        // "shouldAskForAutoRun" is also set; otherwise it sends an empty callback and finishes.
        boolean shouldOnlyAutoRun = getIntent().getBooleanExtra("shouldOnlyAskForAutoRun", false);

        if (shouldOnlyAutoRun) {
            finishPermissionFlow();
            return;
        } else {
            AppLog.logDebug(TAG, "onCreate() shouldAskForAutorun: " + shouldAskAutoStart);
        }
        calldoradoPermissions = (ArrayList<String>) getIntent().getSerializableExtra("calldoradoPermissions");
        ArrayList<String> needHelp = (ArrayList<String>) getIntent().getSerializableExtra("askAgainPermissionList");
        // One digit per tracked permission, defaulting to "000" when nothing has been stored yet.
        permissionStatusString = PreferenceManager.getDefaultSharedPreferences(this).getString("permissionDeniedDoNotAskAgainStatus", "000");

        handleSms = getIntent().getBooleanExtra("handleSms", false);
        // SMS mode: the first list entry is checked. If the user chose not to be asked again and
        // it is still missing, it is removed from the request; if it is already granted, the
        // activity just closes.
        if (handleSms) {
            smsReplyAddress = CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().getSmsReplyAddress();
            AppLog.logDebug(TAG, "PermissionCheckActivity started from WIC sms functionality");
            boolean mayNotAskForSmsPermissionAgain = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("smsPermissionDeniedDoNotAskAgain", false);

            if (mayNotAskForSmsPermissionAgain && !PermissionHelper.hasPermission(this, calldoradoPermissions.get(0))) {
                AppLog.logDebug(TAG, "may not ask for sms permission again. Using the 10 second delay of aftercall to grant time to send the sms manually");
                calldoradoPermissions.remove(0);
            } else if (PermissionHelper.hasPermission(this, calldoradoPermissions.get(0))) {
                shouldFinish = true;
            }
        }

        initPermissionLists(calldoradoPermissions);

        if (shouldFinish) {
            // In SMS mode finishPermissionFlow only closes the activity, so no permission callback
            // follows this finish.
            this.finish();

        } else if (needHelp == null || needHelp.isEmpty()) {

            requestOverlayPermission();

        } else {
            requestMissingPermissions();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, overlay or auto start, means the settings screen is gone, so onStop may end
        // the flow again and the poll thread can stop.
        waitingForOverlayResult = false;

        if (overlayPollThread.isAlive()) {
            AppLog.logDebug(TAG, "onActivityResult: ALIVE");
            keepPollingOverlay = false;
        }

        AppLog.logDebug(TAG, "onActivityResult.     requestcode = " + requestCode + ",       resultcode = " + resultCode);

        // A result for request code 154366743 ends the auto start step. The flag is reset first so
        // the later finishPermissionFlow calls are not stopped by its early return.
        if (requestCode == 154366743) {
            autoStartDialogShown = false;
            finishAutoRun();
        } else if (requestCode == PermissionCheckActivity.requestCode) {
            AppLog.logDebug(TAG, "feedback from overlay permission");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Recovers the list position stored in openOverlaySettings; for example, two
                // missing entries gave requestCode 58 and index 1.
                int index = PermissionCheckActivity.requestCode - 57;
                if (permissionNames == null || permissionNames.length == 0) {
                    finishPermissionFlow();
                }

                AppLog.logDebug(TAG, "permissionNames.length() = " + permissionNames.length);
                // The settings action string stands in as the overlay's name in the callback, in
                // the slot chosen by overlayPermissionIndex.
                permissionNames[overlayPermissionIndex] = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;

                AppLog.logDebug(TAG, "SecurityChecker.canDrawWic() ? " + app.core.PermissionHelper.canDrawOverlays(this));

                if (!app.core.PermissionHelper.canDrawOverlays(this)) {
                    StatsReceiver.broadcastStats(this, "overlay_permission_deny", null);
                    if (!CampaignUtil.isOrganicUser(this)) {
                        StatsReceiver.broadcastStats(this, "overlay_permission_deny_campaign", null);
                    }
                    FabricReporter.broadcastForFabric(this, "permission_overlay_no");

                    // 1 marks a plain denial, matching the status digits used for runtime
                    // permissions.
                    permissionStatuses[overlayPermissionIndex] = 1;

                    AppLog.logDebug(TAG, "Overlay permission denied");

                    // Disables further overlay prompts. The saveStatusAndFinish call below still
                    // runs, and callbackSent stops it from sending a second callback.
                    CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().setNotAskWicPermissionAgain(true);
                    finishPermissionFlow();
                } else {
                    StatsReceiver.broadcastStats(this, "overlay_permission_accept", null);
                    if (!CampaignUtil.isOrganicUser(this)) {
                        StatsReceiver.broadcastStats(this, "overlay_permission_accept_campaign", null);
                    }
                    if (CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().isFirstLaunch() && CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().getFirstTimeOverlayDialog()) {
                        StatsReceiver.broadcastStats(this, "first_overlay_permission_accept", null);
                    }
                    FabricReporter.broadcastForFabric(this, "permission_overlay_yes");
                    permissionStatuses[overlayPermissionIndex] = PackageManager.PERMISSION_GRANTED;
                    AppLog.logDebug(TAG, "Overlay permission granted");
                    if (missingPermissions != null) {
                        if (missingPermissions != null) {
                            // The entry is removed only when index is a valid position; if the
                            // list shrank since the settings screen opened, nothing is removed.
                            if (missingPermissions.size() > index) {
                                if (index >= 0) {
                                    missingPermissions.remove(index);
                                }
                            }
                        }
                        AppLog.logDebug(TAG, "overlay.feedback.     permissionsMissingList.size() = " + missingPermissions.size());
                    }
                }

                CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setOverlayRequested(false);
                PermissionsUtil.updateSettings(this, new SettingFlag(1));
                // Persists the status string even on this overlay-only path, where
                // onRequestPermissionsResult may not have run.
                saveStatusAndFinish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array means the request was interrupted, so nothing is recorded and the
        // flow stays open.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        Configs configs = CalldoradoApplication.getInstance(this).getConfigs();

        AppLog.logDebug(TAG, "onRequestPermissionResult.  requestCode = " + requestCode + ",         permissions = " + Arrays.toString(permissions) + ",        grantResults = " + Arrays.toString(grantResults));

        if (requestCode == PermissionCheckActivity.requestCode) {
            int removedPermissions = 0;

            for (int i = 0; i < grantResults.length; i++) {
                // The request was built from the same list that is trimmed below, so each earlier
                // removal shifts later entries left by one. Example: results granted, denied,
                // granted for {A, B, C} give positions 0, 0, 0, removing A, then B, then C.
                int selectedPosition = PermissionCheckActivity.requestCode - 57 + i - removedPermissions;

                // The overlay settings action is not a runtime permission, so it is kept out of
                // both the grant and the deny branches and only has its position noted.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED && !permissions[i].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                    AppLog.logDebug(TAG, "granted: " + permissions[i] + ",    i = " + i);

                    switch (permissions[i]) {
                        case "android.permission.ACCESS_COARSE_LOCATION":
                            FabricReporter.broadcastForFabric(this, "permission_location_yes");
                            break;
                        case "android.permission.READ_PHONE_STATE":
                            FabricReporter.broadcastForFabric(this, "permission_phone_yes");
                            IntentUtil.sendFirebaseEventIfPossible(this,
                                    "cdo_phone_accepted",
                                    IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase,
                                    "phone permission accepted in cdo");
                            break;
                        case "android.permission.WRITE_CONTACTS":
                            FabricReporter.broadcastForFabric(this, "permission_contacts_yes");
                            break;
                        case "android.permission.READ_CALL_LOG":
                            FabricReporter.broadcastForFabric(this, "permission_READ_CALL_LOG_yes");
                            break;
                        // A granted SEND_SMS closes the activity at once; the remaining results,
                        // status persistence and settings update are skipped.
                        case Manifest.permission.SEND_SMS:
                            smsPermissionStatus = PackageManager.PERMISSION_GRANTED;
                            configs.getWicConfig().setSmsPermissionStatus(smsPermissionStatus);
                            sendSmsPermissionStats(permissions[i], PackageManager.PERMISSION_GRANTED);
                            finish();
                            return;
                        default:
                            AppLog.logDebug(TAG, " Stats not sent for unknown permission -perm granted");
                    }
                    if (missingPermissions != null) {
                        AppLog.logDebug(TAG, "removing permission: " + permissions[i] + " from missing permissions list,     permissionsMissing.size() = " + missingPermissions.size() + ",    selectedPosition = " + selectedPosition);
                        if (missingPermissions.size() > selectedPosition) {
                            // The status is written at result position i before the entry leaves
                            // missingPermissions.
                            updatePermissionStatus(permissions[i], PackageManager.PERMISSION_GRANTED, i);
                            missingPermissions.remove(selectedPosition);
                            removedPermissions++;
                        }
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED && !permissions[i].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                    AppLog.logDebug(TAG, "denied: " + permissions[i] + ",    i = " + i);

                    switch (permissions[i]) {
                        case "android.permission.ACCESS_COARSE_LOCATION":
                            AppLog.logDebug(TAG, "updatePermissionStatusString:");
                            FabricReporter.broadcastForFabric(this, "permission_location_no");
                            break;
                        case "android.permission.READ_PHONE_STATE":
                            FabricReporter.broadcastForFabric(this, "permission_phone_no");
                            break;
                        case "android.permission.WRITE_CONTACTS":
                            FabricReporter.broadcastForFabric(this, "permission_contacts_no");
                            break;
                        case "android.permission.READ_CALL_LOG":
                            FabricReporter.broadcastForFabric(this, "permission_READ_CALL_LOG_no");
                            break;
                        case Manifest.permission.SEND_SMS:
                            AppLog.logDebug(TAG, "SEND_SMS permission rejected by user.");
                            // With no rationale to show after a denial, the answer is stored as 2,
                            // the same code the status string uses for "do not ask again".
                            boolean showRational = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                            if (showRational) {
                                smsPermissionStatus = 1;
                                sendSmsPermissionStats(permissions[i], 1);
                            } else {
                                smsPermissionStatus = 2;
                                sendSmsPermissionStats(permissions[i], 2);
                            }
                            configs.getWicConfig().setSmsPermissionStatus(smsPermissionStatus);
                    }

                    AppLog.logDebug(TAG, "handleSms = " + handleSms);
                    // In SMS mode a denial touches neither the list nor the status string, so the
                    // entry stays missing.
                    if (!handleSms) {
                        if (missingPermissions != null) {
                            AppLog.logDebug(TAG, "removing permission: " + permissions[i] + " from missing permissions list,     permissionsMissing.size() = " + missingPermissions.size() + ",    selectedPosition = " + selectedPosition);
                            if (missingPermissions.size() > selectedPosition) {
                                // The callback slot is written before the removal below, so it
                                // takes the denial kind (1 or 2) as well.
                                updatePermissionStatus(permissions[i], ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) ? 1 : 2, i);
                                missingPermissions.remove(selectedPosition);
                                removedPermissions++;
                            }
                        }
                        // Runs even when the removal above was skipped, so the digit string and
                        // the callback slot always get this denial.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            updatePermissionStatus(permissions[i], 1, i);
                        } else {
                            updatePermissionStatus(permissions[i], 2, i);
                        }
                    }
                } else if (permissions[i].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                    overlayPermissionIndex = i;
                }
            }

            // Persisted only when the "willIncludeCalldoPermissions" extra left this true, which
            // is its default.
            if (includeCalldoPermissions) {
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("permissionDeniedDoNotAskAgainStatus", permissionStatusString).apply();
            }
            if (missingPermissions != null) {
                AppLog.logDebug(TAG, "permissionsMissingList.size() = " + missingPermissions.size());

                // The overlay is offered only once READ_PHONE_STATE is no longer missing, outside
                // search mode, with Calldorado permissions included and SYSTEM_ALERT_WINDOW
                // declared in the manifest.
                if (!missingPermissions.contains(Manifest.permission.READ_PHONE_STATE) && !fromSearch && includeCalldoPermissions && PermissionsUtil.isPermissionOnManifest(this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    // Add asking for Overlay when needed
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !fromSearch) {
                        // Prompts only when drawing is still blocked, overlay prompts are not
                        // disabled and the client config enables them; otherwise the flow ends.
                        if (!Settings.canDrawOverlays(this) && !CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().getNotAskWicPermissionAgain() && CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().isOverlayPromptEnabled()) {
                            AppLog.logDebug(TAG, "triggering overlay permission");
                            requestOverlayPermission();
                        } else {
                            saveStatusAndFinish();
                        }
                    } else {
                        AppLog.logDebug(TAG, "all permissions granted");
                        saveStatusAndFinish();
                    }
                } else {
                    // Some permissions were refused, so the overlay step is skipped; the refusals
                    // are logged and the flow ends.
                    for (String missingPermission : missingPermissions) {
                        AppLog.logError(TAG, "Permission denied after request: " + missingPermission);
                    }
                    AppLog.logDebug(TAG, "permissionNames.length1 = " + permissionNames.length);

                    AppLog.logDebug(TAG, "permissionNames.length2 = " + permissionNames.length);
                    saveStatusAndFinish();
                }
            }
        }
        if (!handleSms) {
            // Skipped in SMS mode, where the SEND_SMS grant path has already returned before
            // reaching this.
            PermissionsUtil.updateSettings(this, new SettingFlag(1));
        }
    }

    /**
     * Saves the permissionStatusString to sharedpreferences and finishes activity and call to sendCallback
     */
    public void saveStatusAndFinish() {
        // Same write as in onRequestPermissionsResult, repeated so that overlay results and back
        // presses also persist the string.
        if (includeCalldoPermissions) {
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("permissionDeniedDoNotAskAgainStatus", permissionStatusString).apply();
        }
        finishPermissionFlow();
    }

    /**
     * Public entry to finishPermissionFlow, with the same guards against repeats.
     */
    public void finishActivity() {
        AppLog.logDebug(TAG, "Finishing activity");
        finishPermissionFlow();
    }

    /**
     * Ends the auto start step with an empty callback. Because callbackSent is set, later
     * finishPermissionFlow calls send neither a callback nor the pending stat events.
     */
    public void finishAutoRun() {
        shouldAskAutoStart = false;
        callbackSent = true;
        AppLog.logDebug(TAG, "sending callback0");
        CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{}, "perm.finishAutoRun()");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Both names point to the same list, so both checks pass only when every requested
        // permission was granted and removed; the status is saved only then.
        if (permissionsToRequest != null && permissionsToRequest.size() == 0
                && missingPermissions != null && missingPermissions.size() == 0) {
            saveStatusAndFinish();
        } else {
            finishActivity();
        }
    }

    @Override
    protected void onStop() {
        AppLog.logDebug(TAG, "finishActivity onStop()");

        CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setActivityVisible(false);

        // The flow stays open while the overlay settings screen covers the activity, while auto
        // start is pending and in SMS mode; any other stop ends it.
        if (!waitingForOverlayResult && !shouldAskAutoStart && !handleSms) {
            AppLog.logDebug(TAG, "Finishing PermissionCheckActivity from onStop()");
            finishPermissionFlow();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Set before super.onStart and cleared again in onStop and onDestroy, so config reflects
        // whether this screen is showing.
        CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setActivityVisible(true);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug(TAG, "onResume: ");
        try {
            // Returning to the activity means the settings screen was left, so the poll thread is
            // told to stop before it relaunches anything.
            if (overlayPollThread.isAlive()) {
                AppLog.logDebug(TAG, "onActivityResult: ALIVE");
                keepPollingOverlay = false;
            }
        } catch (Exception ex){

        }
    }
    public void requestMissingPermissions() {
        // Nothing is requested for a null or empty list, and the flow is not ended here either.
        if (permissionsToRequest == null) {
            return;
        }

        for (String perm : permissionsToRequest) {
            AppLog.logDebug(TAG, "Perm: " + perm);
        }
        if (!permissionsToRequest.isEmpty()) {
            // requestCode is static, so this assignment, made through the instance, is seen by
            // every instance and by onRequestPermissionsResult.
            this.requestCode = 57;
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), requestCode);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void openOverlaySettings() {
        if (!CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().getNotAskWicPermissionAgain()) {
            try {
                // Set before the settings screen starts so that the onStop it triggers does not
                // end the flow.
                waitingForOverlayResult = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // Stores the last list position in the request code; for example, three missing
                // entries give 59, which onActivityResult turns back into index 2.
                requestCode = 57 + missingPermissions.size() - 1;
                startActivityForResult(intent, requestCode);
                // Polling runs alongside the result, so the app can come back as soon as access is
                // granted without waiting for the user to press back.
                overlayPollThread.start();
            } catch (ActivityNotFoundException ex) {
                waitingForOverlayResult = false;
                finishPermissionFlow();
            }
        } else {
            finishPermissionFlow();
        }

    }

    @Override
    public void onDestroy() {
        AppLog.logDebug(TAG, "Saving shared preferences at onDestroy()");

        CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setActivityVisible(false);

        // Last point to deliver the callback if no earlier path did; callbackSent and the other
        // flags keep it from repeating work already done.
        finishPermissionFlow();
        dismissOverlayDialog();
        // The dialog is dismissed before the activity goes so its window is not leaked, and the
        // reference is dropped.
        if (overlayDialog != null) {
            if (overlayDialog.isShowing()) {
                overlayDialog.dismiss();
            }
            overlayDialog = null;
        }
        super.onDestroy();
    }

}
