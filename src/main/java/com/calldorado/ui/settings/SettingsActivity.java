/*
 * Presents and edits the caller-information settings of an SDK-backed app: call-type toggles
 * (missed, completed, no answer, unknown caller), caller ID for contacts, location, reminder
 * notifications and dark mode, plus entries for data, privacy, CCPA, licences, reports and
 * blocking. onCreate builds the screen in a fixed order. Switch listeners then write into the
 * shared SettingsHandler and set hasPendingChanges. onStop persists the store and, only when
 * something changed, saves host-app settings, broadcasts the differences from the values captured
 * on opening and sends a config request. Permission requests use code 58 and return through
 * onRequestPermissionsResult, which updates the store, a per-permission denied-status string and
 * stat events. Deleting data runs an in-app cleanup and a third-party cleanup, coordinated by
 * flags and a 15-second timeout, while enter and exit interstitial zones are loaded around the
 * visit.
 */
package com.calldorado.ui.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AdvertisingIdTask;
import app.core.ConfigSender;
import app.core.ConfirmDialog;
import app.core.Dimens;
import app.core.InterstitialController;
import app.core.InterstitialSerialLoader;
import core.LocalizedStrings;
import app.core.Logger;
import app.core.NamedItemList;
import app.core.PackageFilter;
import app.core.PackageSettings;
import app.core.PacemakerBroadcaster;
import app.core.PermissionHelper;
import app.core.PrefsUtil;
import app.core.ResultCallback;
import app.core.SettingType;
import app.core.SettingsHandler;
import app.core.StateListener;
import app.core.WebViewDialog;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivitySettingsBinding;
import com.calldorado.blocking.BlockActivity;
import com.calldorado.configs.Configs;
import com.calldorado.configs.ClientConfig;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.stats.StatEventList;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.stats.StatsUtils;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.views.CdoEdgeEffect;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.SnackbarUtil;
import com.calldorado.util.Util;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.third_party.CalldoradoThirdPartyAsync;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer of ad results: update() keeps the latest AdResultSet, which the report dialog passes to
 * the e-mail it builds. UI state lives in the view fields filled by bindViews, the was* baselines
 * and the shared settingsStore, so most methods assume onCreate has run at least through
 * bindViews.
 */
public class SettingsActivity extends BaseActivity implements Observer
{
    /**
     * Tracks whether adServiceConnection is bound; onDestroy calls unbindService only while this
     * is true, because unbinding a connection that is not bound throws IllegalArgumentException.
     */
    private boolean adServiceBound = false;

    /**
     * The view fields from here down are null until bindViews assigns them, so every method that
     * touches them must run after bindViews in onCreate, including listener callbacks and the dark
     * mode recolouring.
     */
    private TextView callerIdHeaderText;
    private TextView appearanceSubHeaderText;
    private TextView realtimeTitleText;
    private TextView missedCallsTitleText;
    private TextView completedCallsTitleText;
    private TextView noAnswerTitleText;
    private TextView unknownCallerTitleText;
    private TextView extraHeaderText;
    private TextView showCallerIdTitleText;
    private TextView locationTitleText;
    private TextView notificationTitleText;
    private TextView darkModeTitleText;
    private TextView otherHeaderText;
    private TextView personalizationText;
    private TextView deleteDataText;
    private TextView aboutHeaderText;
    private TextView privacyText;
    private TextView licensesText;
    private TextView ccpaText;
    private TextView limitDataCcpaText;
    private TextView reportText;
    private TextView versionTitleText;
    private TextView blockingTitleText;
    private TextView blockingSummaryText;
    private TextView clientIdText;
    private TextView realtimeSummaryText;
    private TextView missedCallsSummaryText;
    private TextView completedCallsSummaryText;
    private TextView noAnswerSummaryText;
    private TextView unknownCallerSummaryText;
    private TextView darkModeSummaryText;
    private TextView appearanceHeaderText;
    private TextView realtimePermissionText;
    private TextView missedCallsPermissionText;
    private TextView completedCallsPermissionText;
    private TextView noAnswerPermissionText;
    private TextView unknownCallerPermissionText;
    private TextView showCallerIdPermissionText;
    private TextView locationPermissionText;
    private TextView notificationPermissionText;
    private TextView darkModePermissionText;
    private SwitchCompat realtimeSwitch;
    private SwitchCompat missedCallsSwitch;
    private SwitchCompat completedCallsSwitch;
    private SwitchCompat noAnswerSwitch;
    private SwitchCompat unknownCallerSwitch;
    private SwitchCompat showCallerIdSwitch;
    private SwitchCompat locationSwitch;
    private SwitchCompat notificationSwitch;
    private SwitchCompat darkModeSwitch;
    private View breaker1View;
    private View breaker2View;
    private View breaker3View;

    /**
     * Holds one status character per entry of permissionKeys, at the same index: '0' granted, '1'
     * denied with rationale, '2' denied without rationale. onCreate loads it with the default
     * "000", and saveDeniedStatus rewrites it one character at a time.
     */
    private String deniedPermissionStatus;
    /**
     * Fixed order READ_PHONE_STATE, WRITE_CONTACTS, ACCESS_COARSE_LOCATION. A permission's
     * position here is its character index in deniedPermissionStatus, so reordering would misread
     * stored statuses.
     */
    private ArrayList<String> permissionKeys;

    /**
     * Holds the "open app settings" dialog while it is shown. onRequestPermissionsResult builds a
     * new one only when this is null, so several never-ask-again denials in one result show a
     * single dialog. Its buttons clear the field when they dismiss a showing dialog.
     */
    Dialog permissionDialog;
    /**
     * Set from the "reactivation" intent extra in handleInterstitials. It suppresses
     * interstitials, and the first onPause sends a "SettingsReOptin" callback and clears it, so
     * the callback goes out once per visit.
     */
    private boolean isReactivation = false;
    private Configs configs;
    /**
     * Shared settings object from SettingsHandler.getInstance. Listeners write to it immediately,
     * but it is persisted only by save() in saveSettingsChanges during onStop.
     */
    private SettingsHandler settingsStore;
    /**
     * Holds the bare version name, without the staging suffix that the label may carry;
     * saveManualChangeVersion stores it as the version in which settings were changed by hand.
     */
    private String versionName;
    /**
     * Collects stat event names during the visit. It is created in onCreate and emptied after
     * saveSettingsChanges sends it, so each stop reports only what was gathered since the previous
     * one.
     */
    private StatEventList statEvents;
    private Context appContext;

    CalldoradoApplication calldoradoApplication;
    private boolean isOptedOut = false;
    /**
     * Set by each change to a stored setting. saveSettingsChanges does the host-app save, the
     * change broadcast, the config request and related work only when this is true, then resets it
     * to false.
     */
    private boolean hasPendingChanges = false;

    /**
     * True only when the missed-calls flag value is 4 and the client config reports the user opted
     * out (see initConfigs). While it is true, the four call-type listeners skip the flag action,
     * and updateSwitchStates shows a call type's hint only when another package has that type on.
     */
    private boolean isOptOutFlagged;

    /**
     * checkOtherAppsSettings sets these to true when any other package in the screen-priority list
     * has the matching call type on. Nothing in this class sets them back to false, and they are
     * consulted only while isOptOutFlagged is true.
     */
    boolean otherHasMissedCalls;
    boolean otherHasCompletedCalls;
    boolean otherHasNoAnswer;
    boolean otherHasUnknownCaller;
    /**
     * Latest value delivered to update(). It is null until then, or when the update carried no ad,
     * and is passed as is to the report e-mail.
     */
    private AdResultSet adResultSet;
    /**
     * Title, body and button text for the limit-data dialog. They keep their initial values until
     * loadPermissionHints fills them on resume, which happens only for CCPA users who hold
     * location permission.
     */
    private String permissionDialogBody = "";

    private String permissionDialogButton = "";
    private String permissionDialogTitle = "";

    /**
     * Values the stored settings had when bindViews ran. collectSettingsChangeEvents and
     * broadcastSettingsChanges compare the current store against them, and onRestoreInstanceState
     * resets switches to them. They are not updated after a save, so every later onStop still
     * compares against the opening state.
     */
    private boolean wasMissedCallsOn;
    private boolean wasCompletedCallsOn;
    private boolean wasNoAnswerOn;
    private boolean wasUnknownCallerOn;
    private boolean wasShowCallerIdOn;
    private boolean wasLocationOn;
    private boolean wasTutorialsOn;
    private boolean wasDarkModeOn;

    /**
     * Parallel colour arrays for ColorStateList. Index 0 pairs with switchStateList[0], the
     * not-checked state written as the negated state attribute, and index 1 pairs with the checked
     * state. initColorStates builds them and tintSwitches applies them.
     */
    private int[] thumbColors;
    private int[] trackColors;
    private int[][] switchStateList;

    /**
     * Set by loadZoneInterstitial once an interstitial may be shown, for either zone. onStop then
     * releases the enter-zone interstitial if the controller holds one.
     */
    private boolean hasEnterInterstitial;
    /**
     * Counts onPause calls. onResume retries the enter interstitial only when this is above zero,
     * so the onResume that follows onCreate does not retry.
     */
    private int pauseCount = 0;

