/*
 * Posts a reminder notification asking the user to opt back in, and logs when that notification is
 * swiped away. A NOTIFICATION_SHOW broadcast is acted on only when the location setting is
 * enabled. It also requires that the user has not accepted, or has accepted but disabled all calls
 * and contacts. notificationBuilder creates the channel first, then posts a notification whose
 * text depends on the acceptance state. Both its tap and its button open the host app's launch
 * activity with reOptinFromNotification set. Its delete intent broadcasts NOTIFICATION_DISMISS
 * back to this receiver.
 */
package com.calldorado.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.core.SettingsHandler;
import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.AppUtils;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.xml.XMLAttributes;

public class ReoptinNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = ReoptinNotificationReceiver.class.getSimpleName();
    /**
     * The same id is used both to build the notification and to create the channel; on API 26+
     * they must match or the notification is not shown.
     */
    public final static String CHANNEL_ID = "ReoptinNotificationReceiver";
    /**
     * These action strings are identical to UpdateNotificationReceiver's. Delivery to the right
     * receiver depends on the explicit component set in getBroadcastIntent.
     */
    public static final String NOTIFICATION_SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    public static final String NOTIFICATION_DISMISS = "com.calldorado.android.intent.NOTIFICATION_DISMISS";


    /**
     * Everything is built inside one try block. Any exception, such as a null logo byte array or a
     * missing launch intent, is logged and no notification is posted. getAppLogo is called twice:
     * once for the bytes and once for the length.
     */
    private void notificationBuilder(Context context, int notificationId) {
        try {
            XMLAttributes xAttributesTl = XMLAttributes.getInstance(context);
            Bitmap bMap = BitmapFactory.decodeByteArray(AppUtils.getAppLogo(context), 0, AppUtils.getAppLogo(context).length);

            final NotificationCompat.Builder nBuilder =
                    new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setLargeIcon(bMap)
                            .setSmallIcon(17301659)
                            .setContentTitle(LocalizedStrings.getInstance(context).reoptinTitle.replace("#APP_NAME", AppUtils.getHostAppName(context)))
                            .setContentText(getMessage(context))
                            .setContentIntent(getActivityIntent(context))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .addAction(17301565, getButtonMessage(context), getActivityIntent(context))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(getMessage(context)))
                            .setDeleteIntent(getBroadcastIntent(context, notificationId, NOTIFICATION_DISMISS));
            // The channel must exist before notify on API 26+; calling this again for an existing
            // id does not create a duplicate.
            createNotificationChannel(context);
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.notify(notificationId, nBuilder.build());
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The receiver's simple class name serves as both the user-visible channel name and
            // its description.
            CharSequence name = TAG;
            String description = TAG;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            channel.setShowBadge(false);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Selects the accepted-state button label when the user has already accepted, otherwise the
     * re-opt-in label.
     */
    private static CharSequence getButtonMessage(Context context) {
        String buttonMessage = LocalizedStrings.getInstance(context).reoptinButtonText;
        if (PermissionsUtil.isCalldoradoAccepted(context)) {
            buttonMessage = LocalizedStrings.getInstance(context).acceptedButtonText;
        }
        return buttonMessage;
    }

    /**
     * Uses the same acceptance switch as getButtonMessage, then does a literal replace of
     * "#APP_NAME". For example, "Let #APP_NAME help" with host name "Dialer" becomes "Let Dialer
     * help".
     */
    private static String getMessage(Context context) {
        String message = LocalizedStrings.getInstance(context).reoptinMessage;
        if (PermissionsUtil.isCalldoradoAccepted(context)) {
            message = LocalizedStrings.getInstance(context).acceptedMessage;
        }
        return message.replace("#APP_NAME", AppUtils.getHostAppName(context));
    }

    /**
     * The notification id doubles as the request code, so different ids yield distinct
     * PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused. The
     * explicit class and package limit delivery to this receiver in this app.
     */
    private static PendingIntent getBroadcastIntent(Context context, int id, String action) {
        Intent dismissIntent = new Intent(context, ReoptinNotificationReceiver.class);
        dismissIntent.putExtra("notificationId", id);
        dismissIntent.setPackage(context.getPackageName());
        dismissIntent.setAction(action);
        return PendingIntent.getBroadcast(context, id, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Both the content tap and the action button use this. NEW_TASK with CLEAR_TASK starts the
     * host app's launcher activity in a fresh task. If the app has no launcher activity, the null
     * intent throws, and the exception is caught in notificationBuilder.
     */
    private static PendingIntent getActivityIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("reOptinFromNotification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(final Context context, final Intent notificationIntent) {
        final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // Nothing happens unless the user's location setting is enabled.
        if (notificationIntent != null && SettingsHandler.getInstance(context).isYourLocationEnabled()) {
            if (notificationIntent.getAction().equals(NOTIFICATION_SHOW)) {
                boolean userIsAccepted = PermissionsUtil.isCalldoradoAccepted(context);
                // Reduces to "not accepted, or all calls and contacts disabled". Accepted with
                // features on shows nothing; not accepted always shows.
                if (!userIsAccepted || userIsAccepted && SettingsHandler.getInstance(context).allCallsAndContactsDisabled()) {
                    // A missing notificationId extra falls back to 0.
                    notificationBuilder(context, notificationIntent.getIntExtra("notificationId", 0));
                }
            }
            if (notificationIntent.getAction().equals(NOTIFICATION_DISMISS)) {
                Logger.logInfo(TAG, "Notification dismissed");
            }

        }
    }

}
