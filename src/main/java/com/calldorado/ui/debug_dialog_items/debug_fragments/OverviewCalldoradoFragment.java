/*
 * Builds a scrollable debug page that shows ad-waterfall state, call and aftercall timings,
 * counters, device and app details, and two phone-number search rows, all created in code rather
 * than from a layout resource. getView reads the context and Configs, builds every row, and keeps
 * five waterfall-related TextViews in fields. While the fragment is resumed, a local broadcast
 * receiver rewrites those five views from Configs, so they follow ad events; every other row is a
 * snapshot taken when the view was built. The static recordFill and recordError methods write the
 * ad-config values that these rows later display.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.AppLog;
import app.core.PrefsUtil;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;

import java.text.NumberFormat;

public class OverviewCalldoradoFragment extends BaseDebugFragment {

    /**
     * Tag passed to AppLog for the debug lines written while the rows are built.
     */
    private static final String LOG_TAG = OverviewCalldoradoFragment.class.getSimpleName();

    /**
     * These five views are kept in fields because the broadcast receiver rewrites them in place;
     * all other rows are local and never refreshed.
     */
    private TextView waterfallRunningView;
    private TextView timeSpentView;
    private TextView waterfallStatusView;
    private TextView lastAdLoadedView;
    private TextView totalAdsLoadedView;

    /**
     * Assigned in getView and used by every row builder and by the receiver registration in
     * onResume and onPause, so getView must run before those lifecycle calls.
     */
    private Context mContext;

    /**
     * Also assigned in getView; every update and create method reads ad, client, aftercall,
     * communication and debug settings through it.
     */
    private Configs mConfigs;

    /**
     * Refreshes only the five live views; the broadcast's contents are ignored and all values are
     * re-read from CalldoradoApplication and Configs.
     */
    private BroadcastReceiver mAdDebugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each update method replaces the text and color of its field, so these calls need
            // getView to have assigned the views first.
            updateTimeSpent();
            updateWaterfallRunning();
            updateWaterfallStatus();
            updateLastAdLoaded();
            updateTotalAdsLoaded();

            // Each view is invalidated after its text is set so it is redrawn with the new spans.
            timeSpentView.invalidate();
            waterfallRunningView.invalidate();
            waterfallStatusView.invalidate();
            lastAdLoadedView.invalidate();
            totalAdsLoadedView.invalidate();
        }
    };

    /**
     * Shows whether the waterfall is running now, read live from the application instance rather
     * than from stored config.
     */
    private void updateWaterfallRunning() {
        waterfallRunningView.setTextColor(Color.BLACK);

        // The leading newline puts a blank line above the first row of the page; the bold span
        // starting at 0 includes that newline.
        String waterfallRunningText = "\nWaterfall running: ";
        String waterfallRunningTextValue = CalldoradoApplication.getInstance(getDebugActivity()).isWaterfallRunning()?"Yes":"No";
        Spannable wordtoSpan = new SpannableString(waterfallRunningText + waterfallRunningTextValue);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, waterfallRunningText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        waterfallRunningView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
    }

    /**
     * Colors the status value by substring: a value containing "Error" turns red, otherwise one
     * containing "Fill" turns green, and anything else stays black.
     */
    private void updateWaterfallStatus() {
        waterfallStatusView.setTextColor(Color.BLACK);

        String waterfallStatusText = "Waterfall last known status: ";
        // recordFill stores "Fill - <name>" and recordError stores "Error", so those two writers
        // give green and red here respectively.
        String waterfallStatusValue = mConfigs.getAdConfig().getLastKnownWaterfallStatus();
        Spannable wordtoSpan = new SpannableString(waterfallStatusText + waterfallStatusValue);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, waterfallStatusText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Error is tested first, so a value containing both words is shown red.
        if (waterfallStatusValue.contains("Error")) {
            // The color span runs from the end of the label to the end of the full text, covering
            // only the value part.
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), waterfallStatusText.length(), (waterfallStatusText + waterfallStatusValue).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (waterfallStatusValue.contains("Fill")) {
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.GREEN), waterfallStatusText.length(), (waterfallStatusText + waterfallStatusValue).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        waterfallStatusView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
    }

    /**
     * While the waterfall runs it shows a placeholder; otherwise it shows the stored end minus the
     * stored start, in seconds.
     */
    private void updateTimeSpent() {
        timeSpentView.setTextColor(Color.BLACK);

        String timeSpentText = "Time spent in waterfall: ";
        String timeSpentTextValue = "";
        if (CalldoradoApplication.getInstance(getDebugActivity()).isWaterfallRunning()) {
            timeSpentTextValue = timeSpentTextValue + "Still running...";
        } else {
            // Example: start 1000 and end 3456 give 2456 ms, which formatDuration turns into
            // "2.46", so the row reads "2.46 sec".
            timeSpentTextValue = timeSpentTextValue + formatDuration(mConfigs.getAdConfig().getWaterfallLastStart(), mConfigs.getAdConfig().getWaterfallLastEnd()) + " sec";
        }
        Spannable wordtoSpan = new SpannableString(timeSpentText + timeSpentTextValue);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, timeSpentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpentView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows the target SDK level reported by DeviceUtil for this context.
     */
    private TextView createTargetSdkView() {
        TextView targetSdkVersionView = new TextView(mContext);

        String targetSdkVersion = DeviceUtil.getTargetSdk(mContext) + "";
        Spannable wordtoSpan = new SpannableString("Target SDK Version: " + targetSdkVersion);
        // 20 is the length of "Target SDK Version: ", so only the label is bold.
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        targetSdkVersionView.setTextColor(Color.BLACK);
        targetSdkVersionView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
        return targetSdkVersionView;
    }

    /**
     * Shows the stored opt-in acceptance flag from the client config as True or False.
     */
    private View createOptInView() {
        TextView optInView = new TextView(mContext);
        optInView.setTextColor(Color.BLACK);
        boolean optinAccepted = mConfigs.getClientConfig().isOptInAccepted();

        String optInAcceptedText = "OPT-IN Accepted: ";
        String optInAcceptedTextValue = optinAccepted ? "True" : "False";
        Spannable wordtoSpan = new SpannableString(optInAcceptedText + optInAcceptedTextValue);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, optInAcceptedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        optInView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
        return optInView;
    }

    /**
     * Lists requested permissions that are both granted and dangerous, each followed by ", ", so a
     * non-empty list ends with a trailing comma.
     */
    private TextView createPermissionsView() {
        TextView permissionsView = new TextView(mContext);
        permissionsView.setTextColor(Color.BLACK);

        String permissionsText =  "Accepted permissions: ";
        String permissionsTextValue = "";
        try {
            // GET_PERMISSIONS fills requestedPermissions and requestedPermissionsFlags; when the
            // app requests no permissions the array is null, the loop throws, and the catch leaves
            // the list empty.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                // The grant flags are only checked above API 15, so on older devices nothing is
                // listed.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // A permission is listed only if it is granted and its base protection level
                    // equals PROTECTION_DANGEROUS.
                    if (((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0)
                            && ((mContext.getPackageManager().getPermissionInfo(packageInfo.requestedPermissions[i],
                            PackageManager.GET_META_DATA).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS)) {

                        permissionsTextValue = permissionsTextValue + packageInfo.requestedPermissions[i] + ", ";
                    }
                }
            }
        } catch (Exception e) {
            // The list shows whatever was collected before the failure
        }
        Spannable wordtoSpan = new SpannableString(permissionsText + permissionsTextValue);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, permissionsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        permissionsView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
        return permissionsView;
    }

    /**
     * Shows the Play Store referral string held in the communication config.
     */
    private View createReferralView() {
        TextView referralView = new TextView(mContext);
        referralView.setTextColor(Color.BLACK);
        referralView.setText("Refferal: " + mConfigs.getCommunicationConfig().getGooglePlayReferral());


        String referralText = "Refferal: " ;
        String referralTextValue = mConfigs.getCommunicationConfig().getGooglePlayReferral();
        Spannable wordtoSpan = new SpannableString(referralText + referralTextValue);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, referralText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This second setText replaces the plain text set above with the version whose label is
        // bold.
        referralView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);

        return referralView;
    }

    /**
     * Records a successful fill: status becomes "Fill - " plus the given name, last-ad time
     * becomes the current epoch milliseconds as a string, the loaded-ads count goes up by one, and
     * the waterfall end time is set to now.
     */
    public static void recordFill(Configs mConfigs, String fillName){
        mConfigs.getAdConfig().setLastKnownWaterfallStatus("Fill - " + fillName);
        mConfigs.getAdConfig().setLastAdLoaded(System.currentTimeMillis()+"");
        mConfigs.getAdConfig().setTotalAdsLoaded(mConfigs.getAdConfig().getTotalAdsLoaded()+1);
        mConfigs.getAdConfig().setWaterfallLastEnd(System.currentTimeMillis());
    }

    /**
     * Records a failure: only the status and waterfall end time change, so the loaded-ads count
     * and last-ad time keep their earlier values.
     */
    public static void recordError(Configs mConfigs){
        mConfigs.getAdConfig().setLastKnownWaterfallStatus("Error");
        mConfigs.getAdConfig().setWaterfallLastEnd(System.currentTimeMillis());
    }

    /**
     * Shows when the last call was committed; the stored number is turned into a string and
     * formatted by PrefsUtil.
     */
    private View createLastCallView() {
        TextView lastCallView = new TextView(mContext);
        lastCallView.setTextColor(Color.BLACK);

        // The label and formatted value form one span string with only the label bold.
        String lastCallText = "Last call: ";
        String lastCallTextValue = PrefsUtil.formatTimestamp(mConfigs.getDebugConfig().getLastCallCommitted() + "");
        Spannable wordtoSpan = new SpannableString(lastCallText + lastCallTextValue);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, lastCallText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        lastCallView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);

        return lastCallView;
    }

    /**
     * Builds one multi-line text of call-flow timestamps read from investigation values, each
     * paired with a time difference from PrefsUtil.
     */
    private View createInvestigationView() {
        TextView investigationView = new TextView(mContext);
        investigationView.setTextColor(Color.BLACK);

        // Overlay times are measured from the call start, except "Wic created", which is measured
        // from "Wic started".
        String callStarted = "Call started: ";
        String callStartedValue = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_LATEST_CALL_START");
        String wicStarted = "\nWic started: ";
        String wicStartedValue = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_WIC_STARTED") + PrefsUtil.getTimeDiff(mContext, "INVESTIGATION_KEY_LATEST_CALL_START", "INVESTIGATION_KEY_WIC_STARTED");
        String wicCreated = "\nWic created: ";
        String wicCreatedValue = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_WIC_CREATED") + PrefsUtil.getTimeDiff(mContext, "INVESTIGATION_KEY_WIC_STARTED", "INVESTIGATION_KEY_WIC_CREATED");
        String wicDestroyed = "\nWic destroyed: ";
        String wicDestroyedValue = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_WIC_DESTROYED");
        String serverResult = "\n\nServer result: ";
        // For the server result only the difference from call start is shown; when the stored
        // value is "-", the "-" is shown instead.
        String serverResultValue = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_SERVER_RESULT").equals("-") ? "-" : PrefsUtil.getTimeDiff(mContext, "INVESTIGATION_KEY_LATEST_CALL_START", "INVESTIGATION_KEY_SERVER_RESULT");
        String callEnded = "\n\nCall ended: ";
        String callEndedValue = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_LATEST_CALL_END");
        // All aftercall times are measured from the call end rather than the call start.
        String aftercallStarted = "\nAftercall started: ";
        String aftercallStartedValue = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_AFTERCALL_STARTED") + PrefsUtil.getTimeDiff(mContext, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_STARTED");
        String aftercallCreated = "\nAftercall created: ";
        String aftercallCreatedValue = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_AFTERCALL_CREATED") + PrefsUtil.getTimeDiff(mContext, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_CREATED");
        String aftercallRendered = "\nAftercall rendered: ";
        String aftercallRenderedValue = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_AFTERCALL_RENDERED") + PrefsUtil.getTimeDiff(mContext, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_RENDERED");
        String aftercallAdRendered = "\nAftercall ad rendered: ";
        String aftercallAdRenderedValue;
        AppLog.logDebug(LOG_TAG, "lastTimestamps: " + mConfigs.getAdConfig().hasAftercallAdRendered());
        // Without the ad-rendered flag in the ad config, the ad row shows "Ad not loaded" instead
        // of a timestamp.
        if(mConfigs.getAdConfig().hasAftercallAdRendered()){
            aftercallAdRenderedValue = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_AFTERCALL_AD_RENDERED") + PrefsUtil.getTimeDiff(mContext, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_AD_RENDERED");
        }else{
            aftercallAdRenderedValue = "Ad not loaded";
        }

        // Blank lines are placed before the server-result and call-ended lines to split the text
        // into groups; unlike the other rows, nothing here is bold.
        String result = callStarted + callStartedValue + wicStarted + wicStartedValue + wicCreated + wicCreatedValue + wicDestroyed + wicDestroyedValue + serverResult + serverResultValue + callEnded + callEndedValue + aftercallStarted + aftercallStartedValue + aftercallCreated + aftercallCreatedValue + aftercallRendered + aftercallRenderedValue + aftercallAdRendered + aftercallAdRenderedValue + "\n";
        Spannable wordtoSpan = new SpannableString(result);

        investigationView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);

        return investigationView;
    }

    /**
     * Shows the last-ad time that recordFill stores as an epoch-millisecond string, formatted by
     * PrefsUtil.
     */
    private void updateLastAdLoaded() {
        String lastAdLoadedValue = PrefsUtil.formatTimestamp(mConfigs.getAdConfig().getLastAdLoaded());
        String lastAdLoadedText = "Last ad loaded at: ";
        lastAdLoadedView.setTextColor(Color.BLACK);
        lastAdLoadedView.setText(buildBoldLabel(lastAdLoadedText, lastAdLoadedValue), TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows the aftercall counter from the aftercall config.
     */
    private TextView createTotalAftercallsView() {
        TextView totalAcView = new TextView(mContext);

        String acText = "Total Aftercalls: ";
        String acValue = mConfigs.getAftercallConfig().getTotalAftercallCounter() + "";
        totalAcView.setTextColor(Color.BLACK);
        totalAcView.setText(buildBoldLabel(acText, acValue), TextView.BufferType.SPANNABLE);

        return totalAcView;
    }

    /**
     * Shows the loaded-ads count that recordFill increments.
     */
    private void updateTotalAdsLoaded() {
        String adsLoadedValue = mConfigs.getAdConfig().getTotalAdsLoaded() + "";
        String loadedText = "Total ads loaded: ";
        totalAdsLoadedView.setTextColor(Color.BLACK);
        totalAdsLoadedView.setText(buildBoldLabel(loadedText, adsLoadedValue), TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows how many aftercalls had an ad and what share of all aftercalls that is.
     */
    private View createAftercallAdView() {
        TextView totalAcWithAdView = new TextView(mContext);

        // Percent formatting multiplies by 100 and keeps up to two fraction digits, e.g. 3 of 8
        // gives 0.375, shown as "3 (37.5%)".
        NumberFormat format = NumberFormat.getPercentInstance();

                format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        int totalAftercalls = mConfigs.getAftercallConfig().getTotalAftercallCounter();
        int aftercallsWithAd = mConfigs.getAftercallConfig().getAftercallsLoadedWithAd();

        AppLog.logDebug(LOG_TAG, "totalAcWithAdLoaded: totalAftercalls = " + totalAftercalls + ", aftercallsWithAd=" + aftercallsWithAd);
        double percent = (double) aftercallsWithAd / (double) totalAftercalls;

        String acWithAdText = "Total aftercalls with Ad loaded: ";
        String acWithAdValue = aftercallsWithAd + " (" + format.format(percent) + ")";
        totalAcWithAdView.setTextColor(Color.BLACK);
        totalAcWithAdView.setText(buildBoldLabel(acWithAdText, acWithAdValue), TextView.BufferType.SPANNABLE);

        return totalAcWithAdView;
    }

    /**
     * Shows the version name reported by the application instance.
     */
    private TextView createCdoVersionView() {
        String value = CalldoradoApplication.getInstance(mContext).getVersionName();
        AppLog.logDebug(LOG_TAG, "value = " + value);

        String headline = "CDO version: ";

        TextView cdoVersionView = new TextView(mContext);
        cdoVersionView.setTextColor(Color.BLACK);
        cdoVersionView.setText(buildBoldLabel(headline, value), TextView.BufferType.SPANNABLE);

        return cdoVersionView;
    }

    /**
     * Looks up a string resource named OPTIN_VERSION_ID in the host package at run time.
     */
    private TextView createOptinVersionView() {
        TextView optinVersionView = new TextView(mContext);

        int stringId = mContext.getResources().getIdentifier("OPTIN_VERSION_ID", "string", mContext.getPackageName());

        optinVersionView.setTextColor(Color.BLACK);

        // getIdentifier returns 0 when no such resource exists, in which case a plain unbolded
        // message is shown.
        if (stringId != 0) {
            String value = mContext.getResources().getString(stringId);
            AppLog.logDebug(LOG_TAG, "value = " + value);
            String headline = "Opt-in version: ";
            optinVersionView.setText(buildBoldLabel(headline, value), TextView.BufferType.SPANNABLE);
        } else {
            optinVersionView.setText("No CDO optin");
        }
        return optinVersionView;
    }

    /**
     * Shows the time spent on network communication, taken from the stored start and end values.
     */
    private TextView createNetworkTimeView() {
        String headline = "Time spent waiting on network: ";
        String value;
        String timestamp = PrefsUtil.getInvestigationValue(mContext, "INVESTIGATION_KEY_NETWORK_COMM_END");
        // An end value of "-1" is shown as "Retry limit reached" instead of a time difference.
        if (timestamp.equals("-1")) {
            value = "Retry limit reached";
        } else {
            value = PrefsUtil.getTimeDiff(mContext, "INVESTIGATION_KEY_NETWORK_COMM_START", "INVESTIGATION_KEY_NETWORK_COMM_END");
        }
        // The braces after the declaration are only a nested block; its two statements run in
        // order like the rest of the method.
        TextView networkTimeView = new TextView(mContext); {
            networkTimeView.setTextColor(Color.BLACK);
            networkTimeView.setText(buildBoldLabel(headline, value), TextView.BufferType.SPANNABLE);
        }
        return networkTimeView;
    }

    /**
     * Shows the Android release string of the device.
     */
    private TextView createAndroidOsView() {
        String headline = "Android OS: ";
        String value = android.os.Build.VERSION.RELEASE;
        TextView androidOsView = new TextView(mContext);
        androidOsView.setTextColor(Color.BLACK);
        androidOsView.setText(buildBoldLabel(headline, value), TextView.BufferType.SPANNABLE);
        return androidOsView;
    }

    /**
     * Shows the versionName of the running package.
     */
    private TextView createAppVersionView() {
        String headline = "App Version: ";
        String value = "";
        try {
            value = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView appVersionView = new TextView(mContext);
        appVersionView.setTextColor(Color.BLACK);
        appVersionView.setText(buildBoldLabel(headline, value), TextView.BufferType.SPANNABLE);
        return appVersionView;
    }

    /**
     * The name shown comes from the client config, not from the context's package name.
     */
    private TextView createPackageNameView() {
        String headline = "Package name: ";
        String value = mConfigs.getClientConfig().getImpersonatedPackage();
        TextView packageNameView = new TextView(mContext);
        packageNameView.setTextColor(Color.BLACK);
        packageNameView.setText(buildBoldLabel(headline, value), TextView.BufferType.SPANNABLE);
        return packageNameView;
    }

    /**
     * Shows the device manufacturer from Build.
     */
    private TextView createManufacturerView() {
        String headline = "Device manufacturer: ";
        String value = android.os.Build.MANUFACTURER;
        TextView deviceManufacturerView = new TextView(mContext);
        deviceManufacturerView.setTextColor(Color.BLACK);
        deviceManufacturerView.setText(buildBoldLabel(headline, value), TextView.BufferType.SPANNABLE);

        return deviceManufacturerView;
    }

    /**
     * Puts the page name "Overview" under PAGE_NAME_KEY in the arguments bundle before returning
     * the new fragment.
     */
    public static OverviewCalldoradoFragment newInstance() {

        Bundle bundle = new Bundle();
        bundle.putString("PAGE_NAME_KEY", "Overview");
        OverviewCalldoradoFragment f = new OverviewCalldoradoFragment();
        f.setArguments(bundle);

        return f;
    }

    /**
     * Converts a millisecond span to seconds with two decimals, e.g. 1000 to 3456 gives "2.46";
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String formatDuration(long startTime, long endTime) {
        long duration = endTime - startTime;

        double seconds = duration / 1000.0;

        return String.format("%.2f", seconds);
    }

    /**
     * Stacks two independent search rows, numbered 1 and 2, in a vertical container.
     */
    private View createSearchLayout() {
        LinearLayout container = new LinearLayout(mContext);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);

        container.addView(createSearchRow(1));
        container.addView(createSearchRow(2));

        return container;
    }

    /**
     * Builds one row with a phone-number field and a button; the id keeps each row's saved number
     * and button label apart.
     */
    @SuppressLint("RestrictedApi")
    private LinearLayout createSearchRow(int id) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        final AppCompatEditText editText = new AppCompatEditText(mContext);
        // Zero width with weight 1 lets the field take all the width the weight-0 button leaves
        // free.
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        editTextLayoutParams.setMargins(0, CustomizationUtil.dpToPx(mContext, 10), 0, CustomizationUtil.dpToPx(mContext, 10));
        editTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(editTextLayoutParams);
        editText.setPadding(CustomizationUtil.dpToPx(mContext, 10), 0, 0, 0);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        // The tint is gray when unfocused and the customization accent color when focused.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_focused},
                new int[]{android.R.attr.state_focused},
        };
        int[] colors = new int[]{
                Color.parseColor("#ADAAAA"),
                CalldoradoApplication.getInstance(mContext).getColorCustomization().getAccentColor(mContext)
        };
        ColorStateList myList = new ColorStateList(states, colors);
        editText.setSupportBackgroundTintList(myList);
        editText.setBackgroundColor(Color.parseColor("#E4E4E4"));

        // Each row stores its last searched number in the "debugPref" file under "searchNumber"
        // plus the id, e.g. "searchNumber2" for the second row.
        final SharedPreferences prefs = mContext.getSharedPreferences("debugPref", Context.MODE_PRIVATE);
        String savedNumber = prefs.getString("searchNumber" + id, null);
        // A saved number is restored into the field; a missing or empty one shows a hint instead.
        if (savedNumber != null && !savedNumber.isEmpty()) {
            editText.setText(savedNumber);
        } else {
            editText.setHint("Enter number to search");
        }

        linearLayout.addView(editText);

        Button searchButton = new Button(mContext);
        final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        buttonLayoutParams.setMargins(CustomizationUtil.dpToPx(mContext, 20), 0, CustomizationUtil.dpToPx(mContext, 10), 0);
        searchButton.setLayoutParams(buttonLayoutParams);
        searchButton.setText("SEARCH" + id);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field does nothing; otherwise the text is saved first and then passed
                // to Calldorado.search as a phone number.
                if (editText.getText() != null && !"".equals(editText.getText().toString())) {
                    prefs.edit().putString("searchNumber" + id, editText.getText() + "").apply();
                    Calldorado.search(getActivity(), new CDOPhoneNumber(editText.getText() + ""));
                }
            }
        });

        linearLayout.addView(searchButton);

        return linearLayout;
    }

    /**
     * Shows a fixed version string for an SDK; it is set here in code rather than read at run
     * time.
     */
    private TextView createUmlautVersionView() {
        String headline = "Umlaut Version: ";
        String value = "20230301124918_fused21";
        TextView umlautVersionView = new TextView(mContext);
        umlautVersionView.setTextColor(Color.BLACK);
        umlautVersionView.setText(buildBoldLabel(headline, value), TextView.BufferType.SPANNABLE);
        return umlautVersionView;
    }

    /**
     * Shows a second fixed version string, also set here in code rather than read at run time.
     */
    private TextView createTutelaVersionView() {
        String headline = "Tutela Version: ";
        String value = "12.1.16";
        TextView tutelaVersionView = new TextView(mContext);
        tutelaVersionView.setTextColor(Color.BLACK);
        tutelaVersionView.setText(buildBoldLabel(headline, value), TextView.BufferType.SPANNABLE);
        return tutelaVersionView;
    }

    @Override
    protected int setLayout() {
        // No layout resource; the view is built in code
        return -1;
    }

    /**
     * Selecting the page does nothing; the live rows are refreshed only by the broadcast receiver.
     */
    @Override
    public void onPageSelected() {

    }

    @Override
    public String getFragmentName() {
        return "Overview";
    }

    @Override
    protected void layoutReady(View v) {
    }

    /**
     * Sets mContext and mConfigs before anything else, because every builder and update method
     * reads them.
     */
    @Override
    protected View getView(View v) {
        mContext = getContext();
        mConfigs = CalldoradoApplication.getInstance(mContext).getConfigs();
        ScrollView mainLayout = PrefsUtil.createScrollView(mContext);
        LinearLayout view = new LinearLayout(mContext);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOrientation(LinearLayout.VERTICAL);

        // Each live view is assigned to its field before its update method runs, since those
        // methods write straight into the field.
        waterfallRunningView = new TextView(mContext);
        updateWaterfallRunning();
        timeSpentView = new TextView(mContext);
        updateTimeSpent();
        waterfallStatusView = new TextView(mContext);
        updateWaterfallStatus();
        lastAdLoadedView = new TextView(mContext);
        updateLastAdLoaded();
        totalAdsLoadedView = new TextView(mContext);
        updateTotalAdsLoaded();

        // The order of these addView calls is the top-to-bottom order of rows on the page, with
        // separators splitting the groups.
        view.addView(waterfallRunningView);
        view.addView(createNetworkTimeView());
        view.addView(timeSpentView);
        view.addView(waterfallStatusView);
        view.addView(drawSeparator());
        view.addView(createLastCallView());
        view.addView(lastAdLoadedView);
        view.addView(drawSeparator());
        view.addView(createTotalAftercallsView());
        view.addView(totalAdsLoadedView);
        view.addView(createAftercallAdView());
        view.addView(drawSeparator());
        view.addView(createOptInView());
        view.addView(createPermissionsView());
        view.addView(drawSeparator());
        view.addView(createReferralView());
        view.addView(drawSeparator());
        view.addView(createCdoVersionView());
        view.addView(createOptinVersionView());
        view.addView(createAndroidOsView());
        view.addView(createAppVersionView());
        view.addView(createPackageNameView());
        view.addView(createTargetSdkView());
        view.addView(createManufacturerView());
        view.addView(drawSeparator());
        view.addView(createUmlautVersionView());
        view.addView(createTutelaVersionView());
        view.addView(drawSeparator());
        view.addView(createInvestigationView());
        view.addView(drawSeparator());
        view.addView(createSearchLayout());

        mainLayout.addView(view);
        return mainLayout;
    }

    /**
     * Joins label and value and bolds only the label, e.g. "Total ads loaded: " plus "5" bolds
     * characters 0 to 18.
     */
    public SpannableString buildBoldLabel(String label, String value) {
        SpannableString spannableString = new SpannableString(label + value);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return spannableString;
    }

    /**
     * Registers the receiver while the page is visible, so ad broadcasts refresh the live rows
     * only between onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAdDebugReceiver, new IntentFilter("AD_DEBUG_BROADCAST_ACTION"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAdDebugReceiver);
    }
}
