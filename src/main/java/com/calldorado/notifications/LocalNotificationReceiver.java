/*
 * Turns an incoming broadcast into a heads-up notification about a phone number. onReceive reads
 * the HEADER and PHONENUMBER extras and hands the rest of the incoming extras to getSearchIntent,
 * which re-targets them at CallerIdActivity with a few fixed fields added. That intent is wrapped
 * in a PendingIntent. notificationBuilder then posts it under id 0, with the app icon, converted
 * by drawableToBitmap, as the large icon. If the PendingIntent cannot be built, nothing is posted.
 */
package com.calldorado.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import core.LocalizedStrings;
import app.core.Logger;

import com.calldorado.ui.aftercall.CallerIdActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = LocalNotificationReceiver.class.getSimpleName();

    /**
     * Builds and posts the notification only on API 11 and above; on older devices the method does
     * nothing. The caller passes a fixed id of 0, so each new notification replaces the one before
     * it.
     */
    private void notificationBuilder(Context context, PendingIntent pendingIntent, String header, String number,
                                      int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Notification.Builder nBuilder = new Notification.Builder(context);

            nBuilder.setContentIntent(pendingIntent);

            nBuilder.setContentTitle(header)
                    .setContentText(number);

            nBuilder.setAutoCancel(true)
                    .setSmallIcon(17301569);

            // setColor exists only from Lollipop on, so the tint is applied just on those
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nBuilder.setColor(Color.parseColor("#f2f3f4"));
            }

            nBuilder.setStyle(new Notification.BigTextStyle()
                    .bigText(number));

            nBuilder.setPriority(Notification.PRIORITY_HIGH);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                nBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            // If the package lookup fails, icon stays null and the notification is posted without
            // a large icon.
            Drawable icon = null;
            try {
                icon = context.getPackageManager().getApplicationIcon(context.getApplicationContext().getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (icon != null) {
                Bitmap bmImg = drawableToBitmap(icon);
                nBuilder.setLargeIcon(bmImg);
            }

            // A null manager means the notification is silently not posted.
            if (notificationManager != null) {
                notificationManager.notify(notificationId, nBuilder.build());
            }
        }
    }

    /**
     * Reuses the drawable's own backing bitmap when it is a BitmapDrawable that has one. Otherwise
     * it renders the drawable into a new ARGB_8888 bitmap of its intrinsic size. For example, an
     * adaptive icon reporting 108x108 gives a 108x108 bitmap. A drawable with no intrinsic size,
     * where either dimension is 0 or below, gets a 1x1 bitmap instead.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas, or the drawable would draw at whatever bounds it already
        // had and could leave the bitmap blank or only partly filled.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Copies the incoming intent's extras bundle and adds zone, screen_type and postLoading to it.
     * Existing keys with those names are overwritten. The notificationIntent must carry extras,
     * because getExtras() is dereferenced directly.
     */
    private Intent getSearchIntent(Context context, Intent notificationIntent) {

        Intent searchintent = null;
        Bundle extras = notificationIntent.getExtras();

        searchintent = new Intent(context, CallerIdActivity.class);
        searchintent.setFlags(343932932);
        extras.putString("zone", "completed_not_in_phonebook_unknown_bottom");
        extras.putInt("screen_type", 1);
        extras.putBoolean("postLoading", true);

        for (String key : extras.keySet()) {
        }

        searchintent.putExtras(extras);

        return searchintent;
    }

    @Override
    public void onReceive(Context context, Intent notificationIntent) {

        // These defaults survive only when the intent has no extras; if extras exist but lack a
        // key, getStringExtra returns null.
        String header = "";
        String phoneNumber = "";


        if (notificationIntent != null && notificationIntent.getExtras() != null) {
            header = notificationIntent.getStringExtra("HEADER");
            phoneNumber = notificationIntent.getStringExtra("PHONENUMBER");
        }

        Logger.logDebug(TAG, "onReceive header " + header + ", phoneNumber" + phoneNumber);

        PendingIntent pIntent = null;

        // getSearchIntent runs inside this try. A missing extras bundle raises a RuntimeException
        // here, which is caught, leaving pIntent null, so no notification is shown.
        try {
            // Request code 0 with FLAG_UPDATE_CURRENT means every broadcast rewrites the extras of
            // the same PendingIntent. Tapping therefore always opens CallerIdActivity with the
            // latest data.
            pIntent = PendingIntent.getActivity(context, 0, getSearchIntent(context, notificationIntent),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (RuntimeException e) {

        }
        if (pIntent != null) {
            // The localized message has each "###" replaced by the number. For example, "Unknown
            // caller ###" with "+4512345678" becomes "Unknown caller +4512345678", and a null
            // number yields "Unknown caller ". replaceAll treats the number as a regex
            // replacement, so a '$' or '\' in it is interpreted specially.
            notificationBuilder(context, pIntent, header,
                    LocalizedStrings.getInstance(context).notificationMessage.replaceAll("###", phoneNumber != null ? phoneNumber : ""), 0);
        }
    }
}
