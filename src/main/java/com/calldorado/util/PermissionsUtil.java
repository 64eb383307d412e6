/*
 * Static helpers for the SDK's consent and permission flow: they build the re-opt-in and overlay
 * dialogs, record whether the terms were accepted, rewrite the ten call-screen settings, and parse
 * semicolon-separated trigger strings. All state is read and written through the Configs held by
 * CalldoradoApplication. On acceptance, the code clears re-opt-in notifications and pushes the
 * re-opt-in activation date to Long.MAX_VALUE through setDialogActivationDate. On a decline, it
 * reads the re-opt-in conditions with isTriggerActivated and getShowDays to date the next prompt.
 * Every settings write also increments the cstid counter.
 */
package com.calldorado.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.ConfigSender;
import core.LocalizedStrings;
import app.core.Logger;
import app.core.PermissionHelper;
import app.core.SettingsHandler;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.views.SvgFontView;

import java.util.ArrayList;
import java.util.Calendar;

public class PermissionsUtil {

    private static final String TAG = "PermissionsUtil";

    /**
     * Returns true only when every comma-separated item of thirdPartyConditions also appears in
     * acceptedConditions. An empty or null third-party list counts as accepted. Items are compared
     * exactly, with no trimming, so "a, b" yields " b", which does not match "b". Example:
     * accepted "a,b,c" with required "a,c" gives true; required "a,d" gives false because "d" is
     * missing.
     */
    public static boolean conditionsAccepted(String acceptedConditions, String thirdPartyConditions) {
        if (TextUtils.isEmpty(thirdPartyConditions)) return true;

        ArrayList<String> sharedAccepted = new ArrayList<>();
        ArrayList<String> sharedCfgThirdParty = new ArrayList<>();

        for (String s : acceptedConditions.split(",")) {
            sharedAccepted.add(s);
        }
        for (String s : thirdPartyConditions.split(",")) {
            sharedCfgThirdParty.add(s);
        }

        for (String s : sharedCfgThirdParty) {
            if (!sharedAccepted.contains(s)) {
                return false;
            }
        }

        return true;
    }

    public static Dialog getReOptinDialog(Activity context, CustomizationUtil.MaterialDialogListener dialogListener) {
        final Dialog materialDesignDialog = new Dialog(context);
        materialDesignDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        materialDesignDialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = context.getLayoutInflater();
        View root = inflater.inflate(R.layout.cdo_reoptin_dialog, null);

        materialDesignDialog.setContentView(root);

        TextView desc1Text = ((TextView) root.findViewById(R.id.reoptin_dialog_desc1_text));
        TextView desc2Text = ((TextView) root.findViewById(R.id.reoptin_dialog_desc2_text));
        TextView header = ((TextView) root.findViewById(R.id.reoptin_dialog_header));
        TextView btn = ((TextView) root.findViewById(R.id.reoptin_dialog_btn));
        SvgFontView desc1Icon = ((SvgFontView) root.findViewById(R.id.reoptin_dialog_desc1_icon));
        SvgFontView desc2Icon = ((SvgFontView) root.findViewById(R.id.reoptin_dialog_desc2_icon));

        // Break strategy 0 is Android's simple line-breaking strategy, which only exists from API
        // 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            desc1Text.setBreakStrategy(0);
            desc2Text.setBreakStrategy(0);
        }

        // Every text replaces the #APP_NAME placeholder with the host app's name. The header has
        // no alternative wording; the two descriptions and the button switch to their Alt strings
        // when consent has not been given.
        String headerS = LocalizedStrings.getInstance(context).reoptinHeader.replace("#APP_NAME", AppUtils.getHostAppName(context));
        String desc1S = LocalizedStrings.getInstance(context).reoptinDesc1.replace("#APP_NAME", AppUtils.getHostAppName(context));
        if (!isCalldoradoAccepted(context)) {
            desc1S = LocalizedStrings.getInstance(context).reoptinDesc1Alt.replace("#APP_NAME", AppUtils.getHostAppName(context));
        }
        String desc2S = LocalizedStrings.getInstance(context).reoptinDesc2.replace("#APP_NAME", AppUtils.getHostAppName(context));
        if (!isCalldoradoAccepted(context)) {
            desc2S = LocalizedStrings.getInstance(context).reoptinDesc2Alt.replace("#APP_NAME", AppUtils.getHostAppName(context));
        }
        String btnS = LocalizedStrings.getInstance(context).reoptinButton.toUpperCase();
        if (!isCalldoradoAccepted(context)) {
            btnS = LocalizedStrings.getInstance(context).reoptinButtonAlt.toUpperCase();
        }

