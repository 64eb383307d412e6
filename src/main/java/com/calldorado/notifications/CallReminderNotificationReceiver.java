/*
 * Handles the show and dismiss broadcasts for call reminder notifications. A show intent carries a
 * search as JSON, phone state data, a screen name and a screen type. From these the receiver
 * builds the text from contact name and phone and loads a 50dp contact avatar. The notification is
 * posted from the avatar listener, which falls back to the app icon or to a 1x1 bitmap. Tapping
 * the notification opens CallerIdActivity. Removing it sends a dismiss broadcast back here, which
 * updates the stored notification list. The fields screenName and bitmapIcon carry values from
 * onReceive into the listener callbacks.
 */
package com.calldorado.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;

import app.core.ContactAvatarView;
import core.LocalizedStrings;
import app.core.Logger;
import app.core.SettingsHandler;

import com.calldorado.CalldoradoApplication;
import com.calldorado.search.Search;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CallReminderNotificationReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive and read later by the avatar callbacks as the notification title.
     */
    private String screenName;
    private static final String TAG = CallReminderNotificationReceiver.class.getSimpleName();
    private String name;
    public static final String CHANNEL_ID = "CallReminderNotificationReceiver";
    public static final String NOTIFICATION_SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    public static final String NOTIFICATION_DISMISS = "com.calldorado.android.intent.NOTIFICATION_DISMISS";
    /**
     * Holds the most recent icon built by an avatar callback, which is then handed to
     * notificationBuilder.
     */
    private Bitmap bitmapIcon;

    private void adLoader(Context con) {
        // The ad loading job is scheduled for every configured load type except 3.
        if (CalldoradoApplication.getInstance(con).getConfigs().getAdConfig().getLoadType() != 3) {
            com.calldorado.ad.AdLoadingJobService.scheduleAdLoadingJob(con, "NOTIFICATION_INTENT");
        }
    }

    private void notificationBuilder(int notificationID, Bitmap bitmapIcon, Search search, String phoneStateData, String notiMessage, String title, final int screenType, final Context context) {

        // An exception while building or posting is only logged, and in that case the notification
        // is simply not shown.
        try {
            // Tapping opens the activity with the search serialised back to JSON. Swiping or
            // clearing fires a DISMISS broadcast keyed by the same notification id.
            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setLargeIcon(bitmapIcon)
                    .setSmallIcon(17301558)
                    .setContentTitle(title)
                    .setContentText(notiMessage)
                    .setContentIntent(getActivityIntent(context, Search.toJson(search).toString(), phoneStateData, screenType, notificationID))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notiMessage))
                    .setDeleteIntent(getBroadcastIntent(context, notificationID, NOTIFICATION_DISMISS));

            // On Android O and later the channel must exist before notify, or the notification is
            // not shown. Creating a channel that already exists again is allowed.
            createNotificationChannel(context);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notificationID, notificationBuilder.build());
        } catch (Exception e) {
            Logger.logError(TAG, e.getMessage());
        }
    }

    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = TAG;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(TAG);
            channel.setShowBadge(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private PendingIntent getBroadcastIntent(Context context, int notificationID, String notificationAction) {
        Intent notifictionIntentResume = new Intent(context, CallReminderNotificationReceiver.class);
        notifictionIntentResume.putExtra("notificationId", notificationID);
        notifictionIntentResume.setPackage(context.getPackageName());
        notifictionIntentResume.setAction(notificationAction);
        // Using the notification id as the request code gives each notification its own delete
        // intent. FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
        // FLAG_IMMUTABLE satisfies newer Android targets, which require a mutability flag.
        return PendingIntent.getBroadcast(context, notificationID, notifictionIntentResume, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getActivityIntent(Context context, String search, String phoneStateData, int screenType, int notificationId) {

        Logger.logDebug(TAG, "getActivityIntent: " + search);
        Intent intent = new Intent(context, CallerIdActivity.class);
        intent.putExtra("aftercallFromNotification", true);
        intent.putExtra("search", search);
        intent.putExtra("phoneStateData", phoneStateData);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("screen_type", screenType);
        intent.setFlags(343932932);

        // The request code keeps only the low 28 bits of the current time, so it is non-negative
        // and usually differs from earlier ones. This keeps a new content intent from replacing an
        // earlier notification's. For example, a time of 0x10000123 gives 0x0000123, which is 291.
        return PendingIntent.getActivity(
                context, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Draws the view into a bitmap sized by its layout params, so those must hold positive pixel
     * sizes, like the 50dp params set in onReceive. Layout is forced first so that a view without
     * bounds still has an area to draw into.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return bitmap;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        Logger.logDebug(TAG, "onReceive: starts");
        if (receivedIntent != null) {

            // -1 marks a missing id. Both the show and dismiss branches skip posting or cleanup
            // for it.
            int notificationID = receivedIntent.getIntExtra("notificationId", -1);
            String searchJson = receivedIntent.getStringExtra("search");
            String phoneStateData = receivedIntent.getStringExtra("phoneStateData");
            screenName = receivedIntent.getStringExtra("screenName");
            int screenType = receivedIntent.getIntExtra("screen_type", 1);

            /* on receive of notification intent */
            if (receivedIntent.getAction().equals(NOTIFICATION_SHOW)) {
                try {
                    // Malformed search JSON ends in the JSONException handler below, so nothing is
                    // posted and the search is not stored.
                    Search search = Search.fromJson(new JSONObject(searchJson));
                    Logger.logDebug(TAG, "onReceive: search phone" + search.toString());

                    final String contactName = search.getDisplayName(context);
                    String phoneString = search.getFormattedPhone();
                    // The formatted number is preferred, and the first raw number is used when
                    // formatting yields an empty string.
                    final String phone = TextUtils.isEmpty(phoneString) ? search.getFirstPhoneNumber() : phoneString;

                    final String notificationText;

                    if (!TextUtils.isEmpty(contactName)) {
                        Logger.logDebug(TAG, "notificationBuilder: Name on");
                        notificationText = contactName + " " + phone;
                        name = contactName;
                    } else {
                        Logger.logDebug(TAG, "notificationBuilder: No name");
                        notificationText = phone;
                    }

                    // Screen names other than the two known ones fall back to the default one
                    if (!screenName.equals(LocalizedStrings.getInstance(context).primaryScreenName) &&
                            !screenName.equals(LocalizedStrings.getInstance(context).secondaryScreenName)) {
                        Logger.logInfo(TAG, "screenType " + screenType);
                        screenName = LocalizedStrings.getInstance(context).defaultScreenName;
                    }

                    // A notification is posted only with a real id, a passing acceptance check,
                    // reminders enabled in settings and a non-empty phone. When any of these fails
                    // nothing is shown, but the search is still stored below.
                    if (notificationID != -1 && PermissionsUtil.isCalldoradoAccepted(context) && SettingsHandler.getInstance(context).isShowReminderEnabled() && !TextUtils.isEmpty(phone)) {

                        final ContactAvatarView contactAvatarView = new ContactAvatarView(context);
                        // Final copies that the anonymous listener below captures.
                        final Search finalSearch = search;
                        final String finalPhoneStateData = phoneStateData;
                        final int finalNotificationID = notificationID;
                        final int finalScreenType = screenType;

                        final ImageView imageView = contactAvatarView.getAvatarView();
                        contactAvatarView.setContact(search, 6);
                        // Fixed 50dp square params give loadBitmapFromView a concrete pixel size
                        // to draw.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(CustomizationUtil.convertDpToPixel(50, context), CustomizationUtil.convertDpToPixel(50, context)));
                        // The notification is posted only from these callbacks, once the avatar
                        // has either loaded or failed.
                        contactAvatarView.setListener(new ContactAvatarView.ContactAvatarListener() {
                            @Override
                            public void onImageLoaded(View contactimageview) {
                                bitmapIcon = loadBitmapFromView(contactimageview);
                                // The title is whatever screenName holds when the callback runs,
                                // after the fallback above has been applied.
                                notificationBuilder(finalNotificationID, bitmapIcon, finalSearch, finalPhoneStateData, notificationText, screenName, finalScreenType, context);
                            }

                            @Override
                            public void onImageFailed() {
                                try {
                                    // On failure the app's own icon stands in for the contact
                                    // avatar.
                                    Drawable drawable = context.getPackageManager().getApplicationIcon(context.getPackageName());
                                    bitmapIcon = ViewUtil.getBitmapFromDrawable(drawable);
                                    notificationBuilder(finalNotificationID, bitmapIcon, finalSearch, finalPhoneStateData, notificationText, screenName, finalScreenType, context);

                                } catch (PackageManager.NameNotFoundException e) {
                                    // If even the app icon cannot be found, a 1x1 blank bitmap is
                                    // used so the notification is still posted.
                                    bitmapIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                    notificationBuilder(finalNotificationID, bitmapIcon, finalSearch, finalPhoneStateData, notificationText, screenName, finalScreenType, context);
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                    // The search is stored in the communication config whether or not a
                    // notification was posted.
                    CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setSearch(search, TAG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            /* On notification dismiss or swipe */
            if (receivedIntent.getAction().equals(NOTIFICATION_DISMISS)) {
                Logger.logInfo(TAG, "Notification dismissed");
                // Cleanup runs only for a real id. Both calls key on that id, so the stored
                // notification list matches what the user removed.
                if(notificationID != -1){
                    NotificationUtil.removeExistingNotification(context, notificationID);
                    NotificationUtil.updateNotificationList(context, "none:0", notificationID);
                }
            }
        }
    }
}
