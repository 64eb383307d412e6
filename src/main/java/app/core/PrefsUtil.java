/*
 * Static helpers that keep debug data in SharedPreferences: a serialized network list in one file,
 * and investigation timestamps and texts in another, keyed by the INVESTIGATION_KEY constants.
 * Writers store the current time, a given value, or 0 as a reset. The readers treat 0 as unset,
 * showing "-" in getInvestigationValue and computing a difference in getTimeDiff. Every write uses
 * apply, so it returns before the data reaches disk. The class also builds a padded scroll view
 * and formats millisecond strings as clock times.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;
import com.calldorado.util.CustomizationUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class to handle saving/loading of settings and prefs
 */
public class PrefsUtil {

    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    public interface Listener {

    }

    /**
     * The layout params give the view height 0 with weight 2, so inside a vertical LinearLayout
     * its height comes from the weight share. It gets 20dp top and bottom margins and 20dp side
     * padding, and fillViewport stretches short content to fill the view's height.
     */
    public static ScrollView createScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f);
        lp.topMargin = CustomizationUtil.dpToPx(context, 20);
        lp.bottomMargin = CustomizationUtil.dpToPx(context, 20);
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(lp);
        scrollView.setPadding(CustomizationUtil.dpToPx(context, 20), 0, CustomizationUtil.dpToPx(context, 20), 0);
        return scrollView;
    }

    /**
     * This preference file is separate from the investigation file below, so the network list and
     * the timestamps never share keys.
     */
    private static final String NETWORK_SHARED_PREFS = "NETWORK_SHARED_PREFS";
    private static final String NETWORK_STORED_LIST_AS_STRING = "NETWORK_STORED_LIST_AS_STRING";
    private final static String INVESTIGATION_SHARED_PREFS = "investigation_prefs";

    public final static String INVESTIGATION_KEY_TRIGGER_NAME = "INVESTIGATION_KEY_TRIGGER_NAME";
    public final static String INVESTIGATION_KEY_TRIGGER_TIME_START = "INVESTIGATION_KEY_TRIGGER_TIME_START";
    public final static String INVESTIGATION_KEY_LATEST_CALL_START = "INVESTIGATION_KEY_LATEST_CALL_START";
    public final static String INVESTIGATION_KEY_LATEST_CALL_END = "INVESTIGATION_KEY_LATEST_CALL_END";

    /**
     * Unlike the time keys, this key and the trigger name hold strings, which
     * getInvestigationValue reads with getString.
     */
    public final static String INVESTIGATION_KEY_WATERFALL_ERROR = "INVESTIGATION_KEY_WATERFALL_ERROR";

    public final static String INVESTIGATION_KEY_AFTERCALL_STARTED = "INVESTIGATION_KEY_AFTERCALL_STARTED";
    public final static String INVESTIGATION_KEY_AFTERCALL_CREATED = "INVESTIGATION_KEY_AFTERCALL_CREATED";

    public final static String INVESTIGATION_KEY_WIC_STARTED = "INVESTIGATION_KEY_WIC_STARTED";
    public final static String INVESTIGATION_KEY_WIC_CREATED = "INVESTIGATION_KEY_WIC_CREATED";
    public final static String INVESTIGATION_KEY_WIC_DESTROYED = "INVESTIGATION_KEY_WIC_DESTROYED";

    public final static String INVESTIGATION_KEY_NETWORK_COMM_END = "INVESTIGATION_KEY_NETWORK_COMM_END";
    public final static String INVESTIGATION_KEY_SERVER_RESULT = "INVESTIGATION_KEY_SERVER_RESULT";

    public static void saveNetworkList(Context context, NetworkModelList list) {
        // apply() writes to disk asynchronously, so a read
        // straight after sees the in-memory value.
        SharedPreferences settings = context.getSharedPreferences(NETWORK_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The list is stored as its toString text, and loadNetworkList hands that text back to
        // NetworkModelList.parse, so the two formats have to agree.
        editor.putString(NETWORK_STORED_LIST_AS_STRING, list.toString());
        editor.apply();
    }

    public static NetworkModelList loadNetworkList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(NETWORK_SHARED_PREFS, Context.MODE_PRIVATE);
        NetworkModelList networkModelList = new NetworkModelList();
        // When nothing was saved, parse receives null.
        return networkModelList.parse(settings.getString(NETWORK_STORED_LIST_AS_STRING, null));
    }

    /**
     * Stores wall-clock milliseconds, the same unit that getTimeDiff subtracts and
     * getInvestigationValue formats.
     */
    public static void markInvestigationTime(Context context, String investigationKey) {
        long now = System.currentTimeMillis();
        SharedPreferences settings = context.getSharedPreferences(INVESTIGATION_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(investigationKey, now);
        editor.apply();
    }

    public static void setInvestigationTime(Context context, String investigationKey, long value) {
        SharedPreferences settings = context.getSharedPreferences(INVESTIGATION_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(investigationKey, value);
        editor.apply();
    }

    /**
     * Writes to its own preference file, so these booleans stay apart from the investigation
     * entries even when the same key string is passed.
     */
    public static void setDarkModeDefault(Context context, String investigationKey, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("dark_mode_default_checked", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(investigationKey, value);
        editor.apply();
    }

    public static void resetInvestigationTime(Context context, String investigationKey) {
        SharedPreferences settings = context.getSharedPreferences(INVESTIGATION_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Writes 0, the unset marker, which getInvestigationValue shows as "-".
        editor.putLong(investigationKey, 0L);
        editor.apply();
    }

    /**
     * A key never written reads as 0, so its difference against a key that was set is that full
     * timestamp. Example: key1 at 1000 and key2 at 1250 give " (diff = 250 ms)", while key2
     * earlier than key1 gives "diff = - ".
     */
    public static String getTimeDiff(Context context, String investigationKey1, String investigationKey2) {
        SharedPreferences settings = context.getSharedPreferences(INVESTIGATION_SHARED_PREFS, Context.MODE_PRIVATE);
        long time2, time1;
        time2 = settings.getLong(investigationKey2, 0L);
        time1 = settings.getLong(investigationKey1, 0L);

        long diff = time2 - time1;
        if (diff < 0) {
            return "diff = - ";
        }
        return " (diff = " + diff + " ms)";

    }

    public static String getInvestigationValue(Context context, String investigationKey) {
        SharedPreferences settings = context.getSharedPreferences(INVESTIGATION_SHARED_PREFS, Context.MODE_PRIVATE);
        StringBuilder value = new StringBuilder();
        // Formats the time of day only, with milliseconds after a colon (for example
        // 14:05:09:123); the date is dropped.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());

        // A key that matches none of these branches leaves the builder empty, so the method
        // returns an empty string for it.
        if (INVESTIGATION_KEY_TRIGGER_NAME.equals(investigationKey)) {
            value.append(settings.getString(INVESTIGATION_KEY_TRIGGER_NAME, ""));
        } else if (INVESTIGATION_KEY_TRIGGER_TIME_START.equals(investigationKey)) {
            long time = settings.getLong(INVESTIGATION_KEY_TRIGGER_TIME_START, 0L);
            value.append(time == 0L ? "-" : format.format(time));
        } else if (INVESTIGATION_KEY_LATEST_CALL_START.equals(investigationKey)) {
            long time = settings.getLong(INVESTIGATION_KEY_LATEST_CALL_START, 0L);
            value.append(time == 0L ? "-" : format.format(time));
        } else if (INVESTIGATION_KEY_LATEST_CALL_END.equals(investigationKey)) {
            long time = settings.getLong(INVESTIGATION_KEY_LATEST_CALL_END, 0L);
            value.append(time == 0L ? "-" : format.format(time));
        } else if (INVESTIGATION_KEY_WATERFALL_ERROR.equals(investigationKey)) {
            value.append(settings.getString(INVESTIGATION_KEY_WATERFALL_ERROR, ""));
        } else if (INVESTIGATION_KEY_AFTERCALL_STARTED.equals(investigationKey)) {
            long time = settings.getLong(INVESTIGATION_KEY_AFTERCALL_STARTED, 0L);
            value.append(time == 0L ? "-" : format.format(time));
        } else if (INVESTIGATION_KEY_AFTERCALL_CREATED.equals(investigationKey)) {
            long time = settings.getLong(INVESTIGATION_KEY_AFTERCALL_CREATED, 0L);
            value.append(time == 0L ? "-" : format.format(time));
        } else if (INVESTIGATION_KEY_WIC_STARTED.equals(investigationKey)) {
            long time = settings.getLong(INVESTIGATION_KEY_WIC_STARTED, 0L);
            value.append(time == 0L ? "-" : format.format(time));
        } else if (INVESTIGATION_KEY_WIC_CREATED.equals(investigationKey)) {
            long time = settings.getLong(INVESTIGATION_KEY_WIC_CREATED, 0L);
            value.append(time == 0L ? "-" : format.format(time));
        } else if (INVESTIGATION_KEY_WIC_DESTROYED.equals(investigationKey)) {
            long time = settings.getLong(INVESTIGATION_KEY_WIC_DESTROYED, 0L);
            value.append(time == 0L ? "-" : format.format(time));
        } else if (INVESTIGATION_KEY_NETWORK_COMM_END.equals(investigationKey)) {
            long time = settings.getLong(INVESTIGATION_KEY_NETWORK_COMM_END, 0L);
            if (time == 0L) {
                value.append("-");
            } else if (time == -1L) {
                value.append("-1");
            } else {
                value.append(format.format(time));
            }

        } else if (INVESTIGATION_KEY_SERVER_RESULT.equals(investigationKey)) {
            long time = settings.getLong(INVESTIGATION_KEY_SERVER_RESULT, 0L);
            value.append(time == 0L ? "-" : format.format(time));
        }
        return value.toString();
    }

    public static void setWaterfallError(Context context, String errorMessage) {
        SharedPreferences settings = context.getSharedPreferences(INVESTIGATION_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored as a string under the same key that getInvestigationValue reads with getString.
        editor.putString(INVESTIGATION_KEY_WATERFALL_ERROR, errorMessage);
        editor.apply();

    }

    public static void registerListener(Context context, Listener listener) {
    }

    /**
     * Takes milliseconds as decimal text and prints the local time as HH:mm:ss.SSS, with a dot
     * before the milliseconds rather than the colon getInvestigationValue uses. Empty input
     * returns "" at once, and text that Long.parseLong rejects is caught and also returns "". The
     * argument must not be null, because isEmpty is called on it first.
     */
    public static String formatTimestamp(String time) {
        if (time.isEmpty()) {
            return "";
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(time));
            return String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                    String.format("%02d", calendar.get(Calendar.MINUTE)) + ":" +
                    String.format("%02d", calendar.get(Calendar.SECOND)) + "." +
                    String.format("%03d", calendar.get(Calendar.MILLISECOND));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