        header.setText(headerS);
        desc2Text.setText(desc2S);
        desc1Text.setText(desc1S);

        desc1Icon.setIcon(context, R.font.bulb_light_on);
        desc2Icon.setIcon(context, R.font.bulb_light_off);
        btn.setText(btnS);

        // The button only hands the dialog to the listener's yes callback. Dismissing or acting on
        // it is left to that listener.
        btn.setOnClickListener(view -> dialogListener.onButtonYes(materialDesignDialog));

        // Set colors.
        ColorCustomization colorCustomization = CalldoradoApplication
                .getInstance(context).getColorCustomization();

        root.setBackgroundColor(colorCustomization.getDialogBg());
        header.setTextColor(colorCustomization.getDialogHeaderText());
        btn.setTextColor(colorCustomization.getDialogButtonTextColor());

        desc1Icon.setColor(colorCustomization.getDialogSummaryText());
        desc2Icon.setColor(colorCustomization.getDialogSummaryText());

        desc1Text.setTextColor(colorCustomization.getDialogSummaryText());
        desc2Text.setTextColor(colorCustomization.getDialogSummaryText());

        // Sizes the dialog from the physical screen diagonal. Example: 1080x2340 px at 400 dpi is
        // 2.7 by 5.85 inches, a diagonal of about 6.44, so the width becomes 0.9 of 1080, which is
        // 972 px. A 1600x2560 screen at 320 dpi is 5 by 8 inches, a diagonal of about 9.4, so the
        // width becomes 0.6 of 1600, which is 960 px. A height of -2 is WRAP_CONTENT.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        // Any exception while logging or sizing the window is printed and swallowed, so the dialog
        // is still returned with its default size.
        try {
            Logger.logDebug(Util.TAG, "optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
            if (diagonalInches >= 6.5) {
                materialDesignDialog.getWindow().setLayout((int) ((double) dm.widthPixels * 0.6D), -2);
            } else {
                materialDesignDialog.getWindow().setLayout((int) ((double) dm.widthPixels * 0.9D), -2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return materialDesignDialog;
    }

    /**
     * Builds the overlay-permission dialog entirely in code. The layout is a title, a scrolling
     * body holding the explanation and an optional checkbox, then a right-aligned row with a
     * decline button and an OK button.
     */
    public static Dialog getOverlayDialog(final Activity context, final CustomizationUtil.MaterialDialogListener dialogListener) {
        final Dialog materialDesignDialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(layoutParams);
        root.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogBg());
        // Padding is 32 dp on the top and sides but only 16 dp at the bottom, under the button
        // row.
        root.setPadding(CustomizationUtil.dpToPx(context, 32), CustomizationUtil.dpToPx(context, 32), CustomizationUtil.dpToPx(context, 32), CustomizationUtil.dpToPx(context, 16));

        final TextView pageTitle = new TextView(context);
        pageTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogHeaderText());
        pageTitle.setTypeface(null, Typeface.BOLD);
        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        pageTitle.setText(LocalizedStrings.getInstance(context).overlayTitle);
        root.addView(pageTitle);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ScrollView scrollView = new ScrollView(context);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(scrollParams);
        scrollView.setPadding(CustomizationUtil.dpToPx(context, 0), CustomizationUtil.dpToPx(context, 16), CustomizationUtil.dpToPx(context, 0), 0);
        LinearLayout scrollViewLinear = new LinearLayout(context);
        scrollViewLinear.setOrientation(LinearLayout.VERTICAL);

        final TextView pageText = new TextView(context);
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        pageText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogSummaryText());
        pageText.setText(LocalizedStrings.getInstance(context).overlayText);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = CustomizationUtil.dpToPx(context, 10);
        pageText.setLayoutParams(params);

        // Ticking or clearing this checkbox writes the WIC enabled flag straight to the config,
        // without waiting for either button.
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText(LocalizedStrings.getInstance(context).overlayCheckboxText);
        checkBox.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogSummaryText());