    /**
     * Registered in onCreate. The limit-data dialog launches the app-details settings screen
     * through it, and its result callback re-reads location permission to update the location
     * switch and pick a toast.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * Registered only by registerSettingsReceiver, for "UPDATE_SETTINGS_ACTION". Each broadcast
     * re-runs the consent check and then the re-opt-in check through onSettingsUpdated.
     */
    private BroadcastReceiver settingsUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            onSettingsUpdated();
        }
    };

    final static String logTag = SettingsActivity.class.getSimpleName();


    /**
     * Row containers. Each holds its own title, summary, permission hint and switch children,
     * which bindViews looks up through these. enableRealtimeCallerId, disableRealtimeCallerId and
     * showCallerIdSections switch the call-type rows' visibility as a group.
     */
    private ConstraintLayout realtimeLayout, missedCallsLayout, completedCallsLayout, noAnswerLayout,
            unknownCallerLayout, showCallerIdLayout, locationLayout, notificationLayout,
            versionLayout, blockingLayout;
    ConstraintLayout darkModeLayout;


    /**
     * Only records the binding state for onDestroy; the binder passed in is not used.
     */
    private ServiceConnection adServiceConnection = new ServiceConnection()
    {

        public void onServiceConnected(ComponentName className, IBinder service)
        {
            Logger.logDebug(logTag, "binding to AdLoadingService");
            adServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            adServiceBound = false;
            Logger.logDebug(logTag, "unbinding from AdLoadingService");
        }
    };

    CdoActivitySettingsBinding settingsBinding;

    /**
     * Asks whether the user is organic, but the answer is not used. The callback only registers
     * settingsUpdateReceiver when the SDK terms are not accepted yet.
     */
    private void checkCampaignConsent()
    {
        CampaignUtil.isOrganicUser(SettingsActivity.this, new Calldorado.OrganicListener()
        {
            @Override
            public void isUserOrganic(boolean isOrganic)
            {
                if (!PermissionsUtil.isCalldoradoAccepted(SettingsActivity.this))
                {
                    registerSettingsReceiver();
                }
            }
        });
    }

    /**
     * Reads both intent extras, then loads interstitials only when the SDK is initialized. It
     * stops early when in-app interstitials are disabled by config and the screen was not opened
     * from the aftercall, or when this is a reactivation. Otherwise the enter zone loads on a
     * fresh start, or after recreation only if the saved flag says it was not shown yet, and the
     * exit zone loads in both cases.
     */
    private void handleInterstitials(Bundle savedInstance)
    {

        boolean isSdkInitialized =
                configs.getClientConfig().isSdkInitialized();

        boolean isFromAftercall = getIntent().getBooleanExtra("isFromAftercall", false);
        isReactivation = getIntent().getBooleanExtra("reactivation", false);

        if (isSdkInitialized)
        {

            if (!isFromAftercall && !configs.getAdConfig().isInterstitialInApp())
            {
                Logger.logError(logTag, "disabled from server, not showing interstitial in app");
                return;
            }

            if (isReactivation)
            {
                Logger.logError(logTag, "from dialog or notification, not showing " +
                        "interstitial");
                return;
            }

            if (savedInstance != null)
            {
                // The default is the current haveShownEnterInterstitial, used only when the key is
                // absent from the bundle. onSaveInstanceState writes this key, so normally the
                // saved value decides.
                if (!savedInstance.getBoolean("SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY",
                        haveShownEnterInterstitial))
                {

                    loadZoneInterstitial("settings_enter_interstitial");

                }
            } else
            {
                loadZoneInterstitial("settings_enter_interstitial");
            }

            // The exit zone loads whenever the early returns were passed, whether or not the enter
            // zone was loaded.
            loadZoneInterstitial("settings_exit_interstitial");
        }
    }

    /**
     * Sets an accent-coloured ripple on the tappable rows and text entries; the realtime, version,
     * CCPA and limit-data views get none here. It uses layouts reached through settingsBinding, so
     * it must run after setContentView.
     */
    private void applyRippleEffects()
    {
        ViewUtil.setRipple(this, settingsBinding.darkMode.getLayout(), false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.missedCalls.getLayout(), false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.completedCalls.getLayout(), false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.noAnswer.getLayout(), false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.unknowCaller.getLayout(), false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.showCallerId.getLayout(), false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.location.getLayout(), false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.notification.getLayout(), false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.textviewPrefPersonalization, false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.textviewPrefDelete, false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.textviewPrefPrivacy, false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.textviewPrefLicenses, false
                , calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.textviewPrefReport, false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));
        ViewUtil.setRipple(this, settingsBinding.blocking.getLayout(), false,
                calldoradoApplication.getColorCustomization().getAccentColor(this));

    }

    /**
     * Every preference row includes the same child ids (text_title, text_summary, text_permission,
     * switch_component), so children are looked up inside their own row layout. An activity-wide
     * findViewById would return the first row's child for every row. After binding, the method
     * seeds the switches and the was* baselines from settingsStore.
     */
    private void bindViews()
    {
        realtimeLayout = findViewById(R.id.realtime_caller_id);
        missedCallsLayout = findViewById(R.id.missed_calls);
        completedCallsLayout = findViewById(R.id.completed_calls);
        noAnswerLayout = findViewById(R.id.noAnswer);
        unknownCallerLayout = findViewById(R.id.unknow_caller);
        showCallerIdLayout = findViewById(R.id.show_caller_id);
        locationLayout = findViewById(R.id.location);
        notificationLayout = findViewById(R.id.notification);
        darkModeLayout = findViewById(R.id.darkMode);
        versionLayout = findViewById(R.id.version);
        blockingLayout = findViewById(R.id.blocking);

        // The loading overlay is added as the last child of the base layout, so it draws above the
        // settings; it starts hidden.
        addInterstitialLoadLayout(findViewById(R.id.baselayout));

        appearanceHeaderText = findViewById(R.id.textviewCategoryAppearance);
        callerIdHeaderText = findViewById(R.id.textviewCategoryCallerIdSettings);
        appearanceSubHeaderText = findViewById(R.id.textviewCategoryAppearance);
        realtimeTitleText = realtimeLayout.findViewById(R.id.text_title);
        realtimeSummaryText = realtimeLayout.findViewById(R.id.text_summary);
        realtimePermissionText = realtimeLayout.findViewById(R.id.text_permission);
        missedCallsTitleText = missedCallsLayout.findViewById(R.id.text_title);
        missedCallsSummaryText = missedCallsLayout.findViewById(R.id.text_summary);
        missedCallsPermissionText = missedCallsLayout.findViewById(R.id.text_permission);
        completedCallsTitleText = completedCallsLayout.findViewById(R.id.text_title);
        completedCallsSummaryText = completedCallsLayout.findViewById(R.id.text_summary);
        completedCallsPermissionText = completedCallsLayout.findViewById(R.id.text_permission);
        noAnswerTitleText = noAnswerLayout.findViewById(R.id.text_title);
        noAnswerSummaryText = noAnswerLayout.findViewById(R.id.text_summary);
        noAnswerPermissionText = noAnswerLayout.findViewById(R.id.text_permission);
        unknownCallerTitleText = unknownCallerLayout.findViewById(R.id.text_title);
        unknownCallerSummaryText = unknownCallerLayout.findViewById(R.id.text_summary);
        unknownCallerPermissionText = unknownCallerLayout.findViewById(R.id.text_permission);
        extraHeaderText = findViewById(R.id.textviewCategoryExtra);
        showCallerIdTitleText = showCallerIdLayout.findViewById(R.id.text_title);
        showCallerIdPermissionText = showCallerIdLayout.findViewById(R.id.text_permission);
        locationTitleText = locationLayout.findViewById(R.id.text_title);
        locationPermissionText = locationLayout.findViewById(R.id.text_permission);
        notificationTitleText = notificationLayout.findViewById(R.id.text_title);
        notificationPermissionText = notificationLayout.findViewById(R.id.text_permission);
        darkModePermissionText = darkModeLayout.findViewById(R.id.text_permission);
        darkModeTitleText = darkModeLayout.findViewById(R.id.text_title);
        darkModeSummaryText = darkModeLayout.findViewById(R.id.text_summary);
        otherHeaderText = findViewById(R.id.textviewCategoryOther);
        personalizationText = findViewById(R.id.textviewPrefPersonalization);
        deleteDataText = findViewById(R.id.textviewPrefDelete);
        aboutHeaderText = findViewById(R.id.textviewCategoryAbout);
        privacyText = findViewById(R.id.textviewPrefPrivacy);
        licensesText = findViewById(R.id.textviewPrefLicenses);
        ccpaText = findViewById(R.id.textviewPrefCCPA);
        limitDataCcpaText = findViewById(R.id.textviewLimitDataCCPA);
        reportText = findViewById(R.id.textviewPrefReport);
        versionTitleText = versionLayout.findViewById(R.id.text_title);
        clientIdText = versionLayout.findViewById(R.id.text_summary);
        blockingTitleText = blockingLayout.findViewById(R.id.text_title);
        blockingSummaryText = blockingLayout.findViewById(R.id.text_summary);

        realtimeSwitch = realtimeLayout.findViewById(R.id.switch_component);
        missedCallsSwitch = missedCallsLayout.findViewById(R.id.switch_component);
        completedCallsSwitch = completedCallsLayout.findViewById(R.id.switch_component);
        noAnswerSwitch = noAnswerLayout.findViewById(R.id.switch_component);
        unknownCallerSwitch = unknownCallerLayout.findViewById(R.id.switch_component);
        showCallerIdSwitch = showCallerIdLayout.findViewById(R.id.switch_component);
        locationSwitch = locationLayout.findViewById(R.id.switch_component);
        notificationSwitch = notificationLayout.findViewById(R.id.switch_component);
        darkModeSwitch = darkModeLayout.findViewById(R.id.switch_component);

        breaker1View = findViewById(R.id.view_breaker1);
        breaker2View = findViewById(R.id.view_breaker2);
        breaker3View = findViewById(R.id.view_breaker3);

        // The realtime switch reflects whether any call type is on, not any single stored value.
        realtimeSwitch.setChecked(settingsStore.hasAnyCallSetting());
        missedCallsSwitch.setChecked(settingsStore.isMissedCallsEnabled());
        wasMissedCallsOn = settingsStore.isMissedCallsEnabled();
        completedCallsSwitch.setChecked(settingsStore.isCompletedCallsEnabled());
        wasCompletedCallsOn = settingsStore.isCompletedCallsEnabled();
        noAnswerSwitch.setChecked(settingsStore.isDismissedCallsEnabled());
        wasNoAnswerOn = settingsStore.isDismissedCallsEnabled();
        unknownCallerSwitch.setChecked(settingsStore.isUnknownCallsEnabled());
        wasUnknownCallerOn = settingsStore.isUnknownCallsEnabled();
        showCallerIdSwitch.setChecked(settingsStore.isContactsEnabled());
        wasShowCallerIdOn = settingsStore.isContactsEnabled();
        locationSwitch.setChecked(settingsStore.isYourLocationEnabled());
        wasLocationOn = settingsStore.isYourLocationEnabled();
        notificationSwitch.setChecked(settingsStore.isShowReminderEnabled());
        wasTutorialsOn = settingsStore.isShowReminderEnabled();
        darkModeSwitch.setChecked(settingsStore.isDarkModeEnabled());
        wasDarkModeOn = settingsStore.isDarkModeEnabled();

        Logger.logDebug(logTag, "darkModeInfo: " + settingsStore.isDarkModeEnabled()
                + "should color be dark: " + (calldoradoApplication.getConfigs().getCommunicationConfig().isDarkModeUI()));

        // The glow is tinted through a helper on all API levels. On API 29 (Q) and later, where
        // setEdgeEffectColor exists, it is also set through that method.
        CdoEdgeEffect.setEdgeGlowColor(settingsBinding.scrollview,
                CalldoradoApplication.getInstance(this).getColorCustomization().getAccentColor(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            settingsBinding.scrollview.setEdgeEffectColor
                    (CalldoradoApplication.getInstance(this).getColorCustomization().getAccentColor(this));
        }

    }

    /**
     * Sets the header text and a tap counter on it for the hidden debug toggle. The first tap
     * opens a 2-second window, and a click on the version row while the count is exactly 2 flips
     * debug mode. Example: two header taps and then a version tap within 2 s give count 2 and
     * toggle; three taps give 3 and only reset the count. The logo opens DebugActivity only while
     * debug config is on.
     */
    private void setupToolbar()
    {
        settingsBinding.toolbar.tvHeader.setText(LocalizedStrings.getInstance(this).settingsHeader);
        settingsBinding.toolbar.tvHeader.setOnClickListener(v -> {
                    // Counts every tap, but only the first tap of a window schedules the reset, so
                    // later taps do not extend the window.
                    debugTapCount++;
                    if (!isDebugTapWindowOpen)
                    {
                        isDebugTapWindowOpen = true;
                        resetDebugTaps();
                    }
                });

        setSupportActionBar(settingsBinding.toolbar.toolbar);
        settingsBinding.toolbar.toolbar.setBackgroundColor(
                CalldoradoApplication.getInstance(this).getColorCustomization().getAccentColor(this)
        );
        settingsBinding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));

        settingsBinding.toolbar.icLogo.setOnClickListener(v -> {

            if (calldoradoApplication.getConfigs().getDebugConfig().isDebugConfig())
            {
                startActivity(new Intent(this, DebugActivity.class));
            }

        });

        // The back icon goes through onBackPressed, so the exit-interstitial check runs.
        settingsBinding.toolbar.icBack.setOnClickListener(v -> onBackPressed());
        ViewUtil.setRipple(this, settingsBinding.toolbar.icBack, true
                , getResources().getColor(R.color.greish));
    }

    /**
     * Clears the tap count and closes the window 2000 ms after the first tap. debugTapHandler is
     * created on the main thread together with the activity, so the posted runnable already runs
     * there and runOnUiThread executes its body at once.
     */
    private void resetDebugTaps()
    {

        debugTapHandler.postDelayed(() -> runOnUiThread(() -> {
                    debugTapCount = 0;
                    isDebugTapWindowOpen = false;
                }), 2000);

    }

    /**
     * For unchecked switches the thumb gets the text colour at 80 % alpha and the track gets it at
     * 60 %. For checked switches the thumb gets the accent colour and the track gets the accent at
     * 50 % alpha.
     */
    private void initColorStates()
    {
        switchStateList = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        thumbColors = new int[]{
                ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(appContext).getColorCustomization()
                        .getTextColor(), 0.8f),
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getAccentColor(this)
        };

        trackColors = new int[]{
                ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor(),
                        0.6f),
                ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(appContext).getColorCustomization().getAccentColor(this),
                        0.5f)
        };
    }

    /**
     * Applies the current text colour to every label and the background colour to the scroll view.
     * The dark mode listener calls it again after changing the theme flag, so each call fetches
     * the colours from the customization object instead of caching them.
     */
    private void applyTextColors()
    {
        appearanceHeaderText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        callerIdHeaderText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        appearanceSubHeaderText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        missedCallsTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        missedCallsSummaryText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        completedCallsTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        completedCallsSummaryText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        noAnswerTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        noAnswerSummaryText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        unknownCallerTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        unknownCallerSummaryText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        realtimeTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        realtimeSummaryText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        extraHeaderText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        showCallerIdTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        locationTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        notificationTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        otherHeaderText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        darkModeTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        darkModeSummaryText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        personalizationText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        deleteDataText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        aboutHeaderText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        privacyText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        licensesText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        ccpaText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        limitDataCcpaText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        reportText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        blockingTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        blockingSummaryText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        versionTitleText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        clientIdText.setTextColor(
                CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());

        // Alpha 95 of 255 makes the divider lines a roughly 37 % opaque version of the text
        // colour.
        breaker1View.setBackgroundColor(
                ColorUtils.setAlphaComponent(
                        CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor(),
                        95
                )
        );
        breaker2View.setBackgroundColor(
                ColorUtils.setAlphaComponent(
                        CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor(),
                        95
                )
        );
        breaker3View.setBackgroundColor(
                ColorUtils.setAlphaComponent(
                        CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor(),
                        95
                )
        );

        settingsBinding.scrollview.setBackgroundColor(
                CalldoradoApplication.getInstance(appContext)
                        .getColorCustomization().getBackgroundColor()
        );
    }

    /**
     * Hides the blocking row and every permission hint as the starting state. setupBlockingLayout
     * may then show the blocking row and updateSwitchStates shows the hints that apply, which is
     * why onCreate calls this before both.
     */
    private void hideOptionalViews()
    {
        blockingLayout.setVisibility(View.GONE);

        realtimePermissionText.setVisibility(View.GONE);
        missedCallsPermissionText.setVisibility(View.GONE);
        completedCallsPermissionText.setVisibility(View.GONE);
        noAnswerPermissionText.setVisibility(View.GONE);
        unknownCallerPermissionText.setVisibility(View.GONE);
        showCallerIdPermissionText.setVisibility(View.GONE);
        locationPermissionText.setVisibility(View.GONE);
        notificationPermissionText.setVisibility(View.GONE);
        darkModePermissionText.setVisibility(View.GONE);
    }

    /**
     * Each switch gets fresh ColorStateLists built from the shared arrays. A ColorStateList uses
     * the first state spec that matches, so an unchecked switch takes the first colour and a
     * checked one the second.
     */
    private void tintSwitches()
    {
        DrawableCompat.setTintList(
                DrawableCompat.wrap(realtimeSwitch.getThumbDrawable()),
                new ColorStateList(switchStateList, thumbColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(realtimeSwitch.getTrackDrawable()),
                new ColorStateList(switchStateList, trackColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(missedCallsSwitch.getThumbDrawable()),
                new ColorStateList(switchStateList, thumbColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(missedCallsSwitch.getTrackDrawable()),
                new ColorStateList(switchStateList, trackColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(completedCallsSwitch.getThumbDrawable()),
                new ColorStateList(switchStateList, thumbColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(completedCallsSwitch.getTrackDrawable()),
                new ColorStateList(switchStateList, trackColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(noAnswerSwitch.getThumbDrawable()),
                new ColorStateList(switchStateList, thumbColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(noAnswerSwitch.getTrackDrawable()),
                new ColorStateList(switchStateList, trackColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(unknownCallerSwitch.getThumbDrawable()),
                new ColorStateList(switchStateList, thumbColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(unknownCallerSwitch.getTrackDrawable()),
                new ColorStateList(switchStateList, trackColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(showCallerIdSwitch.getThumbDrawable()),
                new ColorStateList(switchStateList, thumbColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(showCallerIdSwitch.getTrackDrawable()),
                new ColorStateList(switchStateList, trackColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(locationSwitch.getThumbDrawable()),
                new ColorStateList(switchStateList, thumbColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(locationSwitch.getTrackDrawable()),
                new ColorStateList(switchStateList, trackColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(notificationSwitch.getThumbDrawable()),
                new ColorStateList(switchStateList, thumbColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(notificationSwitch.getTrackDrawable()),
                new ColorStateList(switchStateList, trackColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(darkModeSwitch.getThumbDrawable()),
                new ColorStateList(switchStateList, thumbColors)
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(darkModeSwitch.getTrackDrawable()),
                new ColorStateList(switchStateList, trackColors)
        );
    }

    /**
     * Besides setting localized labels, this method has side effects. It initialises PackageFilter
     * with this package, sends both active-user pings and fills the version line through
     * updateVersionText.
     */
    private void setTexts()
    {
        appearanceHeaderText.setText("Appearance");
        callerIdHeaderText.setText(LocalizedStrings.getInstance(this).callerIdCategory);
        appearanceSubHeaderText.setText(LocalizedStrings.getInstance(this).appearanceCategory);
        missedCallsTitleText.setText(LocalizedStrings.getInstance(this).missedCallsTitle);
        missedCallsSummaryText.setText(LocalizedStrings.getInstance(this).missedCallsSummary);
        completedCallsTitleText.setText(LocalizedStrings.getInstance(this).completedCallsTitle);
        completedCallsSummaryText.setText(LocalizedStrings.getInstance(this).completedCallsSummary);
        noAnswerTitleText.setText(LocalizedStrings.getInstance(this).noAnswerTitle);
        noAnswerSummaryText.setText(LocalizedStrings.getInstance(this).noAnswerSummary);
        unknownCallerTitleText.setText(LocalizedStrings.getInstance(this).unknownCallerTitle);
        unknownCallerSummaryText.setText(LocalizedStrings.getInstance(this).unknownCallerSummary);
        extraHeaderText.setText(LocalizedStrings.getInstance(this).extraCategory);
        showCallerIdTitleText.setText(LocalizedStrings.getInstance(this).showCallerIdTitle);
        locationTitleText.setText(LocalizedStrings.getInstance(this).locationTitle);
        notificationTitleText.setText(LocalizedStrings.getInstance(this).notificationTitle);
        otherHeaderText.setText(LocalizedStrings.getInstance(this).otherCategory);
        personalizationText.setText(LocalizedStrings.getInstance(this).personalizationLabel);
        deleteDataText.setText(LocalizedStrings.getInstance(this).deleteDataLabel);
        aboutHeaderText.setText(LocalizedStrings.getInstance(this).aboutCategory);
        privacyText.setText(LocalizedStrings.getInstance(this).privacyLabel);
        missedCallsPermissionText.setText(LocalizedStrings.getInstance(this).permissionRequiredHint);
        completedCallsPermissionText.setText(LocalizedStrings.getInstance(this).permissionRequiredHint);
        noAnswerPermissionText.setText(LocalizedStrings.getInstance(this).permissionRequiredHint);
        unknownCallerPermissionText.setText(LocalizedStrings.getInstance(this).permissionRequiredHint);
        showCallerIdPermissionText.setText(LocalizedStrings.getInstance(this).permissionRequiredHint);
        locationPermissionText.setText(LocalizedStrings.getInstance(this).permissionRequiredHint);
        PackageFilter.init(getPackageName());
        licensesText.setText(LocalizedStrings.getInstance(this).licensesLabel);

        // The CCPA row appears only for CCPA users, and the limit-data row additionally needs
        // location permission. Otherwise both keep the visibility from the layout.
        if (Util.isCCPAUser(this))
        {
            if (PermissionHelper.hasLocationPermission(this))
            {
                limitDataCcpaText.setText(LocalizedStrings.getInstance(this).limitDataLabel);
                limitDataCcpaText.setVisibility(View.VISIBLE);
            }

            ccpaText.setText(LocalizedStrings.getInstance(this).ccpaLabel);
            ccpaText.setVisibility(View.VISIBLE);
        }

        reportText.setText(LocalizedStrings.getInstance(this).reportLabel);
        blockingTitleText.setText(LocalizedStrings.getInstance(this).blockingTitle);
        blockingSummaryText.setText(LocalizedStrings.getInstance(this).blockingSummary);

        darkModeTitleText.setText(LocalizedStrings.getInstance(this).darkModeTitle);
        darkModeSummaryText.setText(LocalizedStrings.getInstance(this).darkModeSummary);

        versionTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        updateVersionText();

        StatsReceiver.broadcastActiveUserOldPing(this);
        StatsReceiver.broadcastActiveUserPing(this);

        // Personalization and delete-data are disabled only when neither the EULA nor the privacy
        // policy is accepted; accepting either one enables both entries. The condition map must
        // hold both keys, since casting and negating an absent value unboxes null and throws
        // NullPointerException.
        if (!(Boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.EULA) &&
                !(Boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.PRIVACY_POLICY))
        {
            personalizationText.setEnabled(false);
            deleteDataText.setEnabled(false);
        } else
        {
            personalizationText.setEnabled(true);
            deleteDataText.setEnabled(true);
        }

        // The report entry is shown only when the client config enables it; this method does not
        // hide it otherwise.
        if (calldoradoApplication.getConfigs().getClientConfig().isReportIssueMenu())
        {
            reportText.setVisibility(View.VISIBLE);
        }

        // The label shows the guid as read at this moment; the onLoadingFinished callback in
        // setupListeners rewrites it later.
        String clientId = CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().getGuid();
        clientIdText.setText("Client ID " + clientId);
        clientIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Dimens.getSpacingSmall());
        clientIdText.setTypeface(null, Typeface.ITALIC);
    }

    /**
     * The call-type, caller-ID and location listeners act only when isPressed() is true.
     * Programmatic setChecked calls from updateSwitchStates, enableRealtimeCallerId and the
     * dialogs therefore do not re-enter them, while row clicks call setPressed(true) before
     * toggle() to pass that check. The notification and dark mode listeners have no such check, so
     * any programmatic change of those two switches also writes the store.
     */
    private void setupListeners()
    {
        // Switching on while a missed-calls flag is set puts the switch back off and runs the flag
        // action: the EULA dialog for flag 0, or a permission request for flag 1. Without a flag
        // it expands the screen and enables everything. Switching off only records that the user
        // acted.
        realtimeSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (realtimeSwitch.isPressed())
            {
                if (b)
                {
                    if (settingsStore.isMissedCallsFlagSet())
                    {
                        realtimeSwitch.setChecked(false);
                        handleActionForFlag(new SettingType("MissedCalls"),
                                settingsStore.getMissedCallsFlag());
                    } else
                    {
                        enableRealtimeCallerId();
                    }
                }

                markUserActionTaken();
            }
        });

        missedCallsSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (missedCallsSwitch.isPressed())
            {
                // A pending flag takes precedence unless the user is opt-out flagged: the switch
                // is unchecked and the flag action starts.
                if (settingsStore.isMissedCallsFlagSet() && !isOptOutFlagged)
                {
                    missedCallsSwitch.setChecked(false);
                    handleActionForFlag(new SettingType("MissedCalls"),
                            settingsStore.getMissedCallsFlag());
                }

                // Written at once, so the store matches the switch; when turning off, the revert
                // dialog writes true again if the user keeps the setting.
                settingsStore.setMissedCallsEnabled(b);
                hasPendingChanges = true;

                // Turning off starts the two-step revert dialog, where index 1 restores missed
                // calls. Turning on records the version in which settings were changed by hand.
                if (!b)
                {
                    showRevertDialog(missedCallsTitleText.getText().toString(), true, missedCallsSwitch, 1);
                } else
                {
                    saveManualChangeVersion();
                }

                markUserActionTaken();
            }
        });

        // Same flow as missed calls, with index 2 for completed calls in showRevertDialog.
        completedCallsSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (completedCallsSwitch.isPressed())
            {
                if (settingsStore.isCompletedCallsFlagSet() && !isOptOutFlagged)
                {
                    completedCallsSwitch.setChecked(false);
                    handleActionForFlag(new SettingType("CompletedCalls"),
                            settingsStore.getCompletedCallsFlag());
                }

                settingsStore.setCompletedCallsEnabled(b);
                hasPendingChanges = true;

                if (!b)
                {
                    showRevertDialog(completedCallsTitleText.getText().toString(), true,
                            completedCallsSwitch, 2);
                } else
                {
                    saveManualChangeVersion();
                }

                markUserActionTaken();
            }
        });

        // Same flow for dismissed calls, shown as "no answer", with index 3.
        noAnswerSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (noAnswerSwitch.isPressed())
            {
                if (settingsStore.isDismissedCallsFlagSet() && !isOptOutFlagged)
                {
                    noAnswerSwitch.setChecked(false);
                    handleActionForFlag(new SettingType("DismissedCalls"),
                            settingsStore.getDismissedCallsFlag());
                }

                settingsStore.setDismissedCallsEnabled(b);
                hasPendingChanges = true;
                if (!b)
                {
                    showRevertDialog(noAnswerTitleText.getText().toString(), true,
                            noAnswerSwitch, 3);
                } else
                {
                    saveManualChangeVersion();
                }

                markUserActionTaken();
            }
        });

        // Same flow for unknown callers, with index 4.
        unknownCallerSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (unknownCallerSwitch.isPressed())
            {
                if (settingsStore.isUnknownCallsFlagSet() && !isOptOutFlagged)
                {
                    unknownCallerSwitch.setChecked(false);
                    handleActionForFlag(new SettingType("UnknownCalls"),
                            settingsStore.getUnknownCallsFlag());
                }

                settingsStore.setUnknownCallsEnabled(b);
                hasPendingChanges = true;
                if (!b)
                {
                    showRevertDialog(unknownCallerTitleText.getText().toString(), true,
                            unknownCallerSwitch, 4);
                } else
                {
                    saveManualChangeVersion();
                }

                markUserActionTaken();
            }
        });

        // Unlike the call types, contacts and location ignore isOptOutFlagged and record no
        // version when switched on. Index 5 is contacts and 6 is location.
        showCallerIdSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (showCallerIdSwitch.isPressed())
            {
                if (settingsStore.isContactsFlagSet())
                {
                    showCallerIdSwitch.setChecked(false);
                    handleActionForFlag(new SettingType("Contacts"),
                            settingsStore.getContactsFlag());
                }

                settingsStore.setContactsEnabled(b);
                hasPendingChanges = true;
                if (!b)
                {
                    showRevertDialog(showCallerIdTitleText.getText().toString(), true,
                            showCallerIdSwitch, 5);
                }

                markUserActionTaken();
            }
        });

        locationSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (locationSwitch.isPressed())
            {
                if (settingsStore.isYourLocationFlagSet())
                {
                    locationSwitch.setChecked(false);
                    handleActionForFlag(new SettingType("YourLocation"),
                            settingsStore.getYourLocationFlag());
                }

                settingsStore.setYourLocationEnabled(b);
                hasPendingChanges = true;
                if (!b)
                {
                    showRevertDialog(locationTitleText.getText().toString(), true,
                            locationSwitch, 6);
                }

                markUserActionTaken();
            }
        });

        // Has no isPressed check, so it writes the reminder setting and marks pending changes on
        // every state change, including programmatic ones such as enableRealtimeCallerId checking
        // it.
        notificationSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            settingsStore.setShowReminderEnabled(b);
            hasPendingChanges = true;
        });

        // Runs on every state change. It sends the enabled stat only when switched on, records in
        // preferences that the dark mode default was set, and stores the value in both the
        // settings store and the communication config. It then notifies local listeners through
        // "DARK_MODE_EVENT" and repaints the labels with the new colours.
        darkModeSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b)
            {
                Calldorado.sendStat(appContext, "dark_mode_enabled");
            }
            PrefsUtil
                    .setDarkModeDefault(appContext, "dark_mod_default_checked", true);
            settingsStore.setDarkModeEnabled(b);

            calldoradoApplication.getConfigs().getCommunicationConfig().setDarkModeUI(b);
            Logger.logDebug(logTag, "darkmodeSwitch: " +
                    settingsStore.isDarkModeEnabled() + " " +
                    calldoradoApplication.getConfigs().getCommunicationConfig().isDarkModeUI());
            Intent intent = new Intent("DARK_MODE_EVENT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            applyTextColors();
        });

        // Second step of the debug toggle: only a count of exactly 2 flips the debug config and
        // rewrites the version line. Any click then resets the count to 0, so a new sequence must
        // start from the header again.
        versionLayout.setOnClickListener(v -> {
            if (debugTapCount > 0)
            {
                if (debugTapCount == 2)
                {
                    calldoradoApplication.getConfigs().getDebugConfig()
                            .setDebugConfig(!calldoradoApplication
                                    .getConfigs().getDebugConfig().isDebugConfig());
                    updateVersionText();

                    SnackbarUtil.showSnackbar(this, versionLayout,
                            "" + calldoradoApplication.getConfigs().getDebugConfig().isDebugConfig());
                }
            }
            debugTapCount = 0;
        });

        // Confirming opens the system ads-privacy settings with request code 69, and
        // onActivityResult then re-reads the advertising ID to update the personalized-ads flag. A
        // failure to start that screen, for example when no activity handles the action, is caught
        // and logged.
        personalizationText.setOnClickListener(v -> {
            String strHeader = LocalizedStrings.getInstance(appContext).personalizedAdsHeader;
            String strPart1 = LocalizedStrings.getInstance(appContext).personalizedAdsBody;
            String strButtonSettings = LocalizedStrings.getInstance(getApplicationContext()).openSettingsButton;
            String strButtonCancel = LocalizedStrings.getInstance(getApplicationContext()).cancelButton.toUpperCase();

            CustomizationUtil.showMaterialDesignDialog(this,
                    strHeader,
                    strPart1,
                    strButtonSettings,
                    strButtonCancel,
                    new CustomizationUtil.MaterialDialogListener()
                    {
                        @Override
                        public void onButtonYes(Dialog dialog)
                        {
                            Logger.logDebug(logTag, "callback yes on personalized ads dialog " +
                                    " = disable");
                            dialog.dismiss();
                            Intent intent;
                            String gmsSettingsIntentName = "com.google.android.gms.settings.ADS_PRIVACY";

                            try
                            {
                                intent = new Intent(gmsSettingsIntentName);
                                startActivityForResult(intent, 69);
                            } catch (Exception e)
                            {
                                Logger.logError(logTag, "Failed to take user to Device/Settings/Google/Ads");
                            }
                        }

                        @Override
                        public void onButtonNo(Dialog dialog)
                        {
                            dialog.dismiss();
                        }
                    });
        });

        // The dialog is kept in cleanupDialog, so the asynchronous cleanup callbacks can later
        // switch it between the loading, result and failure states.
        deleteDataText.setOnClickListener(v -> {
            cleanupDialog = new ConfirmDialog(this, LocalizedStrings.getInstance(this).deleteDataTitle,
                    LocalizedStrings.getInstance(this).deleteDataBody,
                    LocalizedStrings.getInstance(this).cancelAction.toUpperCase(),
                    LocalizedStrings.getInstance(this).deleteButton.toUpperCase(),
                    CalldoradoApplication.getInstance(this)
                            .getColorCustomization().getDialogButtonTextColor(),
                    CalldoradoApplication.getInstance(this).getColorCustomization()
                            .getDialogButtonTextColor(), new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onNegativeClick(ConfirmDialog confirmDialog)
                {
                    if (confirmDialog.isShowing())
                    {
                        confirmDialog.dismiss();
                    }
                    Logger.logDebug(logTag, "callback no on delete info dialog " +
                            " = cancel");
                }

                @Override
                public void onPositiveClick(ConfirmDialog confirmDialog)
                {
                    Logger.logDebug(logTag, "callback yes on delete info dialog " +
                            " = delete");

                    // Without a network connection nothing is cleaned: a toast is shown, the
                    // dialog closes and the cleanup flags keep their values.
                    if (!StatsUtils.hasNetworkConnection(SettingsActivity.this))
                    {
                        Toast.makeText(SettingsActivity.this, "Failed to delete data. " +
                                "Please try again later", Toast.LENGTH_LONG).show();
                        confirmDialog.dismiss();
                        return;
                    }
                    Logger.logDebug(logTag, "onYes: Performing cleanup!");
                    // The order matters here. First show loading, then reset inAppTimeoutFired
                    // and inAppCleanupDone, then ask for the cleaner class, and only then start
                    // the 15 s timeout. That way the timeout can drive the flow if no cleaner
                    // ever arrives.
                    confirmDialog.setLoading(true);
                    inAppTimeoutFired = false;
                    inAppCleanupDone = false;
                    sendCleanerClassBroadcast();
                    scheduleInAppTimeout();
                }
            });
        });

        // Records the click stat and shows the terms in a web dialog sized to the full screen
        // width and to the screen height minus 50 px. For example, a 1080×1920 display gives a
        // 1080×1870 window. A NullPointerException while measuring is swallowed, which leaves the
        // dialog at its default size.
        privacyText.setOnClickListener((v) -> {
            StatsReceiver.broadCastSettingsClickEvents(appContext, "settings_click_readterms");
            Dialog myWebDialog = new WebViewDialog(appContext, "https://legal.example/end-user-license-agreement/");
            myWebDialog.show();

            try
            {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                int finalHeight = height - 50;

                if (myWebDialog.getWindow() != null)
                {
                    myWebDialog.getWindow().setLayout(width, finalHeight);
                }
            } catch (NullPointerException e)
            {
            }

        });

        licensesText.setOnClickListener(v -> {
            startActivity(new Intent(SettingsActivity.this, LicensesActivity.class));
        });

        // Confirming turns off the CCPA host-app flag, disables third-party libraries for CCPA,
        // deletes in-app data and confirms with a toast. This dialog is also stored in the shared
        // cleanupDialog field.
        ccpaText.setOnClickListener((v) -> {
            cleanupDialog = new ConfirmDialog(this, LocalizedStrings.getInstance(this).ccpaLabel,
                    LocalizedStrings.getInstance(this).ccpaBody,
                    LocalizedStrings.getInstance(this).cancelAction.toUpperCase(),
                    LocalizedStrings.getInstance(this).ccpaButton.toUpperCase(),
                    CalldoradoApplication.getInstance(this)
                            .getColorCustomization().getDialogButtonTextColor(),
                    CalldoradoApplication.getInstance(this).getColorCustomization()
                            .getDialogButtonTextColor(), new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onNegativeClick(ConfirmDialog confirmDialog)
                {
                    confirmDialog.dismiss();
                }

                @Override
                public void onPositiveClick(ConfirmDialog confirmDialog)
                {
                    configs.getPermissionsConfig().setCcpaHostAppConfig(false);

                    ThirdPartyLibraries.disableForCcpa(SettingsActivity.this);
                    ThirdPartyLibraries.deleteMyDataInApp(SettingsActivity.this);

                    Toast.makeText(SettingsActivity.this, LocalizedStrings.getInstance(SettingsActivity.this).ccpaConfirmation, Toast.LENGTH_LONG).show();
                    confirmDialog.dismiss();
                }
            });
        });

        // Uses the texts prepared by loadPermissionHints. Confirming first stores whether fine
        // location is held now, then opens the app-details settings through settingsLauncher. The
        // launcher's callback compares that stored value with the permission state on return to
        // pick a toast. Nothing is launched while the launcher is null.
        limitDataCcpaText.setOnClickListener((v) -> {
            new ConfirmDialog(this, permissionDialogTitle,
                    permissionDialogBody,
                    LocalizedStrings.getInstance(this).cancelAction.toUpperCase(),
                    permissionDialogButton,
                    CalldoradoApplication.getInstance(this)
                            .getColorCustomization().getDialogButtonTextColor(),
                    CalldoradoApplication.getInstance(this).getColorCustomization()
                            .getDialogButtonTextColor(), new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onNegativeClick(ConfirmDialog confirmDialog)
                {
                    confirmDialog.dismiss();
                }

                @Override
                public void onPositiveClick(ConfirmDialog confirmDialog)
                {
                    // Stored as the "before" state that the settingsLauncher callback hands to
                    // showLocationToast.
                    boolean accessFineLocation =
                            PermissionHelper.hasPermission(SettingsActivity.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION);
                    configs.getClientConfig().setFineLocationPermissionPrompted(accessFineLocation);

                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);

                    if (settingsLauncher != null)
                    {
                        settingsLauncher.launch(intent);
                    }
                    confirmDialog.dismiss();
                }
            });
        });

        // The body joins three localized parts with a blank line between each pair. Sending passes
        // the last ad result and the initial guid to the e-mail builder.
        reportText.setOnClickListener(v -> {
            String strHeader = LocalizedStrings.getInstance(appContext).reportLabel;
            String strPart1 = LocalizedStrings.getInstance(appContext).reportBodyStart;
            String strPart2 = LocalizedStrings.getInstance(appContext).reportBodyMiddle;
            String strPart3 = LocalizedStrings.getInstance(appContext).reportBodyEnd;
            String strButtonOk = LocalizedStrings.getInstance(appContext).sendReportButton;
            String strButtonCancel = LocalizedStrings.getInstance(appContext).cancelButton;

            CustomizationUtil.showMaterialDesignDialog(this,
                    strHeader,
                    strPart1 + "\n\n" + strPart2 + "\n\n" + strPart3,
                    strButtonOk,
                    strButtonCancel,
                    new CustomizationUtil.MaterialDialogListener()
                    {
                        @Override
                        public void onButtonYes(Dialog dialog)
                        {
                            AppUtils.sendEmail(SettingsActivity.this, adResultSet,
                                    configs.getClientConfig().getGuidInit());
                            dialog.dismiss();
                        }

                        @Override
                        public void onButtonNo(Dialog dialog)
                        {
                            dialog.dismiss();
                        }
                    });
        });

        // These locals shadow the fields of the same names inside this method and its lambdas. The
        // guid copied on long-press is read once, here.
        CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(this);
        Configs configs = calldoradoApplication.getConfigs();

        final String clientId = configs.getClientConfig().getGuid();

        clientIdText.setOnLongClickListener(v -> {
                    ClipboardManager clipboard = (ClipboardManager)
                            appContext.getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = android.content.ClipData.newPlainText("ClientID", clientId);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(appContext, "Client ID is copied to clipboard", Toast.LENGTH_SHORT).show();
                    return true;
                }
        );

        // The manager holds a single global callback: each onCreate replaces it and onDestroy
        // clears it, so the manager does not keep this activity. onLoadingFinished rewrites the
        // client ID label with the current guid, and the other callbacks do nothing.
        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(
                new CalldoradoEventsManager.CalldoradoEventCallback()
                {
                    @Override
                    public void onLoadingStarted()
                    {

                    }

                    @Override
                    public void onLoadingFinished()
                    {
                        if (SettingsActivity.this != null && clientIdText != null)
                        {
                            String clientId = configs.getClientConfig().getGuid();
                            clientIdText.setText("Client ID " + clientId);
                        }
                    }

                    @Override
                    public void onLoadingError(String message)
                    {

                    }
                }
        );

        // Tapping a hint runs the same flag action as a blocked switch. The realtime hint uses the
        // missed-calls flag, as the realtime switch does.
        realtimePermissionText.setOnClickListener(v -> {
            handleActionForFlag(new SettingType("MissedCalls"),
                    settingsStore.getMissedCallsFlag());
        });

        missedCallsPermissionText.setOnClickListener(v -> {
            handleActionForFlag(new SettingType("MissedCalls"),
                    settingsStore.getMissedCallsFlag());
        });

        completedCallsPermissionText.setOnClickListener(v -> {
            handleActionForFlag(new SettingType("CompletedCalls"),
                    settingsStore.getCompletedCallsFlag());
        });

        noAnswerPermissionText.setOnClickListener(v -> {
            handleActionForFlag(new SettingType("DismissedCalls"),
                    settingsStore.getDismissedCallsFlag());
        });

        unknownCallerPermissionText.setOnClickListener(v -> {
            handleActionForFlag(new SettingType("UnknownCalls"),
                    settingsStore.getUnknownCallsFlag());
        });

        showCallerIdPermissionText.setOnClickListener(v -> {
            handleActionForFlag(new SettingType("Contacts"),
                    settingsStore.getContactsFlag());
        });

        locationPermissionText.setOnClickListener(v -> {
            handleActionForFlag(new SettingType("YourLocation"),
                    settingsStore.getYourLocationFlag());
        });

        // Row taps go through the switch: setPressed(true) lets the listener's isPressed check
        // pass, and toggle() flips the state, so the listener runs with the new value.
        settingsBinding.darkMode.getLayout().setOnClickListener(v -> {
            darkModeSwitch.setPressed(true);
            darkModeSwitch.toggle();
        });

        settingsBinding.missedCalls.getLayout().setOnClickListener(v -> {
            missedCallsSwitch.setPressed(true);
            missedCallsSwitch.toggle();
        });

        settingsBinding.completedCalls.getLayout().setOnClickListener(v -> {
            completedCallsSwitch.setPressed(true);
            completedCallsSwitch.toggle();
        });

        settingsBinding.noAnswer.getLayout().setOnClickListener(v -> {
            noAnswerSwitch.setPressed(true);
            noAnswerSwitch.toggle();
        });

        settingsBinding.unknowCaller.getLayout().setOnClickListener(v -> {
            unknownCallerSwitch.setPressed(true);
            unknownCallerSwitch.toggle();
        });

        settingsBinding.showCallerId.getLayout().setOnClickListener(v -> {
            showCallerIdSwitch.setPressed(true);
            showCallerIdSwitch.toggle();
        });

        settingsBinding.location.getLayout().setOnClickListener(v -> {
            locationSwitch.setPressed(true);
            locationSwitch.toggle();
        });

        settingsBinding.notification.getLayout().setOnClickListener(v -> {
            notificationSwitch.setPressed(true);
            notificationSwitch.toggle();
        });

    }


    /**
     * Shows a toast only when the fine-location state changed while the user was away. Not held
     * before and held now gives the granted message; held before and not held now gives the denied
     * message. An unchanged state leaves the message empty, and no toast is shown.
     */
    private void showLocationToast(boolean hadFineLocationBefore)
    {
        // Check if location permission was granted
        boolean hasPermission = PermissionHelper.hasPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        String locationMsg = "";

        if (!hadFineLocationBefore && hasPermission)
        {
            locationMsg = LocalizedStrings.getInstance(this).locationGrantedMessage;
        } else if (hadFineLocationBefore && !hasPermission)
        {
            locationMsg = LocalizedStrings.getInstance(this).locationDeniedMessage;
        }

        if (!locationMsg.isEmpty())
        {
            Toast.makeText(this, locationMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds versionLabel + " " + version name, using the full version name in debug mode.
     * "(staging)" is appended without a space. For example, label "Version" and name "5.1" on
     * staging give "Version 5.1(staging)". versionName gets the bare version name.
     */
    private void updateVersionText()
    {
        String info = "";
        if (calldoradoApplication.getConfigs().getCommunicationConfig().isStaging())
        {
            info = "(staging)";
        }
        versionName = "";
        String text = "";
        if (calldoradoApplication.getConfigs().getDebugConfig().isDebugConfig())
        {
            text = LocalizedStrings.getInstance(this).versionLabel + " " +
                    calldoradoApplication.getVersionName();
            versionName = calldoradoApplication.getVersionName();
        } else
        {
            text = LocalizedStrings.getInstance(this).versionLabel + " " +
                    calldoradoApplication.getVersionName();
            versionName = calldoradoApplication.getVersionName();
        }
        text += info;
        versionTitleText.setText(text);
    }

    /**
     * Records the version name in which the user changed settings by hand. Skipped while
     * versionName is empty, which it is until updateVersionText has run.
     */
    private void saveManualChangeVersion()
    {

        if (configs != null
                && configs.getClientConfig() != null)
        {
            if (!versionName.isEmpty())
            {
                configs.getClientConfig()
                        .setSettingsManuallyChangedInVersion(versionName);
            }
        }
    }

    /**
     * Acts on the flag value only: 0 shows the EULA dialog and, on acceptance, enables everything;
     * 1 requests the permission the setting needs; any other value only logs. For value 1 the four
     * call types need READ_PHONE_STATE, contacts needs WRITE_CONTACTS (requestSinglePermission
     * adds READ_CONTACTS) and location needs ACCESS_COARSE_LOCATION.
     */
    private void handleActionForFlag(@NonNull SettingType type, SettingFlag settingFlag)
    {
        Logger.logDebug(logTag, "handleActionForFlag: " +
                SettingFlag.getFlagName(this, settingFlag));

        switch (settingFlag.getFlagValue())
        {
            case 0:
                DialogHandler.showEulaDialog(this, () -> {
                    // On acceptance, the store is flushed and all call types are enabled before
                    // the SDK and both conditions are accepted. The initial permissions are then
                    // requested and the sections expanded. enableRealtimeCallerId afterwards turns
                    // every switch on and re-applies flags through updateSwitchStates.
                    realtimeSwitch.setChecked(true);

                    settingsStore.flushSettings();
                    settingsStore.enableAllCalls();

                    PermissionsUtil.acceptCalldorado(this, true,
                            false);
                    PermissionsUtil.acceptConditions(this, "eula,privacy");

                    Map conditions = new HashMap<>();
                    conditions.put(Calldorado.Condition.EULA, Boolean.TRUE);
                    conditions.put(Calldorado.Condition.PRIVACY_POLICY, Boolean.TRUE);
                    Calldorado.acceptConditions(this, conditions);
                    requestInitialPermissions();
                    showCallerIdSections();
                    enableRealtimeCallerId();
                    saveOptInPrefs(true, true);
                });
                break;
            case 1:
                if ("MissedCalls".equals(type.getType())
                        || "CompletedCalls".equals(type.getType())
                        || "DismissedCalls".equals(type.getType())
                        || "UnknownCalls".equals(type.getType()))
                {
                    requestSinglePermission(Manifest.permission.READ_PHONE_STATE);
                } else if ("Contacts".equals(type.getType()))
                {
                    requestSinglePermission(Manifest.permission.WRITE_CONTACTS);
                } else if ("YourLocation".equals(type.getType()))
                {
                    requestSinglePermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                } else
                {
                    Logger.logDebug(logTag, "handleActionForFlag: N/A");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two separate edits, each written synchronously with commit(), so both values are on disk
     * when the method returns.
     */
    private void saveOptInPrefs(boolean eulaAccepted, boolean ppAccepted)
    {
        SharedPreferences sp = getSharedPreferences("optin_prefs",
                Context.MODE_PRIVATE);
        sp.edit().putBoolean("optin_eula_accepted", eulaAccepted).commit();
        sp.edit().putBoolean("optin_pp_accepted", ppAccepted).commit();
    }

    /**
     * The row's visibility depends on the server control value and the local activation flag. With
     * a nonzero value and the active-but-not-visible option off, 2 shows the row and 1 shows it
     * only when blocking is activated. Every other case leaves it hidden, as hideOptionalViews set
     * it; for example, value 1 with blocking not activated stays hidden. Below API 29 a click
     * opens blocking directly; from API 29 the call screening role must be held first.
     */
    private void setupBlockingLayout()
    {
        CalldoradoApplication application = CalldoradoApplication.getInstance(getApplicationContext());

        int cdoBlockingStatus = CalldoradoApplication.getInstance(
                this)
                .getConfigs().getFeaturesConfig().getServerBlockControl();

        boolean isBlockActivated = application.getConfigs().getFeaturesConfig()
                .isBlockingActivated();
        Logger.logDebug(logTag, "isBlockingActivated = " +
                isBlockActivated);

        if (cdoBlockingStatus != 0 && !ClientConfig.isActiveButNotVisibleBlockingEnabled
                (this))
        {
            if (cdoBlockingStatus == 2 ||
                    (cdoBlockingStatus == 1 &&
                            isBlockActivated))
            {
                blockingLayout.setVisibility(View.VISIBLE);
            }
        } else
        {
            if (isBlockActivated)
            {
                blockingLayout.setVisibility(View.GONE);
                Logger.logError(logTag, "Blocking deactivated by CDO server");
            }
        }

        blockingLayout.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
                openBlockActivity();
            } else
            {
                RoleManager roleManager =
                        appContext
                                .getSystemService(RoleManager.class);

                // When the role is not available on the device, the click does nothing. When it is
                // available but not held, the role request returns with code 1988, and
                // onActivityResult opens blocking only on RESULT_OK.
                if (roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING))
                {
                    if (roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING))
                    {
                        openBlockActivity();
                    } else
                    {
                        startActivityForResult(roleManager
                                .createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING), 1988);
                    }
                }
            }
        });
    }

    /**
     * Prefers the host app's own blocking screen, named by a full class name in the features
     * config and loaded with Class.forName. Any failure falls back to the built-in BlockActivity
     * in a new task kept out of recents. The "local_ui" stat is sent before the lookup, so a
     * failed lookup sends both stats.
     */
    private void openBlockActivity()
    {
        String hostAppActivity =
                calldoradoApplication
                        .getConfigs().getFeaturesConfig().getHostAppBlockActivity()
                ;

        Logger.logDebug(logTag, "Settings block item pressed    hostAppActivity = " +
                hostAppActivity);

        if (hostAppActivity != null)
        {
            try
            {
                StatsReceiver.broadcastStats(this, "call_blocking_settings_local_ui", null);
                Class<?> activity = Class.forName(hostAppActivity);
                Intent intent = new Intent(this, activity);
                intent.putExtra("fromCalldorado", true);
                startActivity(intent);
            } catch (Exception e)
            {
                StatsReceiver.broadcastStats(this, "call_blocking_settings_cdo_ui", null);
                Logger.logError(logTag, "Failed to start designated block Activity: " +
                        hostAppActivity +
                        " Make sure to give a full path like " +
                        "com.appname.ActivityName");
                Intent blocklistIntent = new Intent(this,
                        BlockActivity.class);
                blocklistIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(blocklistIntent);
            }
        } else
        {
            StatsReceiver.broadcastStats(this, "call_blocking_settings_cdo_ui", null);
            Logger.logDebug(logTag, "Blocking activated and CDO set to manage blocking");
            Intent blocklistIntent = new Intent(this,
                    BlockActivity.class);
            blocklistIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(blocklistIntent);
        }
    }

    /**
     * Expands the screen and turns on all seven stored settings and their switches. It then
     * refreshes permissions and re-applies flags through updateSwitchStates, which unchecks any
     * switch whose setting is still blocked. The stat list ends up holding the realtime "on" event
     * instead of the opt-out and "off" events.
     */
    private void enableRealtimeCallerId()
    {
        statEvents.remove("settings_opt_out");
        statEvents.remove("settings_click_realtimecaller_off");
        statEvents.add("settings_click_realtimecaller_on");

        realtimeLayout.setVisibility(View.GONE);
        extraHeaderText.setVisibility(View.VISIBLE);
        otherHeaderText.setVisibility(View.VISIBLE);

        callerIdHeaderText.setVisibility(View.VISIBLE);

        realtimeLayout.setBackground(getResources().getDrawable(R.drawable.cdo_custom_ripple));
        realtimeTitleText.setText(LocalizedStrings.getInstance(this).realtimeCallerIdTitle);
        realtimeSummaryText.setText(LocalizedStrings.getInstance(this).realtimeCallerIdSummary);

        missedCallsLayout.setVisibility(View.VISIBLE);
        completedCallsLayout.setVisibility(View.VISIBLE);
        noAnswerLayout.setVisibility(View.VISIBLE);
        missedCallsLayout.setVisibility(View.VISIBLE);
        showCallerIdLayout.setVisibility(View.VISIBLE);
        locationLayout.setVisibility(View.VISIBLE);
        notificationLayout.setVisibility(View.VISIBLE);
        unknownCallerLayout.setVisibility(View.VISIBLE);

        settingsStore.setMissedCallsEnabled(true);
        settingsStore.setUnknownCallsEnabled(true);
        settingsStore.setDismissedCallsEnabled(true);
        settingsStore.setCompletedCallsEnabled(true);
        settingsStore.setContactsEnabled(true);
        settingsStore.setYourLocationEnabled(true);
        settingsStore.setShowReminderEnabled(true);

        missedCallsSwitch.setChecked(true);
        unknownCallerSwitch.setChecked(true);
        noAnswerSwitch.setChecked(true);
        completedCallsSwitch.setChecked(true);
        showCallerIdSwitch.setChecked(true);
        locationSwitch.setChecked(true);
        notificationSwitch.setChecked(true);
        personalizationText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        deleteDataText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        privacyText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        licensesText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        ccpaText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        limitDataCcpaText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        reportText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());

        settingsStore.refreshPermissions();
        updateSwitchStates();
    }

    /**
     * Collapses the screen by hiding the headers and rows. It does not change the realtime row's
     * own visibility, so callers that need that row shown set it first. Stored settings and
     * switches are cleared only when the missed-calls flag value is not 4; with value 4 they keep
     * their values while their rows are hidden.
     */
    private void disableRealtimeCallerId()
    {
        statEvents.add("settings_opt_out");
        statEvents.remove("settings_click_realtimecaller_on");
        statEvents.add("settings_click_realtimecaller_off");

        extraHeaderText.setVisibility(View.GONE);
        otherHeaderText.setVisibility(View.GONE);

        callerIdHeaderText.setVisibility(View.GONE);

        realtimeLayout.setBackground(getResources().getDrawable(R.drawable.cdo_custom_preference_color));
        realtimeTitleText.setText(LocalizedStrings.getInstance(this).realtimeCallerIdOffTitle);
        realtimeSummaryText.setText(LocalizedStrings.getInstance(this).realtimeCallerIdOffSummary);

        missedCallsLayout.setVisibility(View.GONE);
        completedCallsLayout.setVisibility(View.GONE);
        noAnswerLayout.setVisibility(View.GONE);
        missedCallsLayout.setVisibility(View.GONE);
        unknownCallerLayout.setVisibility(View.GONE);
        showCallerIdLayout.setVisibility(View.GONE);
        locationLayout.setVisibility(View.GONE);
        notificationLayout.setVisibility(View.GONE);

        // Value 4 is the flag value that initConfigs combines with the client's opted-out state to
        // form isOptOutFlagged.
        if (settingsStore.getMissedCallsFlag().getFlagValue() != 4)
        {
            settingsStore.setMissedCallsEnabled(false);
            settingsStore.setCompletedCallsEnabled(false);
            settingsStore.setDismissedCallsEnabled(false);
            settingsStore.setUnknownCallsEnabled(false);
            settingsStore.setContactsEnabled(false);
            settingsStore.setYourLocationEnabled(false);
            settingsStore.setShowReminderEnabled(false);

            missedCallsSwitch.setChecked(false);
            unknownCallerSwitch.setChecked(false);
            noAnswerSwitch.setChecked(false);
            completedCallsSwitch.setChecked(false);
            showCallerIdSwitch.setChecked(false);
            locationSwitch.setChecked(false);
            notificationSwitch.setChecked(false);
        }
        personalizationText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        deleteDataText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        privacyText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        licensesText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        ccpaText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        limitDataCcpaText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        reportText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
    }

    /**
     * Two confirmation steps before a setting stays off; the listener has already stored false.
     * Keeping the setting in either step checks the switch again and stores true for the index (1
     * missed, 2 completed, 3 no answer, 4 unknown, 5 contacts, 6 location). Disabling in the first
     * step opens the second. Disabling in the second stores false, records the manual-change
     * version for indexes 1 to 4 only, and collapses the screen once all four call types are off.
     */
    private void showRevertDialog(String settingName, boolean firstStep, SwitchCompat toggle, int index)
    {

        if (firstStep)
        {
            CustomizationUtil.showNewSettingsDesignDialog(
                    SettingsActivity.this,
                    settingName,
                    LocalizedStrings.getInstance(this).disableSettingBody,
                    LocalizedStrings.getInstance(this).keepEnabledButton,
                    LocalizedStrings.getInstance(this).disableButton,
                    new CustomizationUtil.MaterialDialogListener()
                    {
                        @Override
                        public void onButtonYes(Dialog dialog)
                        {
                            dialog.dismiss();
                            toggle.setChecked(true);
                            switch (index)
                            {
                                case 1:
                                    settingsStore.setMissedCallsEnabled(true);
                                    break;
                                case 2:
                                    settingsStore.setCompletedCallsEnabled(true);
                                    break;
                                case 3:
                                    settingsStore.setDismissedCallsEnabled(true);
                                    break;
                                case 4:
                                    settingsStore.setUnknownCallsEnabled(true);
                                    break;
                                case 5:
                                    settingsStore.setContactsEnabled(true);
                                    break;
                                case 6:
                                    settingsStore.setYourLocationEnabled(true);
                                    break;
                            }
                        }

                        @Override
                        public void onButtonNo(Dialog dialog)
                        {
                            dialog.dismiss();
                            showRevertDialog(settingName, false, toggle, index);
                        }
                    });
        } else
        {
            CustomizationUtil.showNewSettingsDesignDialog(
                    SettingsActivity.this,
                    LocalizedStrings.getInstance(this).disableConfirmTitle,
                    LocalizedStrings.getInstance(this).disableConfirmBody,
                    LocalizedStrings.getInstance(this).keepEnabledButton,
                    LocalizedStrings.getInstance(this).disableButton,
                    new CustomizationUtil.MaterialDialogListener()
                    {
                        @Override
                        public void onButtonYes(Dialog dialog)
                        {
                            Logger.logDebug(logTag, "callback yes on disable CDO" +
                                    " = diable");
                            dialog.dismiss();
                            toggle.setChecked(true);

                            switch (index)
                            {
                                case 1:
                                    settingsStore.setMissedCallsEnabled(true);
                                    break;
                                case 2:
                                    settingsStore.setCompletedCallsEnabled(true);
                                    break;
                                case 3:
                                    settingsStore.setDismissedCallsEnabled(true);
                                    break;
                                case 4:
                                    settingsStore.setUnknownCallsEnabled(true);
                                    break;
                                case 5:
                                    settingsStore.setContactsEnabled(true);
                                    break;
                                case 6:
                                    settingsStore.setYourLocationEnabled(true);
                                    break;
                            }
                        }

                        @Override
                        public void onButtonNo(Dialog dialog)
                        {
                            dialog.dismiss();
                            switch (index)
                            {
                                case 1:
                                    saveManualChangeVersion();
                                    settingsStore.setMissedCallsEnabled(false);
                                    break;
                                case 2:
                                    saveManualChangeVersion();
                                    settingsStore.setCompletedCallsEnabled(false);
                                    break;
                                case 3:
                                    saveManualChangeVersion();
                                    settingsStore.setDismissedCallsEnabled(false);
                                    break;
                                case 4:
                                    saveManualChangeVersion();
                                    settingsStore.setUnknownCallsEnabled(false);
                                    break;
                                case 5:
                                    settingsStore.setContactsEnabled(false);
                                    break;
                                case 6:
                                    settingsStore.setYourLocationEnabled(false);
                                    break;
                            }
                            // With every call type off, the realtime row is shown unchecked and
                            // the whole section is disabled, as if the user had switched realtime
                            // off.
                            if (!settingsStore.isMissedCallsEnabled() &&
                                    !settingsStore.isCompletedCallsEnabled() &&
                                    !settingsStore.isDismissedCallsEnabled() &&
                                    !settingsStore.isUnknownCallsEnabled())
                            {
                                realtimeLayout.setVisibility(View.VISIBLE);
                                realtimeSwitch.setChecked(false);
                                disableRealtimeCallerId();
                            }
                        }
                    });
        }
    }


    /**
     * Returns at once when interstitials may not be shown; otherwise it marks hasEnterInterstitial
     * for either zone. Nothing loads unless the zone id is in the ad zone list. The enter zone
     * shows the loading overlay and starts the timeout handler while it loads. Once the exit
     * zone's load reports open, it attaches a callback that destroys the loader and removes it
     * from the list when the interstitial fails or closes.
     */
    private void loadZoneInterstitial(String zone)
    {
        if (!InterstitialController.canShowInterstitial(this, false))
        {
            return;
        }

        hasEnterInterstitial = true;

        AdZoneList all = CalldoradoApplication.getInstance(this).getAdContainer().getAdZoneList();
        InterstitialController interstitials = InterstitialController.getInstance(this);
        interstitials.setContext(this);

        if (all != null && all.containsId(zone))
        {

            Logger.logDebug(logTag, "Zonelist size is: " + all.size() + " long");
            Logger.logDebug(logTag, "Loading zone = " + zone);

            if ("settings_enter_interstitial".equals(zone))
            {
                Logger.logDebug(logTag, "il has result for zone zone");

                // Shown before the load starts, so the user sees progress instead of the settings
                // while it runs.
                interstitialLoadLayout.setVisibility(View.VISIBLE);
                interstitials.loadInterstitial(zone, new EnterInterstitialCallback(
                                this,
                                interstitials,
                                zone
                        )
                );
                startInterstitialTimeoutHandler();

            } else if ("settings_exit_interstitial".equals(zone))
            {
                interstitials.loadInterstitial(zone, new StateListener()
                {
                    @Override
                    public void onOpen()
                    {
                        Logger.logInfo(logTag, "Exit interstitial ready");

                        NamedItemList list = interstitials.getInterstitials();

                        if (list != null && list.findByName(zone) != null)
                        {
                            Logger.logDebug(logTag, "Getting loader from list");
                            InterstitialSerialLoader loader = list.findByName(zone);
                            if (loader != null)
                            {
                                Logger.logDebug(logTag, "List not null, " +
                                        "setting interface");

                                loader.setInterstitialInterface(new ResultCallback()
                                {
                                    @Override
                                    public void onSuccess()
                                    {

                                    }

                                    @Override
                                    public void onFailure()
                                    {
                                        Logger.logDebug(logTag, "Interstitial " +
                                                "closed");
                                        loader.destroyCurrent();
                                        list.remove(loader);
                                    }

                                    @Override
                                    public void onError(int x)
                                    {

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onClose()
                    {
                        Logger.logInfo(logTag, "Exit interstitial failed");
                    }
                });
            }

            Logger.logDebug(logTag, "Loading " + zone);

        } else
        {
            Logger.logError(logTag, "All zones are null or no " +
                    "interstitial zones detected");
        }
    }

    /**
     * Builds a full-screen white overlay with a 100 dp progress bar, 10 dp of padding below it and
     * a 28 dp grey loading label. The overlay is clickable and focusable, so taps and focus do not
     * reach the rows underneath while it is shown.
     */
    private void addInterstitialLoadLayout(ConstraintLayout baseLayout)
    {

        interstitialLoadLayout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        interstitialLoadLayout.setLayoutParams(params);
        interstitialLoadLayout.setClickable(true);
        interstitialLoadLayout.setFocusable(true);
        interstitialLoadLayout.setOrientation(LinearLayout.VERTICAL);
        interstitialLoadLayout.setGravity(Gravity.CENTER);
        interstitialLoadLayout.setVisibility(View.GONE);
        interstitialLoadLayout.setBackgroundColor(0xffffffff);

        ProgressBar progressBar = new ProgressBar(this);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                CustomizationUtil.dpToPx(this, 100),
                CustomizationUtil.dpToPx(this, 100)
        );
        progressBar.setLayoutParams(progressParams);
        progressBar.setPadding(0, 0, 0, CustomizationUtil.dpToPx(this, 10));

        TextView txtLoad = new TextView(this);
        txtLoad.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        txtLoad.setSingleLine(true);
        txtLoad.setText(LocalizedStrings.getInstance(this).loadingText);
        txtLoad.setTextColor(Color.parseColor("#919191"));
        txtLoad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);

        interstitialLoadLayout.addView(progressBar);
        interstitialLoadLayout.addView(txtLoad);

        baseLayout.addView(interstitialLoadLayout);
    }

    /**
     * Called for each settings-update broadcast. It re-applies the consent state first, then
     * decides on re-opt-in from the settings that result.
     */
    private void onSettingsUpdated()
    {
        checkConsentAndSetup();
        showReoptinIfNeeded();
    }

    /**
     * This will check the actual status of the toggle buttons and based on that decide
     * whether to show reopt-in
     */
    private void showReoptinIfNeeded()
    {
        Logger.logDebug(logTag, "Setting parameters: " + settingsStore.toString());
        // If any call type is on, the user is still opted in: the pending opt-out stat is dropped
        // and the settings-note dialog is armed for a later opt-out.
        if (settingsStore.isMissedCallsEnabled()
                || settingsStore.isCompletedCallsEnabled()
                || settingsStore.isDismissedCallsEnabled()
                || settingsStore.isUnknownCallsEnabled())
        {

            statEvents.remove("settings_opt_out");

            CalldoradoApplication.getInstance(appContext).getConfigs().getHostAppConfig().setShowSettingsNoteDialog(true);
            Logger.logDebug(logTag, "Enable caller ID checkboxes");
        } else
        {
            // The dialog shows at most once per arming, since showing it disarms the flag. It
            // cannot be cancelled, and its OK button or the back key records the re-opt-in
            // activation. The SDK is disabled whenever all four call types are off, whether or not
            // the dialog appears.
            if (CalldoradoApplication.getInstance(appContext).getConfigs().getHostAppConfig().isShowSettingsNoteDialog()
                    && PermissionsUtil.isCalldoradoAccepted(appContext))
            {
                CalldoradoApplication.getInstance(appContext).getConfigs().getHostAppConfig().setShowSettingsNoteDialog(false);
                Dialog dialog = CustomizationUtil.getMaterialDesignDialog(this,
                        LocalizedStrings.getInstance(appContext).noticeTitle,
                        LocalizedStrings.getInstance(appContext).reoptinBody,
                        LocalizedStrings.getInstance(appContext).reoptinButton,
                        null,
                        new CustomizationUtil.MaterialDialogListener()
                        {
                            @Override
                            public void onButtonYes(Dialog dialog)
                            {
                                if (dialog != null)
                                {
                                    dialog.dismiss();
                                    saveReoptinActivation();
                                }
                            }

                            @Override
                            public void onButtonNo(Dialog dialog)
                            {
                            }
                        });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
                    {
                        Logger.logDebug(logTag, "back from reoptin/reactivate dialog");
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            saveReoptinActivation();
                        }
                        // Returning true consumes every key, not only back, while the dialog is
                        // shown.
                        return true;
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            }

            CalldoradoApplication.getInstance(appContext).disableSdk(appContext);
        }

        // The personalization entry is hidden when personalized ads are off; this method does not
        // show it again.
        if (!CalldoradoApplication.getInstance(appContext).getConfigs().getAdConfig().isPersonalizedAds())
        {
            Logger.logDebug(logTag, "deactivated");
            personalizationText.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the opt-out stat and sets the reopt-in dialog activation date
     */
    private void saveReoptinActivation()
    {
        // When the "settings" trigger is active, the activation date is set from the re-opt-in
        // conditions; otherwise null is passed in their place.
        statEvents.add("settings_opt_out");
        if (PermissionsUtil.isTriggerActivated(configs.getPermissionsConfig().getReOptinDialogConditions(), "settings"))
        {
            PermissionsUtil.setDialogActivationDate(appContext, configs.getPermissionsConfig().getReOptinDialogConditions());
        } else
        {
            PermissionsUtil.setDialogActivationDate(appContext, null);
        }
    }

    /**
     * Saves the pending changes onStop()
     */
    private void saveSettingsChanges()
    {
        Logger.logInfo(logTag, settingsStore.toString());
        // save() runs on every stop, even without changes; the block below runs only when a
        // setting changed since the last save.
        settingsStore.save();

        if (hasPendingChanges)
        {
            hasPendingChanges = false;
            // Built from the current store. The contacts value appears three times, once beside
            // each of the first three call types, and the old Setting below repeats that layout
            // with wasShowCallerIdOn, so both sides of the comparison line up.
            Setting setting = new Setting(
                    settingsStore.isDismissedCallsEnabled()
                    , settingsStore.isContactsEnabled()
                    , settingsStore.isMissedCallsEnabled()
                    , settingsStore.isContactsEnabled()
                    , settingsStore.isCompletedCallsEnabled()
                    , settingsStore.isContactsEnabled()
                    , settingsStore.isUnknownCallsEnabled()
                    , settingsStore.isYourLocationEnabled()
                    , settingsStore.isTutorialsEnabled()
                    , settingsStore.isShowReminderEnabled()
            );

            CalldoradoApplication calldoradoApplication
                    = CalldoradoApplication.getInstance(this);
            Configs configs = calldoradoApplication.getConfigs();
            configs.getHostAppConfig().saveSettings(setting, new SettingFlag(-1));

            // Reports only the settings that differ from those in force when the screen opened
            // (the baselines bindViews captured) to receivers of the settings broadcast.
            broadcastSettingsChanges(new Setting(wasNoAnswerOn, wasShowCallerIdOn, wasMissedCallsOn,
                    wasShowCallerIdOn, wasCompletedCallsOn, wasShowCallerIdOn, wasUnknownCallerOn,
                    wasLocationOn, setting.isTutorialsEnabled(), wasTutorialsOn), setting);
            // The counter grows by one for each save that has changes; for example, 7 becomes 8.
            configs.getCommunicationConfig().setCstid(configs.getCommunicationConfig().getCstid() + 1);

            // Re-opt-in notifications and the dialog date are cleared only when the SDK is
            // accepted and at least one setting is still on.
            if (PermissionsUtil.isCalldoradoAccepted(this) && !setting.isAllDisabled())
            {
                NotificationUtil.removeAllExistingReoptinNotifications(this);
                NotificationUtil.cancelAllScheduledReoptinNotifications(this);
                PermissionsUtil.setDialogActivationDate(this, null);
            }
            new ConfigSender().sendConfigRequest(this, "settings");
            // With no call type on, an external event reports that the user changed the settings
            // to disabled.
            if (!settingsStore.hasAnyCallSetting())
            {
                Logger.logDebug(logTag, "sending sets firebase event");
                IntentUtil.sendFirebaseEventIfPossible(this,
                        "settings_cdo_disabled", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "user_changed_settings_to_disabled");
            }
        }

        // Runs even without pending changes, so a difference from the opening state is added to
        // the list again at every stop where it still holds. Stats are sent only when something
        // was collected, and the list is emptied afterwards so the same events are not sent twice.
        collectSettingsChangeEvents();

        // Log stats
        if (!statEvents.isEmpty())
        {

            StatsReceiver.broadCastSettingsClickEvents(this, statEvents);
            statEvents.clear();

        }
    }

    /**
     * Adds one on or off event for each setting whose stored value differs from its opening
     * baseline. Example: missed calls on at opening and off now adds
     * "settings_click_missedcall_off". Dark mode adds an event only when it ends up enabled.
     */
    private void collectSettingsChangeEvents()
    {
        if (wasMissedCallsOn != settingsStore.isMissedCallsEnabled())
        {
            if (settingsStore.isMissedCallsEnabled())
            {
                statEvents.add("settings_click_missedcall_on");
            } else
            {
                statEvents.add("settings_click_missedcall_off");
            }
        }

        if (wasCompletedCallsOn != settingsStore.isCompletedCallsEnabled())
        {
            if (settingsStore.isCompletedCallsEnabled())
            {
                statEvents.add("settings_click_completedcall_on");
            } else
            {
                statEvents.add("settings_click_completedcall_off");
            }
        }

        if (wasNoAnswerOn != settingsStore.isDismissedCallsEnabled())
        {
            if (settingsStore.isDismissedCallsEnabled())
            {
                statEvents.add("settings_click_noanswer_on");
            } else
            {
                statEvents.add("settings_click_noanswer_off");
            }
        }

        if (wasUnknownCallerOn != settingsStore.isUnknownCallsEnabled())
        {
            if (settingsStore.isUnknownCallsEnabled())
            {
                statEvents.add("settings_click_unknowncaller_on");
            } else
            {
                statEvents.add("settings_click_unknowncaller_off");
            }
        }

        if (wasShowCallerIdOn != settingsStore.isContactsEnabled())
        {
            if (settingsStore.isContactsEnabled())
            {
                statEvents.add("settings_click_showforcontacts_on");
            } else
            {
                statEvents.add("settings_click_showforcontacts_off");
            }
        }

        if (wasLocationOn != settingsStore.isYourLocationEnabled())
        {
            if (settingsStore.isYourLocationEnabled())
            {
                statEvents.add("settings_click_uselocation_on");
            } else
            {
                statEvents.add("settings_click_uselocation_off");
            }
        }

        if (wasTutorialsOn != settingsStore.isShowReminderEnabled())
        {
            if (settingsStore.isShowReminderEnabled())
            {
                statEvents.add("settings_click_showtutorials_on");
            } else
            {
                statEvents.add("settings_click_showtutorials_off");
            }
        }

        if (wasDarkModeOn != settingsStore.isDarkModeEnabled())
        {
            if (settingsStore.isDarkModeEnabled())
            {
                statEvents.add("dark_mode_enabled");
            }
        }
    }

    /**
     * Unregistering first stops a second call from registering the receiver twice;
     * LocalBroadcastManager ignores an unregister for a receiver that is not registered.
     */
    @SuppressLint("NewApi")
    private void registerSettingsReceiver()
    {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(settingsUpdateReceiver);
        IntentFilter intentFilter = new IntentFilter("UPDATE_SETTINGS_ACTION");
        intentFilter.addAction("UPDATE_SETTINGS_ACTION");
        LocalBroadcastManager.getInstance(appContext)
                .registerReceiver(settingsUpdateReceiver, intentFilter);
    }

    /**
     * Delete-data state. cdoDataCleared means the third-party cleanup succeeded. inAppCleanupDone
     * is set by CleanupListener or by the timeout. cleanupPending means the result is shown but the final step has not
     * run yet.
     */
    private boolean cdoDataCleared = false;
    private boolean cleanupPending = false;
    boolean inAppCleanupDone = false;
    boolean inAppTimeoutFired = false;
    private Handler timeoutHandler;
    /**
     * Shared by the delete-data and CCPA dialogs. Whichever was opened last is the one the cleanup
     * callbacks update, and onThirdPartyCleanupFailed expects it to be set.
     */
    private ConfirmDialog cleanupDialog;


    /**
     * Starts in-app cleanup when its broadcast arrives, using the application's third-party cleaner
     * (stored there by the sender before the broadcast). When the in-app cleanup is done,
     * CleanupListener starts the third-party cleanup.
     */
    private BroadcastReceiver cleanerClassReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A null cleaner fails the delete flow at once through onThirdPartyCleanupFailed. A
            // non-null one does the in-app cleaning and reports to a CleanupListener bound to this
            // activity.
            CalldoradoThirdPartyCleaner calldoradoThirdPartyCleaner = CalldoradoApplication.getInstance(SettingsActivity.this).getThirdPartyCleaner();
            StringBuilder sb = new StringBuilder("onReceive: calldoradoThirdPartyCleaner ");
            sb.append(calldoradoThirdPartyCleaner);
            String cleanerState = " is set and ready to do in-app cleanup";
            if (calldoradoThirdPartyCleaner == null)
                cleanerState = " is not set, can't do in-app cleanup. Failing the clean.";
            sb.append(cleanerState);
            Logger.logDebug(logTag, sb.toString());
            if (calldoradoThirdPartyCleaner != null) {
                calldoradoThirdPartyCleaner.doCleaningWork(SettingsActivity.this, new CleanupListener(SettingsActivity.this));
            } else {
                Logger.logDebug(logTag, "No CalldoradoThirdPartyCleaner class found");
                onThirdPartyCleanupFailed();
            }
        }
    };

    /**
     * Runs the third-party cleanup asynchronously. Success sets cdoDataCleared and shows the
     * result; failure clears it and shows the failure text. The in-app timeout calls it, and
     * CleanupListener calls it after the in-app cleanup.
     */
    final void startThirdPartyCleanup()
    {
        CalldoradoThirdPartyAsync asyncTask = new CalldoradoThirdPartyAsync(this, false, new ThirdPartyListener()
        {
            @Override
            public void onAllDone()
            {
                cdoDataCleared = true;
                onThirdPartyCleanupDone();
            }

            @Override
            public void onAllFail()
            {
                cdoDataCleared = false;
                onThirdPartyCleanupFailed();
            }
        });
        asyncTask.execute();
    }

    private void onThirdPartyCleanupDone()
    {
        // The cleaner is cleared on the application once it has been used. Setting cleanupPending
        // lets onPause finish the procedure if the user leaves before pressing the result button.
        CalldoradoApplication.getInstance(this).setThirdPartyCleaner(null);

        if (cleanupDialog != null)
        {
            cleanupPending = true;
            cleanupDialog.setLoading(false);
            cleanupDialog.setContent(LocalizedStrings.getInstance(this).dataDeletedBody);
            cleanupDialog.showConfirm(LocalizedStrings.getInstance(this).dataDeletedButton, new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onNegativeClick(ConfirmDialog confirmDialog)
                {
                }

                @Override
                public void onPositiveClick(ConfirmDialog confirmDialog)
                {
                    resumeCleaningProcedure();
                }
            });
        }
    }

    /**
     * Stops the spinner and shows the failure text in cleanupDialog, leaving the dialog open; it
     * must not be called before cleanupDialog is set.
     */
    final void onThirdPartyCleanupFailed()
    {
        cleanupDialog.setLoading(false);
        cleanupDialog.setContent(LocalizedStrings.getInstance(this).dataDeleteFailedBody);
    }

    /**
     * Sent through LocalBroadcastManager with this package set, so it stays inside this process.
     */
    private void sendCleanerClassBroadcast()
    {
        Intent setCleanerClassIntent = new Intent("CLEANER_CLASS_SET_IT_ACTION");
        setCleanerClassIntent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(setCleanerClassIntent);
    }

    /**
     * Returns false at the first permission that is not granted. With a null context, a null array
     * or an empty array nothing is checked, and it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
        if (context != null && permissions != null)
        {
            for (String permission : permissions)
            {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager
                        .PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every request uses code 58. Asking for WRITE_CONTACTS also asks for READ_CONTACTS: the array
     * grows from [WRITE_CONTACTS] to [WRITE_CONTACTS, READ_CONTACTS].
     */
    private void requestSinglePermission(String permissionID)
    {
        String[] permissions = new String[]{permissionID};
        if (permissionID.equals(Manifest.permission.WRITE_CONTACTS))
        {
            permissions =
                    Arrays
                            .copyOf(
                                    permissions, permissions.length + 1);
            permissions[permissions.length - 1] = Manifest.permission.READ_CONTACTS;
        }
        ActivityCompat
                .requestPermissions(this, permissions, 58);
    }

    /**
     * Requests all three permissions together, and only when at least one is not granted. Code 58
     * routes the result to onRequestPermissionsResult.
     */
    private void requestInitialPermissions()
    {

        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if (!hasPermissions(this, permissions))
        {
            ActivityCompat
                    .requestPermissions(this, permissions, 58);
        }
    }

    /**
     * Changes the switch only when its state differs; otherwise it returns without touching it.
     */
    private void updateCheckbox(SwitchCompat checkbox, boolean status)
    {
        Logger.logDebug(logTag, "updateCheckbox: " + checkbox.toString() + " = " + status);
        if (checkbox.isChecked() == status)
        {
            return;
        }
        checkbox.setChecked(status);
    }

    /**
     * Replaces the character at the permission's index. Example: "000" with WRITE_CONTACTS (index
     * 1) and '2' gives "0" + "2" + "0" = "020"; the suffix is appended only when the index is not
     * the last one. Permissions not in permissionKeys, such as READ_CONTACTS, leave the string
     * unchanged.
     */
    private void saveDeniedStatus(@NonNull String permission, char status)
    {
        int index = permissionKeys.indexOf(permission);
        if (index != -1 && deniedPermissionStatus != null)
        {
            String updatedStatus = deniedPermissionStatus.substring(0, index) + status;
            if (index < deniedPermissionStatus.length() - 1)
            {
                updatedStatus += deniedPermissionStatus.substring(index + 1);
            }
            deniedPermissionStatus = updatedStatus;
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("permissionDeniedDoNotAskAgainStatus",
                    deniedPermissionStatus).apply();
        }

        // SDK_INT above O_MR1 means API 28 or later. READ_CALL_LOG's status is kept under its own
        // key, since it has no place in the three-character string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && permission.equals(Manifest.permission.READ_CALL_LOG))
        {
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                    .putString("newCallLogPermissionStatus", "" + status).apply();
        }
    }

    /**
     * Runs after the user returns from the app-details screen (code 59). It acts only on the
     * permission last denied without rationale, stored as the never-ask-again temp value: if that
     * permission is now granted, its setting is turned on, its hint hidden and a stat added. The
     * temp value is then cleared so a later return does not repeat this. It must not be null,
     * because equals is called on it.
     */
    private void refreshPermissionStates()
    {
        String pendingPermission = configs.getPermissionsConfig().getNeverAskAgainTemp();

        if (PermissionHelper.hasPermission(appContext,
                Manifest.permission.READ_CONTACTS))
        {
            if (pendingPermission.equals(Manifest.permission.READ_CONTACTS))
            {
                statEvents.add("permission_contacts_enabled_in_app_settings");
                settingsStore.setContactsEnabled(true);
                showCallerIdSwitch.setChecked(true);
                hasPendingChanges = true;
                showCallerIdPermissionText.setVisibility(View.GONE);
                settingsStore.refreshPermissions();
            }
        }

        if (PermissionHelper.hasPermission(appContext,
                Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            if (pendingPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                statEvents.add("permission_location_enabled_in_app_settings");
                settingsStore.setYourLocationEnabled(true);
                locationSwitch.setChecked(true);
                hasPendingChanges = true;
                locationPermissionText.setVisibility(View.GONE);
                settingsStore.refreshPermissions();
            }
        }

        if (PermissionHelper.hasPermission(appContext,
                Manifest.permission.READ_PHONE_STATE))
        {

            if (pendingPermission.equals(Manifest.permission.READ_PHONE_STATE))
            {

                missedCallsPermissionText.setVisibility(View.GONE);
                completedCallsPermissionText.setVisibility(View.GONE);
                noAnswerPermissionText.setVisibility(View.GONE);
                unknownCallerPermissionText.setVisibility(View.GONE);

                statEvents.add("permission_phone_enabled_in_app_settings");
                // A granted phone permission restores the call types through
                // enableRealtimeCallerId, which turns on all settings, not only the call types.
                enableRealtimeCallerId();
                hasPendingChanges = true;
            }
        }
        configs.getPermissionsConfig().setNeverAskAgainTemp("");
    }

    private void initConfigs()
    {
        calldoradoApplication = CalldoradoApplication.getInstance(appContext.getApplicationContext());
        configs = CalldoradoApplication.getInstance(appContext).getConfigs();
        settingsStore = SettingsHandler.getInstance(this);
        Logger.logDebug(logTag, "setUpCDOConfig: " + settingsStore);
        ViewUtil.adjustAlpha(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor(), 0.4f);

        // isOptOutFlagged is computed before checkOtherAppsSettings, because that method does
        // nothing unless it is true.
        boolean sdkFlagged = calldoradoApplication.getConfigs().getClientConfig()
                .isUserOptedOut();
        isOptOutFlagged =
                settingsStore.getMissedCallsFlag()
                        .getFlagValue() == 4 && sdkFlagged;

        checkOtherAppsSettings();

    }

    /**
     * When neither the EULA nor the privacy policy is accepted, the missed-calls flag is set to 0,
     * the value handleActionForFlag answers with the EULA dialog. All call types are then disabled
     * and the screen collapses. Accepting either one leads to showCallerIdSections instead.
     */
    private void checkConsentAndSetup()
    {
        if (!(Boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.EULA) &&
                !(Boolean) Calldorado.getAcceptedConditions(this).get(Calldorado.Condition.PRIVACY_POLICY))
        {
            settingsStore.setFlags(new SettingType("MissedCalls"),
                    new SettingFlag[]{new SettingFlag(0)});

            settingsStore.disableAllCalls();
            disableRealtimeCallerId();

        } else
        {
            showCallerIdSections();
        }
    }

    /**
     * Requests overlay permission when the config reports it absent and needed. The screen
     * collapses only when phone permission is held and all four call types are off; without phone
     * permission it stays expanded, so updateSwitchStates can show the permission hints. The
     * expanded branch mirrors enableRealtimeCallerId but leaves the stored settings unchanged.
     */
    private void showCallerIdSections()
    {
        if (!configs.getWicConfig().hasPermission(appContext))
        {
            if (configs.getWicConfig().needsPermission(appContext))
            {
                PermissionsUtil.shouldRequestOverlay(appContext);
            }
        }

        if (PermissionHelper.hasPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                && !(settingsStore.isMissedCallsEnabled()
                || settingsStore.isDismissedCallsEnabled()
                || settingsStore.isUnknownCallsEnabled()
                || settingsStore.isCompletedCallsEnabled()))
        {
            disableRealtimeCallerId();
        } else
        {
            realtimeLayout.setVisibility(View.GONE);
            extraHeaderText.setVisibility(View.VISIBLE);
            otherHeaderText.setVisibility(View.VISIBLE);
            callerIdHeaderText.setVisibility(View.VISIBLE);

            realtimeLayout.setBackground(getResources().getDrawable(R.drawable.cdo_custom_ripple));
            realtimeTitleText.setText(LocalizedStrings.getInstance(this).realtimeCallerIdTitle);
            realtimeSummaryText.setText(LocalizedStrings.getInstance(this).realtimeCallerIdSummary);

            missedCallsLayout.setVisibility(View.VISIBLE);
            completedCallsLayout.setVisibility(View.VISIBLE);
            noAnswerLayout.setVisibility(View.VISIBLE);
            missedCallsLayout.setVisibility(View.VISIBLE);
            showCallerIdLayout.setVisibility(View.VISIBLE);
            locationLayout.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.VISIBLE);
            unknownCallerLayout.setVisibility(View.VISIBLE);

            personalizationText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
            deleteDataText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
            privacyText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
            licensesText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
            ccpaText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
            limitDataCcpaText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
            reportText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());

            settingsStore.refreshPermissions();

            updateSwitchStates();
        }

    }

    /**
     * Picks the limit-data dialog texts. With fine location held, it offers to limit location.
     * Otherwise it asks for location access, with the background-location text and a blank line in
     * front when background location is requested.
     */
    private void loadPermissionHints()
    {
        boolean accessFineLoc = PermissionHelper.hasPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Background location is considered only on API 29 and later, where that permission
        // exists.
        boolean accessBackgroundLoc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && PermissionHelper.isPermissionRequested(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        if (accessFineLoc)
        {
            permissionDialogBody = LocalizedStrings.getInstance(this).limitLocationBody;
            permissionDialogButton = LocalizedStrings.getInstance(this).limitLocationButton.toUpperCase();
            permissionDialogTitle = LocalizedStrings.getInstance(this).limitDataLabel;
        } else
        {
            if (accessBackgroundLoc)
            {
                permissionDialogBody = LocalizedStrings.getInstance(this).backgroundLocationBody;
                permissionDialogBody += "\n\n" + LocalizedStrings.getInstance(this).locationAccessBody;
            } else
            {
                permissionDialogBody = LocalizedStrings.getInstance(this).locationAccessBody;
            }
            permissionDialogButton = LocalizedStrings.getInstance(this).grantLocationButton.toUpperCase();
            permissionDialogTitle = LocalizedStrings.getInstance(this).locationAccessTitle;
        }
    }

    /**
     * Uses the same unregister-then-register pattern as registerSettingsReceiver, on this
     * activity's LocalBroadcastManager.
     */
    @SuppressLint("NewApi")
    private void registerCleanerReceiver()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanerClassReceiver);
        IntentFilter intentFilter = new IntentFilter("CLEANER_CLASS_SET_ACTION");
        intentFilter.addAction("CLEANER_CLASS_SET_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(cleanerClassReceiver, intentFilter);
    }

    /**
     * onCreate has ordering constraints. appContext must be set before initColorStates and
     * initConfigs. initConfigs supplies settingsStore before bindViews reads it. statEvents must
     * exist before checkConsentAndSetup, which can call disableRealtimeCallerId. setTexts runs
     * updateVersionText, which fills versionName. hideOptionalViews must precede
     * setupBlockingLayout so the blocking row can still be shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity itself serves as appContext, not the application context.
        appContext = this;

        final String packageName = getIntent().getStringExtra("package_name");
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            Logger.logDebug(logTag, "onCreate() packageName = " + packageName);
            // finish() only schedules the end of the activity, so the rest of onCreate still runs
            // even for a foreign package name.
            if (packageName != null && !packageName.equals(getApplicationContext().getPackageName()))
            {
                finish();
            }
        }

        initColorStates();
        initConfigs();
        checkCampaignConsent();

        // settingsBinding exists only from here on, so setupToolbar and every other method that
        // uses the binding must come after this line.
        settingsBinding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_settings);

        setupToolbar();

        statEvents = new StatEventList();

        bindViews();
        applyTextColors();
        setTexts();
        hideOptionalViews();
        tintSwitches();
        setupBlockingLayout();
        setupListeners();
        applyRippleEffects();
        checkConsentAndSetup();
        handleInterstitials(savedInstanceState);

        permissionKeys = new ArrayList<>();
        permissionKeys.add(Manifest.permission.READ_PHONE_STATE);
        permissionKeys.add(Manifest.permission.WRITE_CONTACTS);
        permissionKeys.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        // Load denied permissions statuses
        deniedPermissionStatus = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("permissionDeniedDoNotAskAgainStatus",
                "000");

        // Runs after checkConsentAndSetup, so flags and hints reflect the final consent state.
        updateSwitchStates();

        registerCleanerReceiver();

        Intent intent = getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("FromFeature")))
        {
            // Only the exact value "FromFeature" installs the scroll listener; other non-empty
            // values do nothing.
            if (intent.getStringExtra("FromFeature").equals("FromFeature"))
            {
                settingsBinding.getRoot().getViewTreeObserver().
                        addOnGlobalLayoutListener(new LayoutScrollListener(this));
            }

        }

        // registerForActivityResult must be called before the activity reaches STARTED, and
        // calling it in onCreate meets that rule.
        settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    boolean hadFineLocationBefore =
                            configs.getClientConfig()
                                    .isFineLocationPermissionPrompted()
                            ;

                    // On return, the switch follows coarse location permission, and the hint is
                    // hidden only when that permission is granted.
                    if (!PermissionHelper.hasPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    ))
                    {
                        locationSwitch.setChecked(false);
                    } else
                    {
                        locationSwitch.setChecked(true);
                        locationPermissionText.setVisibility(View.GONE);
                    }

                    showLocationToast(hadFineLocationBefore);

                }
        );

    }

    /**
     * Saves whether the enter interstitial was shown, so handleInterstitials does not load it
     * again after recreation. An IllegalStateException during saving is swallowed.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        Logger.logDebug(logTag, "onSaveInstanceStateCalled");
        try
        {
            savedInstanceState.putBoolean("SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY",
                    haveShownEnterInterstitial);
            savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                    "WORKAROUND_FOR_BUG_19917_VALUE");

            super.onSaveInstanceState(savedInstanceState);
        } catch (IllegalStateException e)
        {
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Releases the enter interstitial only if this instance requested an interstitial, then
     * persists the settings, so every stop saves.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (hasEnterInterstitial)
        {
            InterstitialSerialLoader loader = InterstitialController
                    .getInstance(this).findInterstitial("settings_enter_interstitial");

            if (loader != null && loader.getInterstitial() != null)
            {
                loader.getInterstitial().onRelease();
            }
        }

        // Saves the pending changes
        saveSettingsChanges();
    }

    /**
     * The argument must be an AdResultSet or null; any other type throws ClassCastException on
     * this cast.
     */
    @Override
    public void update(Observable observable, Object arg)
    {
        adResultSet = (AdResultSet) arg;

        if (adResultSet != null)
        {
            Logger.logDebug(logTag, "updated with new ad - adResultSet = " +
                    adResultSet.toString() + " callerid=" + toString());
        } else
        {
            Logger.logDebug(logTag, "updated with no ad - adResultSet==null");
        }
    }

    /**
     * Handles only code 58, and returns at once on an empty result, which is what a cancelled
     * request delivers. Each permission is then handled by outcome. A grant records '0' and turns
     * contacts or location on. A denial with rationale records '1'. A denial without rationale
     * records '2', remembers the permission for refreshPermissionStates and offers the
     * app-settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            int[] grantResults
    )
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length == 0)
        {
            return;
        }
        if (requestCode == 58)
        {
            for (int i = 0; i < grantResults.length; i++)
            {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    hasPendingChanges = true;
                    settingsStore.refreshPermissions();
                    updateSwitchStates();
                    // Only WRITE_CONTACTS and ACCESS_COARSE_LOCATION switch a setting on here; a
                    // granted phone permission only refreshes flags and switches.
                    if (permissions[i].equals(Manifest.permission.WRITE_CONTACTS))
                    {
                        settingsStore.setContactsEnabled(true);
                        showCallerIdSwitch.setChecked(true);
                    } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        settingsStore.setYourLocationEnabled(true);
                        locationSwitch.setChecked(true);
                    }

                    saveDeniedStatus(permissions[i], '0');
                    recordPermissionEvent(permissions[i], '0');
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                    {
                        saveDeniedStatus(permissions[i], '1');
                        recordPermissionEvent(permissions[i], '1');
                        if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
                        {
                            settingsStore.refreshPermissions();
                            updateSwitchStates();
                        } else if (permissions[i].equals(Manifest.permission.WRITE_CONTACTS))
                        {
                            settingsStore.refreshPermissions();
                            updateSwitchStates();
                        } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            settingsStore.refreshPermissions();
                            updateSwitchStates();
                        }
                    } else
                    {
                        // A permission absent from the manifest ends the whole method, so later
                        // results in the same array are not processed.
                        if (PermissionsUtil.isPermissionOnManifest(this, permissions[i]))
                        {
                            saveDeniedStatus(permissions[i], '2');
                            configs.getPermissionsConfig().setNeverAskAgainTemp(permissions[i]);

                            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
                            {
                                settingsStore.refreshPermissions();
                                updateSwitchStates();
                            } else if (permissions[i].equals(Manifest.permission.WRITE_CONTACTS))
                            {
                                settingsStore.refreshPermissions();
                                updateSwitchStates();
                            } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                            {
                                settingsStore.refreshPermissions();
                                updateSwitchStates();
                            }
                            recordPermissionEvent(configs.getPermissionsConfig().getNeverAskAgainTemp(), '2');

                            if (permissionDialog == null)
                            {
                                Dialog permissionRequestDialog = CustomizationUtil.getMaterialDesignDialog(this,
                                        LocalizedStrings.getInstance(this).noticeTitle,
                                        LocalizedStrings.getInstance(this).permissionDeniedBody,
                                        getString(android.R.string.yes),
                                        LocalizedStrings.getInstance(this).openAppSettingsButton,
                                        new CustomizationUtil.MaterialDialogListener()
                                        {
                                            @Override
                                            public void onButtonYes(Dialog dialog)
                                            {
                                                Logger.logDebug(logTag, "permissionRequestDialog  onButtonYes()," +
                                                        "    permissionRequestDialog.isShowing(): " + dialog.isShowing());
                                                if (dialog.isShowing())
                                                {
                                                    permissionDialog = null;
                                                    dialog.dismiss();
                                                }
                                                PermissionsUtil.sendPermissionDialogStats(SettingsActivity.this);
                                                openAppDetailsSettings();
                                            }

                                            @Override
                                            public void onButtonNo(Dialog dialog)
                                            {
                                                Logger.logDebug(logTag, "permissionRequestDialog  onButtonNo()," +
                                                        "    permissionRequestDialog.isShowing(): " + dialog.isShowing());
                                                if (dialog.isShowing())
                                                {
                                                    permissionDialog = null;
                                                    dialog.dismiss();
                                                }
                                            }
                                        });

                                // Stored before showing, so further denials skip building another
                                // dialog while this one is set.
                                permissionDialog = permissionRequestDialog;
                                if (permissionRequestDialog != null &&
                                        !permissionRequestDialog.isShowing()
                                        && !this.isFinishing())
                                {
                                    permissionDialog.show();
                                }
                            }

                        } else
                        {
                            return;
                        }

                    }
                }
            }
        }
    }

    /**
     * Opens this app's details screen in system settings, kept out of recents, with code 59, so
     * onActivityResult runs refreshPermissionStates on return.
     */
    public void openAppDetailsSettings()
    {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName())
        );
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, 59);
    }

    /**
     * Maps a permission and its status character ('0' accept, '1' deny, '2' never ask again) to a
     * stat event; other permissions or characters add nothing. Accepting the phone permission also
     * sends an external event.
     */
    public void recordPermissionEvent(String permissionName, char permissionStatus)
    {
        // Record permission-related events
        switch (permissionName)
        {
            case Manifest.permission.READ_PHONE_STATE:
                if (permissionStatus == '0')
                {
                    statEvents.add("settings_click_permission_phone_accept");
                    IntentUtil.sendFirebaseEventIfPossible(this,
                            "cdo_phone_accepted", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "phone permission accepted in cdo");
                } else if (permissionStatus == '1')
                {
                    statEvents.add("settings_click_permission_phone_deny");
                } else if (permissionStatus == '2')
                {
                    statEvents.add("settings_click_permission_phone_never_ask_again");
                }
                break;

            case Manifest.permission.WRITE_CONTACTS:
                if (permissionStatus == '0')
                {
                    statEvents.add("settings_click_permission_contacts_accept");
                } else if (permissionStatus == '1')
                {
                    statEvents.add("settings_click_permission_contacts_deny");
                } else if (permissionStatus == '2')
                {
                    statEvents.add("settings_click_permission_contacts_never_ask_again");
                }
                break;

            case Manifest.permission.ACCESS_COARSE_LOCATION:
                if (permissionStatus == '0')
                {
                    statEvents.add("settings_click_permission_location_accept");
                } else if (permissionStatus == '1')
                {
                    statEvents.add("settings_click_permission_location_deny");
                } else if (permissionStatus == '2')
                {
                    statEvents.add("settings_click_permission_location_never_ask_again");
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        // The toolbar home action takes the same path as back, so the exit interstitial is
        // checked.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 58 updates the caller-ID switch from overlay permission, 59 rechecks permissions after
     * app settings, 1988 handles the call screening role and 69 re-reads the advertising ID after
     * the ads settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 58)
        {


            // Without overlay permission, the caller-ID switch is turned off. With it, the
            // re-opt-in check runs, the change is marked pending and the switch is turned on.
            if (!PermissionHelper.canDrawOverlays(appContext))
            {
                updateCheckbox(showCallerIdSwitch, false);
            } else
            {
                showReoptinIfNeeded();
                hasPendingChanges = true;
                updateCheckbox(showCallerIdSwitch, true);
            }
        } else if (requestCode == 59)
        {
            refreshPermissionStates();
        } else if (requestCode == 1988)
        {
            if (resultCode == RESULT_OK)
            {
                openBlockActivity();
            } else
            {
                // If user declines to give call screen role then blocking will not work
                Toast.makeText(appContext, "You need to accept call screening role for our app to use callblocking feature on your device", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 69)
        {
            // Store whether personalized ads are allowed, based on the ad tracking setting
            Configs configs =
                    CalldoradoApplication.getInstance(
                            appContext).getConfigs();


            // The personalized-ads flag is the inverse of limit-ad-tracking, and it keeps its
            // value when no advertising ID info comes back.
            AdvertisingIdTask advertisingIdTask = new AdvertisingIdTask(appContext, logTag, advertisingIdInfo -> {
                boolean personalizedAd = false;
                if (advertisingIdInfo != null)
                {
                    personalizedAd = !advertisingIdInfo.isLimitAdTrackingEnabled();
                    configs.getAdConfig().setPersonalizedAds(personalizedAd);
                }
            });
            advertisingIdTask.execute();


        }
    }

    /**
     * Checks the exit interstitial before super finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        InterstitialController
                .checkExitInterstitial(this, "settings_exit_interstitial");
        super.onBackPressed();
    }

    /**
     * Undoes what onCreate and setupListeners registered: the two local receivers and the global
     * events callback. It also unbinds the ad service if it is bound.
     */
    @Override
    protected void onDestroy()
    {
        if (adServiceBound)
        {
            unbindService(adServiceConnection);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanerClassReceiver);
        CalldoradoEventsManager.getInstance().setCalldoradoEventCallback(null);
        super.onDestroy();
    }

    /**
     * Debug tap state shared by the header and the version row. debugTapHandler is created with
     * the activity on the main thread, so its runnables run there.
     */
    private int debugTapCount = 0;
    private boolean isDebugTapWindowOpen = false;
    private Handler debugTapHandler = new Handler();

    /**
     * The re-opt-in callback goes out on the first pause of a reactivation visit only. A pending
     * cleanup is retried here, so it can finish when the user leaves with the result dialog still
     * open.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        pauseCount++;
        if (isReactivation)
        {
            CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{}, "SettingsReOptin");
            isReactivation = false;
        }
        if (cleanupPending)
        {
            resumeCleaningProcedure();
        }
    }

    /**
     * Resets the switches to the baselines that this instance's bindViews read from the store. The
     * dark mode and notification listeners have no press check, so a change made here also writes
     * those two settings.
     */
    @Override
    protected void onRestoreInstanceState(
            @NonNull Bundle savedInstanceState
    )
    {
        super.onRestoreInstanceState(savedInstanceState);
        darkModeSwitch.setChecked(wasDarkModeOn);
        completedCallsSwitch.setChecked(wasCompletedCallsOn);
        showCallerIdSwitch.setChecked(wasShowCallerIdOn);
        noAnswerSwitch.setChecked(wasNoAnswerOn);
        missedCallsSwitch.setChecked(wasMissedCallsOn);
        notificationSwitch.setChecked(wasTutorialsOn);
        unknownCallerSwitch.setChecked(wasUnknownCallerOn);
        locationSwitch.setChecked(wasLocationOn);
    }

    /**
     * Retries the enter interstitial after an earlier pause. For CCPA users with location
     * permission it also refreshes the limit-data texts, so they follow permission changes made in
     * system settings.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.logDebug(logTag, "onResume()");

        if (InterstitialController.canShowInterstitial(this,
                false) && pauseCount > 0)
        {
            interstitialTryAgainAfterResume("settings_enter_interstitial");
        }

        if (Util.isCCPAUser(this))
        {
            if (PermissionHelper.hasLocationPermission(this))
            {
                loadPermissionHints();
            }
        }
    }

    /**
     * After 15000 ms, if the in-app cleanup has not reported done, the timeout takes over. It
     * marks itself fired and the in-app cleanup done, then either finishes the procedure when
     * third-party data is already cleared, or starts the third-party cleanup. If the in-app
     * cleanup finished first, the timeout does nothing.
     */
    private void scheduleInAppTimeout()
    {
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(() -> {
            if (!inAppCleanupDone)
            {
                runOnUiThread(() -> {
                    Logger.logDebug(logTag, "Inapp timeout! Moving on.");
                    inAppTimeoutFired = true;
                    if (cdoDataCleared)
                    {
                        Logger.logDebug(logTag,
                                "setTimeOutTask inApp3rdPartyDataCleared = " +
                                        inAppCleanupDone);
                        if (!inAppCleanupDone)
                        {
                            inAppCleanupDone = true;
                            resumeCleaningProcedure();
                        }
                    } else
                    {
                        Logger.logDebug(logTag,
                                "cdo3rdPartyDataCleared not cleared..clearing them now");
                        inAppCleanupDone = true;
                        startThirdPartyCleanup();
                    }
                });
            }
        }, 15000);
    }

    /**
     * Completes the delete only when both the in-app and the third-party cleanup are done: it
     * clears cleanupPending and sends the consent-revoked stat. Otherwise it logs both flags and
     * leaves cleanupPending unchanged, so the next onPause tries again.
     */
    private void resumeCleaningProcedure()
    {
        if (inAppCleanupDone && cdoDataCleared)
        {
            cleanupPending = false;
            StatsReceiver.broadcastStats(this, "user_consent_revoked_by_user", null);
        } else
        {
            Logger.logDebug(logTag, "resumeRestOfCleaningProcedure: inApp3rdPartyDataCleared = " +
                    inAppCleanupDone +
                    ", cdo3rdPartyDataCleared = " +
                    cdoDataCleared);
        }
    }

    /**
     * Writes the flag only the first time; later calls find it already true and write nothing.
     */
    private void markUserActionTaken()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (!prefs.getBoolean("hasUserTakenActionSettings", false))
        {
            prefs.edit().putBoolean("hasUserTakenActionSettings", true).apply();
        }

    }

    /**
     * Puts a map of changed settings into a package-scoped "com.sdk.event.settings" intent, keyed
     * by names such as "MissedCall" and "NoAnswerInPhonebook" and holding the new values.
     * Comparing String.valueOf of two booleans gives the same result as comparing the booleans.
     * The intent is sent even when the map is empty: through PacemakerBroadcaster from API 26, and
     * through sendBroadcast before that.
     */
    private void broadcastSettingsChanges(Setting oldSetting, Setting newSetting)
    {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.sdk.event.settings");
        HashMap<String, Boolean> settingsChanged = new HashMap<>();

        if (!String.valueOf(oldSetting.isCompletedCall()).equals(String.valueOf(newSetting.isCompletedCall())))
        {
            settingsChanged.put("CompletedCall", newSetting.isCompletedCall());
        }

        if (!String.valueOf(oldSetting.isCompletedCallInContacts()).
                equals(String.valueOf(newSetting.isCompletedCallInContacts())))
        {
            settingsChanged.put("CompletedCallInPhonebook", newSetting.isCompletedCallInContacts());
        }

        if (!String.valueOf(oldSetting.isLocationEnabled()).equals(String.valueOf(newSetting.isLocationEnabled())))
            settingsChanged.put("Location", newSetting.isLocationEnabled());

        if (!String.valueOf(oldSetting.isMissedCall()).equals(String.valueOf(newSetting.isMissedCall())))
        {
            settingsChanged.put("MissedCall", newSetting.isMissedCall());
        }

        if (!String.valueOf(oldSetting.isMissedCallInContacts()).
                equals(String.valueOf(newSetting.isMissedCallInContacts())))
        {
            settingsChanged.put("MissedCallInPhonebook", newSetting.isMissedCallInContacts());
        }

        if (!String.valueOf(oldSetting.isNoAnswer()).equals(String.valueOf(newSetting.isNoAnswer())))
        {
            settingsChanged.put("NoAnswer", newSetting.isNoAnswer());
        }

        if (!String.valueOf(oldSetting.isNoAnswerInContacts()).
                equals(String.valueOf(newSetting.isNoAnswerInContacts())))
        {
            settingsChanged.put("NoAnswerInPhonebook", newSetting.isNoAnswerInContacts());
        }

        if (!String.valueOf(oldSetting.isUnknownCaller()).equals(String.valueOf(newSetting.isUnknownCaller())))
        {
            settingsChanged.put("UnknownCaller", newSetting.isUnknownCaller());
        }
        if (!String.valueOf(oldSetting.isTutorialsEnabled()).equals(String.valueOf(newSetting.isTutorialsEnabled())))
        {
            settingsChanged.put("tutorials", newSetting.isTutorialsEnabled());
        }

        intent.putExtra("settingsMap", settingsChanged);

        Logger.logDebug(logTag, "Changes detected = " + intent.toString());

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            PacemakerBroadcaster.sendToReceivers(this, intent);
        } else
        {
            sendBroadcast(intent);
        }
    }

    /**
     * Applies the flags to the UI. The realtime switch is clickable when any call type is on or
     * the missed-calls flag is -1; otherwise it shows the flag description, is unchecked, and
     * becomes unclickable for flag values 2, 3 and 4. Each other switch is unchecked with its flag
     * shown as a hint when that flag is set, or shows its stored value with the hint hidden.
     * Example: opt-out flagged, missed flag set and no other package with missed calls gives the
     * stored value and no hint.
     */
    private void updateSwitchStates()
    {
        SettingFlag settingFlag = settingsStore.getMissedCallsFlag();
        if (settingsStore.hasAnyCallSetting()
                || settingFlag.getFlagValue() == -1)
        {
            realtimeSwitch.setClickable(true);
            realtimePermissionText.setVisibility(View.GONE);
        } else
        {
            realtimePermissionText.setVisibility(View.VISIBLE);
            String settingFlagName = settingsStore.describeFlag(settingFlag);
            realtimePermissionText.setText(settingFlagName);
            realtimeSwitch.setChecked(false);
            switch (settingsStore.getMissedCallsFlag().getFlagValue())
            {
                case 4:
                case 2:
                case 3:
                    // For other values, such as 0 or 1, the switch keeps whatever clickability it
                    // already had.
                    realtimeSwitch.setClickable(false);
                    break;
            }
        }

        Logger.logDebug(logTag, "setHints: " + settingsStore.getMissedCallsFlag());

        if (settingsStore.isMissedCallsFlagSet()
                && (!isOptOutFlagged || otherHasMissedCalls))
        {
            missedCallsSwitch.setChecked(false);
            SettingFlag missedCallsFlag = settingsStore.getMissedCallsFlag();
            missedCallsPermissionText.setVisibility(View.VISIBLE);
            String settingFlagName = settingsStore.describeFlag(missedCallsFlag);
            missedCallsPermissionText.setText(settingFlagName);
        } else
        {
            missedCallsSwitch.setChecked(settingsStore.isMissedCallsEnabled());
            missedCallsSwitch.setEnabled(true);
            missedCallsPermissionText.setVisibility(View.GONE);
        }

        if (settingsStore.isCompletedCallsFlagSet()
                && (!isOptOutFlagged || otherHasCompletedCalls))
        {
            completedCallsSwitch.setChecked(false);
            SettingFlag completedCallsFlag = settingsStore.getCompletedCallsFlag();
            completedCallsPermissionText.setVisibility(View.VISIBLE);
            String settingFlagName = settingsStore.describeFlag(completedCallsFlag);
            completedCallsPermissionText.setText(settingFlagName);
        } else
        {
            completedCallsSwitch.setChecked(settingsStore.isCompletedCallsEnabled());
            completedCallsSwitch.setEnabled(true);
            completedCallsPermissionText.setVisibility(View.GONE);
        }
        if (settingsStore.isDismissedCallsFlagSet()
                && (!isOptOutFlagged || otherHasNoAnswer))
        {
            noAnswerSwitch.setChecked(false);
            SettingFlag dismissedCallsFlag = settingsStore.getDismissedCallsFlag();
            noAnswerPermissionText.setVisibility(View.VISIBLE);
            String settingFlagName = settingsStore.describeFlag(dismissedCallsFlag);
            noAnswerPermissionText.setText(settingFlagName);
        } else
        {
            noAnswerSwitch.setChecked(settingsStore.isDismissedCallsEnabled());
            noAnswerSwitch.setEnabled(true);
            noAnswerPermissionText.setVisibility(View.GONE);
        }
        if (settingsStore.isUnknownCallsFlagSet()
                && (!isOptOutFlagged || otherHasUnknownCaller))
        {
            unknownCallerSwitch.setChecked(false);
            SettingFlag unknownCallsFlag = settingsStore.getUnknownCallsFlag();
            unknownCallerPermissionText.setVisibility(View.VISIBLE);
            String settingFlagName = settingsStore.describeFlag(unknownCallsFlag);
            unknownCallerPermissionText.setText(settingFlagName);
        } else
        {
            unknownCallerSwitch.setChecked(settingsStore.isUnknownCallsEnabled());
            unknownCallerSwitch.setEnabled(true);
            unknownCallerPermissionText.setVisibility(View.GONE);
        }
        if (settingsStore.isContactsFlagSet())
        {
            showCallerIdSwitch.setChecked(false);
            SettingFlag contactsFlag = settingsStore.getContactsFlag();
            showCallerIdPermissionText.setVisibility(View.VISIBLE);
            String settingFlagName = settingsStore.describeFlag(contactsFlag);
            showCallerIdPermissionText.setText(settingFlagName);
        } else
        {
            showCallerIdSwitch.setChecked(settingsStore.isContactsEnabled());
            showCallerIdSwitch.setEnabled(true);
            showCallerIdPermissionText.setVisibility(View.GONE);
        }
        if (settingsStore.isYourLocationFlagSet())
        {
            locationSwitch.setChecked(false);
            SettingFlag yourLocationFlag = settingsStore.getYourLocationFlag();
            locationPermissionText.setVisibility(View.VISIBLE);
            String settingFlagName = settingsStore.describeFlag(yourLocationFlag);
            locationPermissionText.setText(settingFlagName);
        } else
        {
            locationSwitch.setChecked(settingsStore.isYourLocationEnabled());
            locationSwitch.setEnabled(true);
            locationPermissionText.setVisibility(View.GONE);
        }
        if (settingsStore.isShowReminderFlagSet())
        {
            notificationSwitch.setChecked(false);
            SettingFlag showReminderFlag = settingsStore.getShowReminderFlag();
            notificationPermissionText.setVisibility(View.VISIBLE);
            notificationPermissionText.setText(settingsStore.describeFlag(showReminderFlag));
        } else
        {
            notificationSwitch.setChecked(settingsStore.isShowReminderEnabled());
            notificationSwitch.setEnabled(true);
            notificationPermissionText.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the screen-priority packages other than this one, compared ignoring case, and sets
     * each otherHas* flag when any of them has that call type on. It does nothing unless
     * isOptOutFlagged is true and the manager, the priority and the package list are all non-null.
     */
    private void checkOtherAppsSettings()
    {
        if (isOptOutFlagged && calldoradoApplication.getScreenPriorityManager() != null
                && calldoradoApplication.getScreenPriorityManager()
                .getScreenPriority() != null
                && calldoradoApplication.getScreenPriorityManager()
                .getScreenPriority().getPackages() != null)
        {
            final String localPackageName = getPackageName();

            for (PackageSettings pkgSettings : calldoradoApplication.getScreenPriorityManager()
                    .getScreenPriority()
                    .getPackages())
            {
                if (!pkgSettings.getPackageName().equalsIgnoreCase(localPackageName))
                {
                    if (pkgSettings.getSettings().isMissedCall())
                    {
                        otherHasMissedCalls = true;
                    }

                    if (pkgSettings.getSettings().isCompletedCall())
                    {
                        otherHasCompletedCalls = true;
                    }

                    if (pkgSettings.getSettings().isNoAnswer())
                    {
                        otherHasNoAnswer = true;
                    }

                    if (pkgSettings.getSettings().isUnknownCaller())
                    {
                        otherHasUnknownCaller = true;
                    }
                }
            }
        }
    }
}
