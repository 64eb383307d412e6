package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.calldorado.CalldoradoApplication;

/**
 * Tells every app on the device that carries the SDK (this one included) about this app: sends
 * the action (the pacemaker action when none is given) with this app's device id, the tag of the
 * sender and this app's package (extras CALLDORADO_PACKAGES_EXTRA_4/5/6, read by
 * DeviceIdReceiver and PacemakerReceiver). The broadcast is sent as soon as it is constructed.
 */
public class PacemakerBroadcaster {
    private static final String TAG = "PacemakerBroadcaster";
    public static final String ACTION_PACEMAKER = "com.calldorado.android.intent.PACEMAKER";

    public PacemakerBroadcaster(Context context, String tag) {
        this(context, tag, null);
    }

    public PacemakerBroadcaster(Context context, String tag, String action) {
        Intent intent = new Intent(action != null ? action : ACTION_PACEMAKER);
        intent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().getDeviceId());
        intent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", tag);
        intent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", context.getPackageName());
        AppLog.logDebug(TAG, "broadcasting " + intent.getAction() + " from " + tag);
        sendToReceivers(context, intent);
    }

    /**
     * Sends the intent to each manifest receiver registered for its action, naming the receiver's
     * component, because implicit broadcasts no longer reach manifest receivers from Android 8.
     * With no receivers, nothing is sent.
     */
    public static void sendToReceivers(Context context, Intent intent) {
        try {
            for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                Intent explicitIntent = new Intent(intent);
                explicitIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                context.sendBroadcast(explicitIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
