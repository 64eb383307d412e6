/*
 * Static helpers about the host app: its display name, its launcher icon as PNG bytes, bitmap,
 * drawable or resource URI, a support email, a data wipe and a top-activity check. getAppIcon
 * decodes and scales the bytes from getAppLogo, and getAppIconAsync runs that on a new thread and
 * hands the result to the main looper. sendEmail builds its subject from getHostAppName. Most
 * failures are caught and logged, so callers receive empty arrays, blank bitmaps, null or false
 * rather than exceptions.
 */
package com.calldorado.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.core.Logger;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.ad.AdResultSet;
import com.calldorado.configs.ClientConfig;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

// Class with common methods that is used accross the SDK
public class AppUtils {
    /**
     * Returns the impersonation name from the client config when isNeverEnabled is set, without
     * querying the package manager. Otherwise it uses the manifest label. If that label equals the
     * package name ignoring case (label "com.example.app" for package "com.example.app"), the
     * launcher activity's label is used instead. If the own package cannot be looked up, a fixed
     * fallback name is returned.
     */
    public static String getHostAppName(Context context) {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig();
        if (clientConfig.isNeverEnabled()) {
            return clientConfig.getManhattanImpersonationAppName();
        }
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        String packageName = "";
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            packageName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String hostAppName;
        if (applicationInfo != null) {
            CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
            hostAppName = applicationLabel.toString();
            if (hostAppName.equalsIgnoreCase(packageName)) {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    hostAppName = launchIntent.resolveActivityInfo(packageManager, 0).loadLabel(packageManager).toString();
                    Logger.logDebug("TAGGING", "Application name not set in Manifest. Application name extracted to: " + hostAppName);
                }
            }
        } else {
            hostAppName = "Acme Apps";
        }
        return hostAppName;
    }

    // Disables the third-party libraries and clears the app's data
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void deleteAppData(Context context) {
        try {
            new ThirdPartyLibraries(context, CalldoradoApplication.getInstance(context).getConfigs()).disableAll();
            String packageName = context.getApplicationContext().getPackageName();
            Runtime runtime = Runtime.getRuntime();
            // Starts the clear command for this app's own package as a separate process without
            // waiting for it or reading its result, so the following log line only means the
            // command was launched; the third-party libraries are disabled first.
            runtime.exec("pm clear " + packageName);
            Logger.logError(Util.TAG, "App data deleted");

        } catch (Exception e) {
            Logger.logError(Util.TAG, "Failed to delete app data, error: " + e);
        }
    }


    // Checks if current activity is on top
    @SuppressLint("NewApi")
    public static boolean isActivityOnTop(Context context, String activityName) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = null;

            if (activityManager != null) {
                list = activityManager.getRunningTasks(10);
            } else {
                Logger.logDebug(Util.TAG, "isActivityOnTop activityManager is null");
            }

            Iterator<ActivityManager.RunningTaskInfo> iterator = null;
            if (list != null) {
                iterator = list.iterator();
            } else {
                Logger.logDebug(Util.TAG, "isActivityOnTop runningTaskInfoList is null");
            }
            if (iterator == null) {
                Logger.logDebug(Util.TAG, "isActivityOnTop runningTaskInfoIterator is null");
                return false;
            }
            while (iterator.hasNext()) {
                ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
                int id = runningTaskInfo.id;
                CharSequence charSequence = runningTaskInfo.description;
                int numActivities = runningTaskInfo.numActivities;
                String topActivity = runningTaskInfo.topActivity.getShortClassName();
                Logger.logDebug(Util.TAG, "isActivityOnTop id=" + id + ", desc=" + charSequence + ", numOfActivities=" + numActivities + ", topActivity=" + topActivity + ", activityName=" + activityName);
                if (topActivity == null) {
                    return false;
                } else if (topActivity.contains(activityName))
                    return true;
                else return false;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Scales the decoded logo to size by size with filtering. When getAppLogo returns an empty
     * array, decoding gives null, a "wic_app_icon_load_error" stat is sent and a placeholder is
     * returned instead.
     */
    public static Bitmap getAppIcon(Context context, int size) {
        Bitmap icon;
        icon = null;
        try {
            byte[] logo = getAppLogo(context);
            Bitmap logoDecodeBmp = BitmapFactory.decodeByteArray(logo, 0, logo.length);
            if (null != logoDecodeBmp) {
                icon = Bitmap.createScaledBitmap(logoDecodeBmp, size, size, true);
            } else {
                Logger.logDebug(Util.TAG, "xmlAttributes.getLogo() logoDecodeBmp is null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (icon == null) {
            Calldorado.sendStat(context, "wic_app_icon_load_error");
            // Decoding a zero-length array gives null, so in practice the placeholder is a blank
            // transparent ARGB_8888 bitmap of the requested size.
            Bitmap emptyBitmap = BitmapFactory.decodeByteArray(new byte[0], 0, 0, new BitmapFactory.Options());
            return ((emptyBitmap != null)) ? emptyBitmap : Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        return icon;
    }

    /**
     * Each call starts a new thread that loads a 100 by 100 icon, then posts it to the main
     * looper, so onIconLoaded runs on the UI thread. Nothing is cached between calls.
     */
    public static void getAppIconAsync(Context context, IconLoadedAsyncCallback iconLoadedCallback) {
        Runnable icon = () -> {
            Bitmap appIcon = getAppIcon(context, 100);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                iconLoadedCallback.onIconLoaded(appIcon);
            });
        };

        new Thread(icon).start();
    }

    /**
     * Receives the bitmap from getAppIconAsync on the main thread; it is a blank placeholder when
     * the icon could not be decoded.
     */
    public interface IconLoadedAsyncCallback {
        void onIconLoaded(Bitmap icon);
    }

    /**
     * Returns the launcher icon as PNG bytes at quality 100. It returns an empty array when there
     * is no icon, when the icon is neither a BitmapDrawable nor (on API 26+) an
     * AdaptiveIconDrawable, or when anything throws. getAppIcon relies on getting an empty array,
     * not null.
     */
    public static byte[] getAppLogo(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Drawable drawable = context.getApplicationInfo().loadIcon(context.getPackageManager());
            if (drawable == null) {
                return new byte[0];
            }
            if (drawable instanceof BitmapDrawable) {
                // A plain bitmap icon is obtained through ViewUtil.convertDrawableToBitmap by
                // package name; a null result gives an empty array.
                Bitmap bitmap = ViewUtil.convertDrawableToBitmap(
                        packageManager,
                        context.getApplicationContext().getPackageName());
                if (null != bitmap) {
                    final ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
                    return blob.toByteArray();
                } else {
                    return new byte[0];
                }

            } else if (Build.VERSION.SDK_INT >= 26 && drawable instanceof AdaptiveIconDrawable) {
                Drawable backgroundDr = ((AdaptiveIconDrawable) drawable).getBackground();
                Drawable foregroundDr = ((AdaptiveIconDrawable) drawable).getForeground();

                // Background goes at index 0 and foreground at index 1, because LayerDrawable
                // draws layers in index order and the foreground must end on top.
                Drawable[] drarray = new Drawable[2];
                drarray[0] = backgroundDr;
                drarray[1] = foregroundDr;

                LayerDrawable ld = new LayerDrawable(drarray);

                int width = ld.getIntrinsicWidth();
                int height = ld.getIntrinsicHeight();

                // If the intrinsic size is zero or negative, createBitmap throws, and the catch
                // turns that into an empty array.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                ld.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                ld.draw(canvas);
                if (null != bitmap) {
                    final ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
                    return blob.toByteArray();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Opens a chooser for a mailto intent whose subject has the form "Support: <app name>
     * (<package>)", for example "Support: Notes (com.example.notes)", with a prefilled body
     * prompt. The address appears both in the mailto path and as a "to" parameter. If no activity
     * handles the chooser, a short toast is shown instead.
     */
    public static void sendEmail(Context context, AdResultSet adResultSet, String email) {
        String hostappName = getHostAppName(context);
        String bootSubject = "Support: " + hostappName + " (" + context.getPackageName() + ")";

        Uri uri = Uri.parse("mailto:"
                + email)
                .buildUpon()
                .appendQueryParameter(
                        "to",
                        email).appendQueryParameter("subject", bootSubject)
                .appendQueryParameter("body", "Describe the issue: \n")
                .build();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Gives the application icon as a 120 by 120 BitmapDrawable scaled without filtering, or null
     * when ViewUtil cannot make a bitmap from the icon drawable.
     */
    public static Drawable getAppIconStyled(Context context) {
        Drawable d = null;
        Drawable temp = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        Bitmap bitmap = ViewUtil.getBitmapFromDrawable(temp);
        if (bitmap != null) {
            int size = 120;
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, size, size, false);
            d = new BitmapDrawable(context.getResources(), bitmapResized);
        }
        return d;
    }

    public static Uri getAppIconUri(Context context) {

        String packageName = context.getPackageName();
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Uri imageSrc = null;

        if (ai != null) {
            imageSrc = Uri.parse("android.resource://" + packageName + "/" + ai.icon);

            if (ai.icon == 0) {
                imageSrc = Uri.parse("android.resource://" + packageName + "/" + ai.logo);
            }
        }
        return imageSrc;
    }
}
