/*
 * Posts an update notification on request and logs its dismissal. A NOTIFICATION_SHOW broadcast
 * only produces a notification when it carries skipConditions=true. notificationBuilder creates
 * the channel, then posts a notification with the app logo, the localized update title and a
 * message with the host app name substituted. Tapping opens the launch activity with
 * updateOptinFromNotification set and removes the notification. Swiping it away broadcasts
 * NOTIFICATION_DISMISS back here, where it is logged.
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

import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.util.AppUtils;
import com.calldorado.util.xml.XMLAttributes;

public class UpdateNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = UpdateNotificationReceiver.class.getSimpleName();
    /**
     * Shared by the builder and createNotificationChannel; the two must agree for the notification
     * to appear on API 26+.
     */
    public final static String CHANNEL_ID = "UpdateNotificationReceiver";
    public static final String NOTIFICATION_SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    public static final String NOTIFICATION_DISMISS = "com.calldorado.android.intent.NOTIFICATION_DISMISS";

    /**
     * Unlike the re-opt-in notification, there is no action button, and setAutoCancel removes it
     * once tapped. Any exception while building or posting is logged and the notification is
     * dropped.
     */
    private void notificationBuilder(Context context, int notificationId) {
        try {
            XMLAttributes xAttributesTl = XMLAttributes.getInstance(context);
            Bitmap bMap = BitmapFactory.decodeByteArray(AppUtils.getAppLogo(context), 0, AppUtils.getAppLogo(context).length);

            final NotificationCompat.Builder nBuilder =
                    new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setLargeIcon(bMap)
                            .setSmallIcon(17301659)
                            .setContentTitle(LocalizedStrings.getInstance(context).updateTitle)
                            .setContentText(getMessage(context))
                            .setContentIntent(getActivityIntent(context))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(getMessage(context)))
                            .setDeleteIntent(getBroadcastIntent(context, notificationId, NOTIFICATION_DISMISS))
                            .setAutoCancel(true);
            // The channel has to be registered before notify on API 26+; repeated calls reuse the
            // existing channel.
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
     * Replaces the literal token "app_name", not "#APP_NAME" as in the re-opt-in text. For
     * example, "A new version of app_name is ready" with "Dialer" becomes "A new version of Dialer
     * is ready".
     */
    private static String getMessage(Context context) {
        String message = LocalizedStrings.getInstance(context).updateMessage;

        return message.replace("app_name", AppUtils.getHostAppName(context));
    }

    /**
     * Uses the notification id as the request code, so each id has its own delete PendingIntent,
     * routed explicitly to this receiver.
     */
    private static PendingIntent getBroadcastIntent(Context context, int id, String action) {
        Intent dismissIntent = new Intent(context, UpdateNotificationReceiver.class);
        dismissIntent.putExtra("notificationId", id);
        dismissIntent.setPackage(context.getPackageName());
        dismissIntent.setAction(action);
        return PendingIntent.getBroadcast(context, id, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns null when the host package has no launch activity; the notification is then posted
     * with no content intent.
     */
    private static PendingIntent getActivityIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            Logger.logDebug(TAG, "getActivityIntent: Could find a main activity for current package.");
            intent.putExtra("updateOptinFromNotification", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            Logger.logDebug(TAG, "getActivityIntent: Could NOT find main activity for package.");
            return null;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent notificationIntent) {
        Logger.logInfo(TAG, "onReceive");

        // Both actions are ignored unless the intent and its action are present.
        if (notificationIntent != null && notificationIntent.getAction() != null) {
            if (notificationIntent.getAction().equals(NOTIFICATION_SHOW)) {
                // The extra defaults to false, so a show request without skipConditions=true posts
                // nothing.
                boolean extraSkipConditions = notificationIntent.getBooleanExtra("skipConditions", false);
                if (extraSkipConditions) {
                    notificationBuilder(context, notificationIntent.getIntExtra("notificationId", 0));
                }
            }
            if (notificationIntent.getAction().equals(NOTIFICATION_DISMISS)) {
                Logger.logInfo(TAG, "Notification dismissed");
            }

        }
    }

}
