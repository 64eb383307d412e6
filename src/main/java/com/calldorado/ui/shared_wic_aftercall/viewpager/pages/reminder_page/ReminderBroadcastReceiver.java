/*
 * Posts a reminder notification when the broadcast arrives. The title comes from the localized
 * strings and the body from the REMINDER_CONTENT extra. The notification channel is created on
 * every receive before posting, and tapping the notification opens CallerIdActivity in a new,
 * cleared task.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import core.LocalizedStrings;

import com.calldorado.android.R;
import com.calldorado.ui.aftercall.CallerIdActivity;

import java.util.Random;

public class ReminderBroadcastReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "reminder_channel_id";
    private static final String CHANNEL_NAME = "Reminders";
    public static final String REMINDER_ID = "reminder_id";
    public static final String REMINDER_CONTENT = "reminder_content";

    /**
     * Set at the start of onReceive, so it must be assigned before createNotificationChannel runs.
     */
    private Context context;

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription("Create reminders easily.");

            channel.setShowBadge(false);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String noteTitle = LocalizedStrings.getInstance(context).reminderTitle;
        // If the extra is missing, this is null and the notification shows no body text.
        String noteText = intent.getStringExtra(REMINDER_CONTENT);

        createNotificationChannel();

        Intent notificationIntent = new Intent(context, CallerIdActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 and no extras mean every reminder uses the same PendingIntent.
        // FLAG_IMMUTABLE is accepted on all levels and required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.cdo_ic_reminder)
                .setContentTitle(noteTitle)
                .setContentText(noteText)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // A random id makes each reminder a separate notification instead of replacing the last
        // one. Two equal draws would still make the later one replace the earlier.
        notificationManager.notify(new Random().nextInt(Integer.MAX_VALUE), builder.build());

    }
}
