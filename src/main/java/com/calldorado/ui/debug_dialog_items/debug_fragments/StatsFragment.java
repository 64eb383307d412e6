/*
 * Builds a scrollable debug page for statistics. It has a button that lists counted events and a
 * button that triggers a stats send. Labels show the send size, the last dispatch time and source,
 * the stats verifier's WorkManager state and free memory. Checkboxes write debug flags straight
 * into the debug config. getView stores the context and configs first and then builds each row;
 * the labels that the buttons later rewrite are kept in fields, so the buttons only work after
 * getView has run.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import core.AppLog;
import app.core.KeyValuePair;
import app.core.PrefsUtil;
import app.core.StatsDatabase;
import app.core.StatsDispatcher;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.stats.SendStatsWorker;
import com.calldorado.stats.EventBatch;
import com.calldorado.stats.StatsUtils;
import com.calldorado.util.UpgradeUtil;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public class StatsFragment extends BaseDebugFragment {

    private static final String TAG = StatsFragment.class.getSimpleName();
    private Configs configs;
    private Context context;

    /**
     * These labels are kept in fields because the Send Stats and Get all stats buttons rewrite
     * them after the page is built; most other labels are filled once.
     */
    private TextView statsSendSizeView;
    private TextView workManagerStatusView;
    private TextView availableMemoryView;
    private TextView localStatsView;
    private TextView lastSentView;
    private TextView allEventsView;

    /**
     * The checkbox starts from the debug config's halt-stats flag and writes each toggle back
     * immediately, with no separate save step.
     */
    private View createHaltStatsRow() {
        LinearLayout checkboxRowLayout = new LinearLayout(getContext());
        checkboxRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setChecked(configs.getDebugConfig().isDebugHaltStats());
        checkBox.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both state entries map to dark grey, so the box tint looks the same whether checked
            // or not; setButtonTintList exists only from Lollipop, hence the version check.
            checkBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}},
                    new int[]{Color.DKGRAY, Color.DKGRAY}));
        }

        checkBox.setText("Halt stats");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configs.getDebugConfig().setDebugHaltStats(isChecked);
            }
        });

        checkboxRowLayout.addView(checkBox);
        return checkboxRowLayout;
    }

    /**
     * Same pattern as the halt row, bound to the stats notifications flag in the debug config.
     */
    private View createSentNotificationsRow() {
        LinearLayout checkboxRowLayout = new LinearLayout(getContext());
        checkboxRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setChecked(configs.getDebugConfig().isStatsNotifications());
        checkBox.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}},
                    new int[]{Color.DKGRAY, Color.DKGRAY}));
        }

        checkBox.setText("Show sent notifications");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configs.getDebugConfig().setStatsNotifications(isChecked);
            }
        });

        checkboxRowLayout.addView(checkBox);
        return checkboxRowLayout;
    }

    /**
     * Same pattern as the halt row, bound to the bypass stat time flag in the debug config.
     */
    private View createBypassTimeLimitRow() {
        LinearLayout checkboxRowLayout = new LinearLayout(getContext());
        checkboxRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setChecked(configs.getDebugConfig().isBypassStatTime());
        checkBox.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}},
                    new int[]{Color.DKGRAY, Color.DKGRAY}));
        }

        checkBox.setText("Bypass stat time limit");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configs.getDebugConfig().setBypassStatTime(isChecked);
            }
        });

        checkboxRowLayout.addView(checkBox);
        return checkboxRowLayout;
    }

    /**
     * Same checkbox pattern, but a toggle also reschedules background stats work, as done in the
     * listener below.
     */
    private View createDispatchIntervalRow() {
        LinearLayout checkboxRowLayout = new LinearLayout(getContext());
        checkboxRowLayout.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setChecked(configs.getDebugConfig().isDispatchEvery15Min());
        checkBox.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}},
                    new int[]{Color.DKGRAY, Color.DKGRAY}));
        }

        checkBox.setText("Dispatch every 15 min");
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configs.getDebugConfig().setDispatchEvery15Min(isChecked);
                // The flag is stored before the verifier is cancelled and the stats worker is set
                // up again, so setupStatsWorker schedules with the new value.
                SendStatsWorker.cancelStatsVerifier();
                StatsUtils.setupStatsWorker(context);
            }
        });

        checkboxRowLayout.addView(checkBox);
        return checkboxRowLayout;
    }


    /**
     * Placeholder text; the Send Stats button replaces it with the byte count of the batch it
     * reads.
     */
    private View buildStatsSendSizeView() {
        statsSendSizeView = new TextView(context);
        statsSendSizeView.setText("Stats send size:");
        statsSendSizeView.setTextColor(Color.BLACK);
        return statsSendSizeView;
    }


    private View buildLastSentView() {
        lastSentView = new TextView(context);
        lastSentView.setTextColor(Color.BLACK);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is 0 when no dispatch was ever recorded, and it is passed to formatTimestamp
        // as a decimal string.
        long timestamp = prefs.getLong("last_stats_dispatch", 0);

        lastSentView.setText("Last stats sent at: " + PrefsUtil.formatTimestamp(timestamp + ""));
        return lastSentView;
    }

    private View buildLastSentFromView() {

        // Held in a local variable rather than a field, so this label is filled once here and
        // nothing refreshes it later.
        TextView workManagerStatusView = new TextView(context);
        workManagerStatusView.setTextColor(Color.BLACK);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string when no activator was recorded, which leaves only the prefix on screen.
        String lastActivator = prefs.getString("last_work_manager_activator", "");
        workManagerStatusView.setText("Last stats sent from: " + lastActivator);
        return workManagerStatusView;
    }

    private View buildWorkManagerStatusView() {

        workManagerStatusView = new TextView(context);
        workManagerStatusView.setTextColor(Color.BLACK);

        ListenableFuture<List<WorkInfo>> workInfo;
        // Queries work tagged stats_verifier; get() below blocks the thread building the view
        // until WorkManager answers.
        workInfo = WorkManager.getInstance().getWorkInfosByTag("stats_verifier");
        String status = "";
        try {
            List<WorkInfo> workInfoList = workInfo.get();
            // Only the first matching WorkInfo's state is shown; when no work matches, or any
            // exception is thrown, the status stays empty.
            if (workInfoList != null && workInfoList.size() > 0) {
                WorkInfo firstWorkInfo = workInfoList.get(0);
                status += firstWorkInfo.getState().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        workManagerStatusView.setText("WorkManager status: " + status);
        return workManagerStatusView;
    }


    private View buildAvailableMemoryView() {
        availableMemoryView = new TextView(context);
        availableMemoryView.setTextColor(Color.BLACK);
        availableMemoryView.setText("Available memory size:");
        return availableMemoryView;
    }


    private View buildSendStatsButton() {
        Button button = new Button(context);
        button.setText("Send Stats");

        button.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                AppLog.logDebug(TAG, "send stats pressed");
                StatsDatabase statsDatabase = StatsDatabase.getInstance(context);

                // Takes a fresh memory snapshot on each press, so the label below shows the memory
                // available at that moment.
                ActivityManager.MemoryInfo mi = getMemoryInfo();
                int rowLimit = CalldoradoApplication.getInstance(context).getConfigs()
                        .getCommunicationConfig().getSendStatsLimit();

                // Limit the batch to 80% of the currently available memory
                long availableMemory = Math.round(mi.availMem * 0.80);

                // Reads events within both the byte cap and the configured row limit; for example,
                // an availMem of 500,000,000 gives a 400,000,000 byte cap. The batch only feeds
                // the labels, logs and toast, because dispatchStatEvent receives just the context
                // and a source label.
                EventBatch eventBatch = statsDatabase.getEventsWithinByteLimit(availableMemory, rowLimit);

                // The size is the byte length of the batch's log string in the platform default
                // charset.
                statsSendSizeView.setText("Stats send size: " + eventBatch.toLogString().getBytes().length + " bytes");
                availableMemoryView.setText("Available memory size: " + mi.availMem + " bytes");

                AppLog.logDebug(TAG, "RowLimit = " + rowLimit);
                AppLog.logDebug(TAG, "Stats send = " + eventBatch.size());

                Toast.makeText(context, "Send-stat job enqueued for " + eventBatch.size() + " stats", Toast.LENGTH_SHORT).show();
                StatsDispatcher.dispatchStatEvent(context, "Debug dialog");

                // After dispatching, asks UpgradeUtil to retry the handshake if it finds one
                // missing.
                UpgradeUtil.tryHandshakeAgainIfMissing(context, TAG);
            }
        });
        return button;
    }

    /**
     * Fills a MemoryInfo from ActivityManager; availMem is the system's available memory at the
     * time of the call.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(mi);
        return mi;
    }

    /**
     * Starts empty; loadAllStats later writes the total of the listed event counts into it.
     */
    private View buildLocalStatsView() {
            localStatsView = new TextView(context);
        return localStatsView;
    }

    private View buildAllEventsView() {
            allEventsView = new TextView(context);
            allEventsView.setText("All events listed: \n");
            allEventsView.setTextColor(Color.BLACK);
        return allEventsView;
    }


    private View buildGetAllStatsButton() {

        Button refreshButton = new Button(context);
        refreshButton.setText("Get all stats");

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reloads the event list and the local total each time the button is pressed.
                loadAllStats();
            }
        });
        return refreshButton;
    }

    /**
     * Stores the page name under PAGE_NAME_KEY in the arguments bundle, as the settings page does.
     */
    public static StatsFragment newInstance() {

        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Stats");

        StatsFragment fragment = new StatsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayout() {
        return NO_RESOURCE_LAYOUT;
    }

    @Override
    protected View getView(View view) {
        context = getContext();
        // Context and configs are assigned before any row is built, because the checkbox rows read
        // configs when created and their listeners use it on each toggle.
        configs = CalldoradoApplication.getInstance(context).getConfigs();

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        parentLayout.addView(buildGetAllStatsButton());
        parentLayout.addView(buildSendStatsButton());
        parentLayout.addView(drawSeparator());
        parentLayout.addView(buildStatsSendSizeView());
        parentLayout.addView(buildLastSentView());
        parentLayout.addView(buildLastSentFromView());
        // The WorkManager status is looked up synchronously, once, while the layout is being
        // built.
        parentLayout.addView(buildWorkManagerStatusView());
        parentLayout.addView(buildAvailableMemoryView());
        parentLayout.addView(drawSeparator());
        parentLayout.addView(createDispatchIntervalRow());
        parentLayout.addView(buildLocalStatsView());
        parentLayout.addView(drawSeparator());
        parentLayout.addView(createHaltStatsRow());
        parentLayout.addView(createSentNotificationsRow());
        parentLayout.addView(drawSeparator());
        parentLayout.addView(createBypassTimeLimitRow());
        parentLayout.addView(drawSeparator());
        parentLayout.addView(buildAllEventsView());

        // The column is wrapped in a PrefsUtil scroll view, which the base class returns as the
        // fragment's view.
        ScrollView scrollView = PrefsUtil.createScrollView(context);
        scrollView.addView(parentLayout);
        return scrollView;
    }

    @Override
    protected void layoutReady(View view) {

    }

    /**
     * Nothing is refreshed on selection; after the build, only the two buttons update values.
     */
    @Override
    public void onPageSelected() {

    }

    /**
     * Rewrites the event list from the counted events in StatsDatabase and totals their values;
     * with a null or empty list the header stays and the total shows 0. It needs getView to have
     * run, because it writes to views that only getView creates.
     */
    public void loadAllStats() {

        allEventsView.setText("All events listed: \n");
        allEventsView.setTextColor(Color.BLACK);
        int localStats = 0;
        List<KeyValuePair> eventList = null;
        eventList = StatsDatabase.getInstance(context).getCountedEvents();
        if (eventList != null && !eventList.isEmpty()) {

            allEventsView.setText("");
            int counter = 0;
            for (KeyValuePair keyValuePair : eventList) {
                // The pre-increment with >= 100 stops on the hundredth entry, so at most 99 are
                // listed: counter is 99 on the 99th pass and 100 on the next, which breaks.
                if (++counter >= 100) {
                    break;
                }
                allEventsView.append("\n " + keyValuePair.getKey() + " " + keyValuePair.getValue());
                // Only listed entries are summed; each value must be an integer string, or
                // Integer.parseInt throws NumberFormatException out of this method.
                localStats += Integer.parseInt(keyValuePair.getValue());
            }
        }

        // The total is written even when the list is empty, which replaces any earlier total with
        // 0.
        localStatsView.setText("Current local stats: " + localStats);

    }


    @Override
    public String getFragmentName() {
        return "Stats";
    }


}
