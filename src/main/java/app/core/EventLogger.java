/*
 * Sends event reports (scrape timings, ad fills, page impressions, ad impression times and
 * waterfall log lines) as broadcasts to other receivers on the device. Each static method builds
 * one Intent for its own action and asks the PackageManager which receivers match that action. For
 * each match it sets an explicit component, fills the extras and sends. The methods share no
 * state, and each one catches any exception and only prints its stack trace, so callers never see
 * a failure.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.calldorado.ad.AdResultSet;

import java.util.ArrayList;

public class EventLogger {
    /**
     * Tag passed to AppLog for the info line that most methods write before each send.
     */
    private static final String TAG = "yKJ";

    /**
     * Reports the error list and three timing values. The same Intent object is reused for every
     * receiver, so setComponent replaces the previous target and the extras are rewritten with
     * equal values on each pass. Unlike the methods below, this one writes no AppLog line, and
     * with no matching receivers nothing is sent.
     */
    public static void broadcastScrap(Context context, ArrayList<String> error, long scraptime, long sourcetime, long completetime) {
        try {
            Intent intent = new Intent("com.cdo.rapporting.scrap");
            // Flags 0 asks for no extra match options; the list holds one entry per receiver whose
            // filter accepts this action.
            for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // Naming the receiver's package and class makes this an explicit broadcast, which
                // recent platform releases still deliver to manifest-declared receivers where
                // implicit ones are dropped.
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                intent.putStringArrayListExtra("error", error);
                intent.putExtra("sourcetime", sourcetime);
                intent.putExtra("scraptime", scraptime);
                intent.putExtra("completetime", completetime);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // The try wraps the whole loop, so an exception for one receiver also stops delivery
            // to the ones after it.
            e.printStackTrace();
        }
    }

    /**
     * Sends whether the fill succeeded, the provider from the result's profile model and the
     * reborn flag. When at least one receiver exists, a null adResultSet or profile model throws
     * inside the loop; the catch absorbs it and nothing is sent.
     */
    public static void broadcastAdFill(Context context, AdResultSet adResultSet, boolean reborn) {
        try {
            Intent intent = new Intent("com.cdo.ad.impression");
            for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                intent.putExtra("fill", adResultSet.isFillResultSuccess());
                intent.putExtra("provider", adResultSet.getProfileModel().getProvider());
                intent.putExtra("reborn", reborn);
                // Written once per receiver, just before that receiver's send.
                AppLog.logInfo(TAG, "broadCastAdFill fill=" + adResultSet.isFillResultSuccess() + ", provider=" + adResultSet.getProfileModel().getProvider() + ", reborn=" + reborn);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries no extras; the action alone signals the impression.
     */
    public static void broadcastPageImpression(Context context) {
        try {
            Intent intent = new Intent("com.cdo.page.impression");
            for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                AppLog.logInfo(TAG, "broadcastPageImpression");
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The time string is forwarded unchanged; no parsing or validation happens here.
     */
    public static void broadcastAdImpressionTime(Context context, String time) {
        try {
            Intent intent = new Intent("com.cdo.ad.impression_time");
            for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                intent.putExtra("time", time);
                AppLog.logInfo(TAG, "broadCastAdImpressionTime time=" + time);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the three strings as extras. The log text uses the broadCastWaterfallChainStatus
     * label, which the next two methods also use, so the logged action is not visible in the line
     * itself.
     */
    public static void broadcastWaterfallDfpLog(Context context, String classTag, String methodTag, String message) {
        try {
            Intent intent = new Intent("com.cdo.rapporting.waterfall_dfp_logs");
            for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                intent.putExtra("classTag", classTag);
                intent.putExtra("methodTag", methodTag);
                intent.putExtra("message", message);
                AppLog.logInfo(TAG, "broadCastWaterfallChainStatus classTag=" + classTag + ", methodTag=" + methodTag + ", message=" + message);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the method above; only the action string differs.
     */
    public static void broadcastWaterfallFacebookLog(Context context, String classTag, String methodTag, String message) {
        try {
            Intent intent = new Intent("com.cdo.rapporting.waterfall_facebook_logs");
            for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                intent.putExtra("classTag", classTag);
                intent.putExtra("methodTag", methodTag);
                intent.putExtra("message", message);
                AppLog.logInfo(TAG, "broadCastWaterfallChainStatus classTag=" + classTag + ", methodTag=" + methodTag + ", message=" + message);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the two log methods, except the third extra is keyed exception instead of
     * message.
     */
    public static void broadcastWaterfallException(Context context, String classTag, String methodTag, String exception) {
        try {
            Intent intent = new Intent("com.cdo.rapporting.waterfall_exceptions");
            for (ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                intent.putExtra("classTag", classTag);
                intent.putExtra("methodTag", methodTag);
                intent.putExtra("exception", exception);
                AppLog.logInfo(TAG, "broadCastWaterfallChainStatus classTag=" + classTag + ", methodTag=" + methodTag + ", exception=" + exception);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
