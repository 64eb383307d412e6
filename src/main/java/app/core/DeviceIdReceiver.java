/*
 * Handles device ID broadcasts as one link in a receiver chain. handleIntent accepts the CDOID
 * action, or the WHITELABEL_ID action only when the client config is whitelabel, and passes any
 * other intent to the next receiver. readIntentExtras fills the deviceId, callerApp and
 * senderPackage fields, then branches on whether the sender is this package. From there it
 * generates or copies a device ID, asks PacemakerBroadcaster to broadcast, or schedules a resume.
 * onDeviceIdEvent resumes the init or upgrade flow once, guarded by the client config's
 * awaiting-device-ID flag.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.chain.AbstractReceiver;
import com.calldorado.receivers.chain.InitReceiver;
import com.calldorado.receivers.chain.UpgradeReceiver;
import com.calldorado.services.CalldoradoJobSchedulerService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/*
 * Handles device ID broadcasts sent by this app or by other apps and keeps the stored
 * device ID in sync, resuming the init or upgrade flow once a device ID is available.
 */

public class DeviceIdReceiver extends AbstractReceiver {

    private static final String logTag = "POh";
    /**
     * Filled by readIntentExtras and read by onDeviceIdEvent and isKnownCaller; each stays null
     * when neither the prefixed nor the plain extra is present.
     */
    private String deviceId;
    private String callerApp;
    private String senderPackage;

    public DeviceIdReceiver(Context context) {
        super(context);
    }

    /**
     * Acts only while the client config awaits a device ID, and clears that flag first so a
     * repeated event does nothing. callerApp must be non-null: resumeInit runs when it equals
     * InitReceiver.TAG, resumeUpgrade for any other caller.
     */
    private void onDeviceIdEvent(String msg) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (configs.getClientConfig().isAwaitingDeviceId()) {

            AppLog.logDebug(logTag, msg);
            configs.getClientConfig().setAwaitingDeviceId(false);

            if (callerApp.equals(InitReceiver.TAG)) {
                resumeInit(context, intent);
            } else {
                resumeUpgrade();
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {

        if (intent.getAction().equals("com.calldorado.android.intent.CDOID")
                || (intent.getAction().equals("WHITELABEL_ID") && CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().isWhitelabel())) {
            AppLog.logDebug(logTag, "Processing intent ..." + intent.getAction());
            // Kept on the inherited field because readIntentExtras and onDeviceIdEvent read the
            // intent from there, not from a parameter.
            this.intent = intent;

            readIntentExtras();
        } else if (nextReceiver != null) {
            nextReceiver.handleIntent(intent);
        }
    }

    public void readIntentExtras() {
        deviceId = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_4");
        callerApp = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_5");
        senderPackage = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_6");


        // The CALLDORADO_-prefixed keys win; the plain keys are read only for values still null.
        if (deviceId == null) {
            deviceId = intent.getStringExtra("PACKAGES_EXTRA_4");
        }
        if (callerApp == null) {
            callerApp = intent.getStringExtra("PACKAGES_EXTRA_5");
        }
        if (senderPackage == null) {
            senderPackage = intent.getStringExtra("PACKAGES_EXTRA_6");
        }

        ComponentName com = intent.getComponent();
        if (com != null) {
            AppLog.logDebug(logTag, "Received component = " + com.toString());
        }


        final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();        // 1 - Resume from this app
        // With no sender package nothing below runs, so the stored device ID is untouched and no
        // flow resumes.
        if (senderPackage != null) {

            if (senderPackage.equals(context.getPackageName())) {
                AppLog.logInfo(logTag, "From ITSELF... " + callerApp);
                if (configs.getClientConfig().getDeviceId() == null) {                                      // Generate deviceID on fly
                    // Waits 3000 ms before generating; cancelling the Timer inside run ends its
                    // thread after the single task.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {                                                                 // generate a deviceId unless one was set meanwhile
                            timer.cancel();
                            // Checked again so that a device ID copied from another app during the
                            // wait is not overwritten by a random UUID.
                            if (configs.getClientConfig().getDeviceId() == null) {
                                configs.getClientConfig().setDeviceId(UUID.randomUUID().toString());
                                onDeviceIdEvent("INIT - deviceId ORIGINAL " + configs.getClientConfig().getDeviceId());
                            }
                        }
                    }, 3000);
                } else {
                    // A device ID already exists, so only the upgrade receiver or the job
                    // scheduler service as caller resumes, again after 3000 ms.
                    if (isKnownCaller()) {
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                onDeviceIdEvent("Resuming UPGRADE " + callerApp);
                            }
                        }, 3000);
                    }
                }
            } else {// 2 - resume from another app
                final String DCDHEADER = "From OTHER app = " + senderPackage + ", called from = " + callerApp;
                AppLog.logInfo(logTag, DCDHEADER);

                // The other app has no device ID, so this app answers through a
                // PacemakerBroadcaster for the same action instead of changing its own.
                if (deviceId == null) {
                    AppLog.logDebug(logTag, "App with NULL deviceId " + callerApp);
                    new PacemakerBroadcaster(context, callerApp, intent.getAction());
                } else {
                    if (isKnownCaller()) {
                        if (!deviceId.equals(configs.getClientConfig().getDeviceId())) { // VALIDATE DEVICE_IDs
                            AppLog.logDebug(logTag, "Apps with DIFFERENT deviceIds " + callerApp);
                            new PacemakerBroadcaster(context, logTag, intent.getAction());
                        } else {
                            AppLog.logDebug(logTag, "Apps with SAME deviceId " + callerApp);
                        }
                    } else {
                        // For other callers the sender's ID wins: copied when none is stored,
                        // which also resumes a pending flow, and replacing a different stored ID
                        // without resuming.
                        if (configs.getClientConfig().getDeviceId() == null) {                              // copy the other app's deviceId
                            configs.getClientConfig().setDeviceId(deviceId);
                            onDeviceIdEvent("INIT - deviceId COPIED " + deviceId);
                        } else if (!deviceId.equals(configs.getClientConfig().getDeviceId())) {
                            configs.getClientConfig().setDeviceId(deviceId);
                            AppLog.logDebug(logTag, "UPGRADE - deviceId REPLACED  " + deviceId);
                        }
                    }
                }
            }
        }
    }



    /**
     * callerApp must be non-null; true for UpgradeReceiver.TAG or the simple class name of
     * CalldoradoJobSchedulerService.
     */
    public boolean isKnownCaller() {
        return callerApp.equals(UpgradeReceiver.TAG) || callerApp.equals(CalldoradoJobSchedulerService.class.getSimpleName());

    }

}