        // Both the unchecked and checked states map to the same button text color, so the checkbox
        // tint does not change when it is toggled. setButtonTintList is only available from API
        // 21.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };
        int[] colors = new int[]{
                CalldoradoApplication.getInstance(context).getColorCustomization().getDialogButtonTextColor(),
                CalldoradoApplication.getInstance(context).getColorCustomization().getDialogButtonTextColor()};

        ColorStateList colorStateList = new ColorStateList(states, colors);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(colorStateList);//set the color tint list
        }

        //----------------------Setup the buttons----------------------
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().setWicEnabled(isChecked);
            }
        });

        scrollViewLinear.addView(pageText);

        // The checkbox is only added when WIC is already enabled, so the user can only switch it
        // off from here.
        if (CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().isWicEnabled()) {
            scrollViewLinear.addView(checkBox);
        }

        scrollView.addView(scrollViewLinear);
        root.addView(scrollView, layoutParams2);

        LinearLayout buttonLinear = new LinearLayout(context);
        buttonLinear.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative right margin of 10 dp pulls the button row outward so the buttons' own 10
        // dp padding lines up with the body text.
        buttonLinearParams.setMargins(0, CustomizationUtil.dpToPx(context, 8), -CustomizationUtil.dpToPx(context, 10), 0);
        LinearLayout emptyLinear = new LinearLayout(context);
        emptyLinear.setOrientation(LinearLayout.HORIZONTAL);

        // This empty spacer has width 0 and weight 10 while the button group has weight 0. The
        // spacer therefore takes all the spare width and pushes both buttons to the right edge.
        LinearLayout.LayoutParams emptyLinearParams = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);

        LinearLayout weightLinear = new LinearLayout(context);
        weightLinear.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams weightLinearParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);

        LinearLayout negativeButtonLinear = new LinearLayout(context);
        LinearLayout.LayoutParams negativeButtonLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        negativeButtonLinear.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogBg());
        negativeButtonLinear.setClickable(true);
        negativeButtonLinear.setPadding(CustomizationUtil.dpToPx(context, 10), CustomizationUtil.dpToPx(context, 5), CustomizationUtil.dpToPx(context, 10), CustomizationUtil.dpToPx(context, 5));
        // The decline button passes the dialog to the listener's no callback; the OK button
        // further down passes it to the yes callback.
        negativeButtonLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogListener.onButtonNo(materialDesignDialog);
            }
        });
        LinearLayout.LayoutParams negativeTextParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        negativeTextParams.gravity = Gravity.CENTER;
        TextView negativeText = new TextView(context);
        negativeText.setText(LocalizedStrings.getInstance(context).declineButtonText.toUpperCase());
        negativeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        negativeText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        negativeText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogButtonTextColor());

        negativeButtonLinear.addView(negativeText, negativeTextParams);
        weightLinear.addView(negativeButtonLinear, negativeButtonLinearParams);

        LinearLayout positiveButtonLinear = new LinearLayout(context);
        LinearLayout.LayoutParams positiveButtonLinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        positiveButtonLinear.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogBg());
        positiveButtonLinear.setClickable(true);
        positiveButtonLinear.setPadding(CustomizationUtil.dpToPx(context, 10), CustomizationUtil.dpToPx(context, 5), CustomizationUtil.dpToPx(context, 10), CustomizationUtil.dpToPx(context, 5));
        positiveButtonLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogListener.onButtonYes(materialDesignDialog);
            }
        });
        LinearLayout.LayoutParams positiveTextParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        positiveTextParams.gravity = Gravity.CENTER;
        TextView positiveText = new TextView(context);
        // Uses the platform's own OK string, so this label follows the device language rather than
        // the SDK's localized strings.
        positiveText.setText(android.R.string.ok);
        positiveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        positiveText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        positiveText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogButtonTextColor());

        positiveButtonLinear.addView(positiveText, positiveTextParams);
        weightLinear.addView(positiveButtonLinear, positiveButtonLinearParams);

        buttonLinear.addView(emptyLinear, emptyLinearParams);
        buttonLinear.addView(weightLinear, weightLinearParams);

        root.addView(buttonLinear, buttonLinearParams);

        // A gradient with the same color at both ends draws as a solid fill. It is used for its 5
        // dp rounded corners, and it replaces the plain background color set on the root earlier.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{CalldoradoApplication.getInstance(context).getColorCustomization().getDialogBg(),
                        CalldoradoApplication.getInstance(context).getColorCustomization().getDialogBg()});
        gd.mutate();
        float radius = CustomizationUtil.dpToPx(context, 5);
        gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});

        root.setBackgroundDrawable(gd);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        materialDesignDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        materialDesignDialog.setContentView(root);

        materialDesignDialog.setCanceledOnTouchOutside(false);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().setWicEnabled(isChecked);
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        try {
            Logger.logDebug(Util.TAG, "optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
            if (diagonalInches >= 6.5) {
                materialDesignDialog.getWindow().setLayout((int) ((double) dm.widthPixels * 0.6D), -2);
            } else {
                materialDesignDialog.getWindow().setLayout((int) ((double) dm.widthPixels * 0.9D), -2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return materialDesignDialog;
    }

    /**
     * Sends a stats event naming the configured permission when the user goes to the app settings.
     * Only the phone-state, contacts and coarse-location permissions have an event; any other
     * permission sends nothing.
     */
    public static void sendPermissionDialogStats(Context context) {
        String permissionName = CalldoradoApplication.getInstance(context)
                .getConfigs().getPermissionsConfig().getPermission();
        if (permissionName.equals("android.permission.READ_PHONE_STATE"))
            StatsReceiver.broadCastSettingsClickEvents(context, "permission_phone_click_go_to_app_settings");
        if (permissionName.equals("android.permission.READ_CONTACTS"))
            StatsReceiver.broadCastSettingsClickEvents(context, "permission_contacts_click_go_to_app_settings");
        if (permissionName.equals("android.permission.ACCESS_COARSE_LOCATION"))
            StatsReceiver.broadCastSettingsClickEvents(context, "permission_location_click_go_to_app_settings");
    }

    //----- CONDITION METHODS -----//

    public static void acceptCalldorado(Context context, boolean accepted, boolean enableSetting) {
        // Records the EEA terms answer first. With enableSetting, all settings are then set to the
        // answer and synced under the caller name "acceptCalldorado".
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        configs.getClientConfig().setEeaTermsAccepted(accepted);

        if (enableSetting) {
            enableSettings(context, accepted, true, "acceptCalldorado",
                    new SettingFlag(0));
        }
        // In EEA mode the opt-in flag mirrors the answer. This happens after enableSettings has
        // run, so that call's acceptance check still sees the previous opt-in value. A decline
        // also clears the accepted conditions list.
        if (CalldoradoApplication.getInstance(context).isEeaMode()) {
            configs.getClientConfig().setOptInAccepted(accepted);
            if (!accepted) {
                configs.getPermissionsConfig().setAcceptedConditions("");
            }
        }
        // Acceptance clears pending and scheduled re-opt-in and update-opt-in notifications, sets
        // the re-opt-in date to never, sets every third-party library state to 1 and empties the
        // pending conditions.
        if (accepted) {
            NotificationUtil.removeAllExistingReoptinNotifications(context);
            NotificationUtil.cancelAllScheduledReoptinNotifications(context);
            setDialogActivationDate(context, null);

            ThirdPartyLibraries.setAllLibraryStates(context, 1);
            NotificationUtil.removeAllExistingUpdateOptinNotifications(context);
            NotificationUtil.cancelAllScheduledUpdateOptinNotifications(context);

            configs.getCommunicationConfig().setPendingConditions("");
        } else {
            // After a decline, the re-opt-in prompt is dated from its conditions only when they
            // name the "optin" trigger; otherwise it is set to never.
            if (isTriggerActivated(configs.getPermissionsConfig().getReOptinDialogConditions(), "optin")) {
                setDialogActivationDate(context, configs.getPermissionsConfig().getReOptinDialogConditions());
            } else {
                setDialogActivationDate(context, null);
            }
        }
    }

    /**
     * Stores the accepted conditions string as given and marks conditions as accepted, without
     * checking it against the third-party list.
     */
    public static void acceptConditions(Context context, String acceptedConditions) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        configs.getPermissionsConfig().setAcceptedConditions(acceptedConditions);
        configs.getPermissionsConfig().setConditionsAccepted(true);
    }

    /**
     * In EEA mode, both the opt-in and the EEA terms flags must be true; elsewhere the opt-in flag
     * alone decides.
     */
    public static boolean isCalldoradoAccepted(Context context) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (CalldoradoApplication.getInstance(context).isEeaMode()) {
            Logger.logDebug("PermissionsUtil", "getCfgIsOptInAccepted " + configs.getClientConfig().isOptInAccepted());
            Logger.logDebug("PermissionsUtil", "isEEATermsAccepted " + configs.getClientConfig().isEeaTermsAccepted());
            return configs.getClientConfig().isOptInAccepted() && configs.getClientConfig().isEeaTermsAccepted();
        } else {
            return configs.getClientConfig().isOptInAccepted();
        }
    }

    /**
     * Reads the current settings from the SettingsHandler and stores them again.
     *
     * @param context the App Context
     */
    public static void updateSettingsContact(Context context) {
        // Each call type's contact variant is given the same value as the plain setting, following
        // the argument order used in updateSettings. The remaining four flags are copied
        // unchanged, and the result is saved with flag 1.
        SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
        final boolean dismissedCallsEnabled = settingsHandler.isDismissedCallsEnabled();
        final boolean missedCallsEnabled = settingsHandler.isMissedCallsEnabled();
        final boolean completedCallsEnabled = settingsHandler.isCompletedCallsEnabled();
        Setting setting = new Setting(
                settingsHandler.isDismissedCallsEnabled(),
                dismissedCallsEnabled,
                settingsHandler.isMissedCallsEnabled(),
                missedCallsEnabled,
                settingsHandler.isCompletedCallsEnabled(),
                completedCallsEnabled,
                settingsHandler.isUnknownCallsEnabled(),
                settingsHandler.isYourLocationEnabled(),
                settingsHandler.isTutorialsEnabled(),
                settingsHandler.isShowReminderEnabled()
        );
        CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().saveSettings(setting,
                new SettingFlag(1));
    }

    /**
     * Sets all settings to the given value and stores them locally. If canSync is set,
     * a config request is sent as well.
     *
     * @param context  the App Context
     * @param enabled  the value given to every setting
     * @param canSync  determines if a config request is sent
     * @param from     the caller, added to the log and the config request
     * @param flag     the flag the settings are stored with
     */
    public static void enableSettings(Context context, boolean enabled, boolean canSync, String from, SettingFlag flag) {
        Logger.logDebug(Util.TAG, "enableSettings from = " + from);
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // All ten setting slots get the same value.
        Setting setting = new Setting(enabled, enabled, enabled, enabled, enabled, enabled, enabled, enabled, enabled, enabled);

        configs.getHostAppConfig().saveSettings(setting, flag);
        // Each save bumps cstid by one, so a later config request carries a changed counter.
        configs.getCommunicationConfig().setCstid(configs.getCommunicationConfig().getCstid() + 1);

        // Disabling turns the SDK off. Enabling only clears re-opt-in notifications and the
        // re-opt-in date when consent is already recorded.
        if (!enabled) {
            CalldoradoApplication.getInstance(context).disableSdk(context);
        } else {
            if (isCalldoradoAccepted(context)) {
                NotificationUtil.removeAllExistingReoptinNotifications(context);
                NotificationUtil.cancelAllScheduledReoptinNotifications(context);

                setDialogActivationDate(context, null);
            }
        }

        if (canSync) new ConfigSender().sendConfigRequest(context, from);
    }

    /**
     * Derives the settings from the granted permissions, stores them locally
     * and broadcasts the update.
     *
     * @param context   the App Context
     * @param flag      the flag the settings are stored with
     */
    public static void updateSettings(Context context, SettingFlag flag) {
        Logger.logDebug(Util.TAG, "updateSettings from = " + flag.toString());
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        // Every setting starts enabled and is only switched off by a missing permission.
        boolean dismissedCalls = true;
        boolean dismissedContactCalls = true;
        boolean missedCalls = true;
        boolean missedContactCalls = true;
        boolean completedCalls = true;
        boolean completedContactCalls = true;
        boolean unknownCalls = true;
        boolean location = true;
        boolean tutorials = true;
        boolean reminder = true;

        // With phone state granted, location follows the coarse-location permission and the three
        // contact variants follow WRITE_CONTACTS. Without phone state, the four call flags go off,
        // while the contact variants and location keep their true defaults. Example: phone state
        // granted but contacts and location denied gives the plain call flags on, the contact
        // variants off and location off. Tutorials and reminder are always true.
        if (PermissionHelper.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            location = PermissionHelper.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
            if (!PermissionHelper.hasPermission(context, "android.permission.WRITE_CONTACTS")) {
                dismissedContactCalls = false;
                missedContactCalls = false;
                completedContactCalls = false;
            }
        } else {
            dismissedCalls = false;
            missedCalls = false;
            completedCalls = false;
            unknownCalls = false;
        }
        final Setting setting = new Setting(dismissedCalls, dismissedContactCalls, missedCalls, missedContactCalls,
                completedCalls, completedContactCalls, unknownCalls, location, tutorials, reminder);
        configs.getHostAppConfig().saveSettings(setting, flag);
        configs.getCommunicationConfig().setCstid(configs.getCommunicationConfig().getCstid() + 1);

        // Re-opt-in notifications are only cleared when consent exists and at least one setting
        // survived the permission checks.
        if (isCalldoradoAccepted(context) && !setting.isAllDisabled()) {
            NotificationUtil.removeAllExistingReoptinNotifications(context);
            NotificationUtil.cancelAllScheduledReoptinNotifications(context);
            setDialogActivationDate(context, null);
        }

        broadcastUpdateSettings(context);
    }

    /**
     * Sends an in-process broadcast with action UPDATE_SETTINGS_ACTION, addressed to
     * SettingsActivity within this package, so an open settings screen can reload.
     */
    public static void broadcastUpdateSettings(Context context) {
        ComponentName componentName = new ComponentName(context, SettingsActivity.class);
        Intent updateSettingsBroadcast = new Intent("UPDATE_SETTINGS_ACTION");
        updateSettingsBroadcast.setComponent(componentName);
        updateSettingsBroadcast.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateSettingsBroadcast);
    }

    //----- TRIGGERS METHODS -----//

    /**
     * Checks the manifest for availability for a permission
     *
     * @param context    the app's context
     * @param permission the permission that we want to verify
     * @return true if we can request it, false if it is not on the manifest
     */
    public static boolean isPermissionOnManifest(Context context, String permission) {
        // Scans the permissions declared by this package for an exact match. A package with no
        // declared permissions, or a failed package lookup, gives false.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            String[] permissions = null;

            if (packageInfo != null) permissions = packageInfo.requestedPermissions;
            if (permissions == null) return false;
            for (String perm : permissions) {
                if (perm.equals(permission))
                    return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when any ';'-separated segment contains both "triggers" and triggerName. Both checks
     * are substring checks, so "optin" would also match a segment naming "reoptin". Example:
     * "days=3;triggers=optin" with "optin" gives true. A null string throws inside the try block
     * and yields false.
     */
    public static boolean isTriggerActivated(String triggerString, String triggerName) {
        try {
            String[] parsedTrigger = triggerString.split(";");

            for (String s : parsedTrigger) {
                if (s.contains("triggers")) {
                    if (s.contains(triggerName)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reads only the first ';'-separated segment containing "days". It takes the text after its
     * first '=', splits it on ',' and stores the absolute value of each number. Example:
     * "days=3,-7;triggers=optin" gives [3, 7]. A segment without '=' ends with an empty list; a
     * non-number stops parsing and keeps the values read before it.
     */
    public static ArrayList<Integer> getShowDays(String triggerString) {
        ArrayList<Integer> showDays = new ArrayList<>();

        try {
            String[] parsedTrigger = triggerString.split(";");

            for (String s : parsedTrigger) {
                if (s.contains("days")) {
                    String[] stringDays = s.split("=")[1].split(",");

                    for (String stringDay : stringDays) {
                        showDays.add(Math.abs(Integer.parseInt(stringDay)));
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return showDays;
    }

    /**
     * Works like getShowDays but for the first segment containing "hours". Example: "hours=9,18"
     * gives [9, 18].
     */
    public static ArrayList<Integer> getShowHours(String triggerString) {
        ArrayList<Integer> showDays = new ArrayList<>();

        try {
            String[] parsedTrigger = triggerString.split(";");

            for (String s : parsedTrigger) {
                if (s.contains("hours")) {
                    String[] stringHours = s.split("=")[1].split(",");

                    for (String stringHour : stringHours) {
                        showDays.add(Math.abs(Integer.parseInt(stringHour)));
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return showDays;
    }

    /**
     * A null trigger string stores Long.MAX_VALUE, so the re-opt-in activation date is never
     * reached. Otherwise the first entry from the days list is added to today. Example: "days=3,7"
     * stores now plus 3 days. A non-null string with no days stores nothing, although the log line
     * still prints the current time.
     */
    public static void setDialogActivationDate(Context context, String triggerString) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        Calendar activationDate = Calendar.getInstance();

        if (triggerString == null) {
            activationDate.setTimeInMillis(Long.MAX_VALUE);
            configs.getPermissionsConfig().setReOptinActivationDate(activationDate.getTimeInMillis());
        } else if (getShowDays(triggerString).size() > 0) {
            activationDate.add(Calendar.DATE, getShowDays(triggerString).get(0));
            configs.getPermissionsConfig().setReOptinActivationDate(activationDate.getTimeInMillis());
        }
        Logger.logDebug(Util.TAG, "setActivationDate = " + activationDate.getTime().toString());
    }

    /**
     * conditions upon which we should call the overlay request in the first place.
     *
     * @param context the app context
     * @return true if the overlay permission is missing and declared in the manifest
     */
    public static boolean shouldRequestOverlay(Context context) {
        // Overlay permission only needs requesting from API 23, and only when it is missing and
        // SYSTEM_ALERT_WINDOW is declared; earlier versions always give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !PermissionHelper.canDrawOverlays(context) &&
                    isPermissionOnManifest(context, "android.permission.SYSTEM_ALERT_WINDOW");
        }
        return false;
    }

    /**
     * Linear search for state in stateSet; a null or empty array gives false.
     */
    public static boolean hasState(int[] stateSet, int state) {
        if (stateSet == null) {
            return false;
        }

        for (int s : stateSet) {
            if (s == state) {
                return true;
            }
        }

        return false;
    }

    /**
     * For apps targeting API 31 or higher, starting a foreground service is allowed on devices
     * below API 31, or on newer devices when the overlay permission is held. Apps targeting lower
     * levels always get true.
     */
    public static boolean canStartForegroundService(Context context) {
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || com.calldorado.permissions.PermissionHelper.hasOverlayPermission(context);
        }
        return true;
    }
}
