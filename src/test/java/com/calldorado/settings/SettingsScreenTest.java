/*
 * Drives the SDK's settings screen, its licences page and the after-call "more" page under
 * Robolectric against the stub backend from BackendTest. Before each test, setUp grants phone,
 * contacts and coarse-location permissions, starts a fresh host activity and waits for the SDK to
 * finish starting. Most tests then record consent with acceptConditions and open the screen
 * through openSettings, which makes the host's public call and builds SettingsActivity from the
 * intent that call started. Dialog steps go through clickLatestDialogButton, which finds a button
 * by its localized text and drains the main looper, so the click's effects are in place before the
 * next assertion.
 */
package com.calldorado.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.host.HostActivity;
import com.calldorado.testing.BackendTest;
import com.calldorado.testing.SdkTestEnv;
import com.calldorado.testing.Views;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.settings.LicensesActivity;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;
import com.calldorado.util.third_party.ThirdPartyListener;

import core.LicenseList;
import core.LocalizedStrings;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** The settings screen a host opens, its toggles, consent, delete-my-data, licenses, CCPA rows; the after-call shortcuts. */
@RunWith(RobolectricTestRunner.class)
// delete-my-data runs last: the cleanup it starts goes on in the background after it ends
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsScreenTest extends BackendTest {
    /**
     * Rebuilt in each setUp; SDK calls that need an Activity, such as accepting conditions and
     * opening settings, go through it.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Granted before the host starts, so the SDK sees phone access from the beginning; the
        // locked-screen test later revokes phone state to switch rows off.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Each test then begins with the SDK fully started rather than racing its initialisation.
        SdkTestEnv.awaitInit();
    }

    @Test
    public void settingsScreenSavesTogglesTheHostReadsBackAndHears() {
        acceptConditions();
        // the host's manifest receiver for the settings event
        ComponentName hostReceiver = new ComponentName(app.getPackageName(), "host.SettingsReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(hostReceiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(hostReceiver, new IntentFilter("com.sdk.event.settings"));
        ActivityController<SettingsActivity> screen = openSettings();
        View missedRow = screen.get().findViewById(R.id.missed_calls);
        assertTrue(isOn(missedRow));

        // Switching the missed-call row off raises dialogs in turn, and each is answered with the
        // localized disable button.
        missedRow.performClick();
        clickLatestDialogButton(LocalizedStrings.getInstance(app).disableButton);
        clickLatestDialogButton(LocalizedStrings.getInstance(app).disableButton);
        // The notification row changes with a plain click and raises no dialog.
        screen.get().findViewById(R.id.notification).performClick();
        // Every check below comes after pause and stop, once the screen has finished with its
        // changes.
        screen.pause().stop();

        assertFalse(Calldorado.getUserSettings(app).isMissedCall());
        assertFalse(Calldorado.getUserSettings(app).isNotificationsEnabled());
        // Completed calls were never touched and keep their default.
        assertTrue(Calldorado.getUserSettings(app).isCompletedCall());
        // exactly what changed, with its new value (the reminder row is not in the event)
        Intent event = shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> hostReceiver.equals(sent.getComponent())).findFirst().get();
        // Map.of compares every entry, so any extra key in the event, or a true value, fails this
        // check.
        assertEquals(Map.of("MissedCall", false), event.getSerializableExtra("settingsMap"));
    }

    @Test
    public void setSettingsChangesOnlyTheGivenToggles() {
        acceptConditions();
        Map<Calldorado.SettingsToggle, Boolean> toggles = new HashMap<>();
        toggles.put(Calldorado.SettingsToggle.TUTORIALS_ENABLED, false);
        toggles.put(Calldorado.SettingsToggle.COMPLETED_CALL, false);
        toggles.put(Calldorado.SettingsToggle.NOTIFICATION_REMINDERS, false);
        // Only three toggles are passed; every other setting must keep its stored value.
        Calldorado.setSettings(app, toggles);

        assertFalse(Calldorado.getUserSettings(app).isTutorialsEnabled());
        assertFalse(Calldorado.getUserSettings(app).isCompletedCall());
        // Missed calls were absent from the map and stay on.
        assertTrue(Calldorado.getUserSettings(app).isMissedCall());
        SettingsActivity screen = openSettings().get();
        assertFalse(isOn(screen.findViewById(R.id.completed_calls)));
        // the reminder row, switched off by the host, says why
        TextView reminderHint = screen.findViewById(R.id.notification).findViewById(R.id.text_permission);
        // The expected text comes from the SDK's own naming of flag 3, so the check follows
        // whatever language the strings use.
        assertEquals(SettingFlag.getFlagName(app, new SettingFlag(3)), reminderHint.getText().toString());
    }

    @Test
    public void ccpaRowsShowOnlyForACcpaUserEachSayingWhatItDoes() {
        acceptConditions();
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // A Danish SIM alone keeps both CCPA rows hidden.
        telephony.setSimCountryIso("dk");
        SettingsActivity outside = openSettings().get();
        assertEquals(View.GONE, outside.findViewById(R.id.textviewPrefCCPA).getVisibility());
        assertEquals(View.GONE, outside.findViewById(R.id.textviewLimitDataCCPA).getVisibility());

        // a Californian user
        telephony.setSimCountryIso("us");
        // The default zone is JVM-wide, so it is saved here and restored in finally; without that,
        // later tests in the same run would see Pacific time.
        TimeZone zone = TimeZone.getDefault();
        // The US SIM together with a Pacific time zone is what marks the user as Californian here.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            SettingsActivity californian = openSettings().get();
            TextView doNotSell = californian.findViewById(R.id.textviewPrefCCPA);
            TextView limitData = californian.findViewById(R.id.textviewLimitDataCCPA);
            assertEquals(View.VISIBLE, doNotSell.getVisibility());
            assertEquals(View.VISIBLE, limitData.getVisibility());
            // the limit row opens the location-access dialog, and says so
            assertEquals(LocalizedStrings.getInstance(app).limitDataLabel, limitData.getText().toString());
            // The two rows must not share a label.
            assertNotEquals(doNotSell.getText().toString(), limitData.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lockedScreenAsksForEulaAndRefreshesOnExternalChange() {
        // the advertising id Play Services gives on a device: the screen's referrer check answers with it
        CalldoradoApplication.getInstance(app).getConfigs().getAdConfig().setAdvertisingId("test-ad-id");
        // No conditions were accepted, so the screen opens locked and its feature rows are hidden.
        SettingsActivity screen = openSettings().get();
        View missedRow = screen.findViewById(R.id.missed_calls);
        assertEquals(View.GONE, missedRow.getVisibility());

        CompoundButton realtime = screen.findViewById(R.id.realtime_caller_id).findViewById(R.id.switch_component);
        // The switch is pressed before the click, as a finger's tap would leave it.
        realtime.setPressed(true);
        realtime.performClick();
        // The click opened the acceptance page; its accept button records the EULA.
        ShadowDialog.getLatestDialog().findViewById(R.id.page_acceptance_btn).performClick();
        // Drains the main looper so the acceptance and the screen's refresh both happen before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Calldorado.getAcceptedConditions(app).get(Calldorado.Condition.EULA));
        assertEquals(View.VISIBLE, missedRow.getVisibility());
        assertTrue(isOn(missedRow));

        // the phone permission taken away; the SDK's permission screen then refreshes the settings
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The refresh comes from outside the screen, and the screen has to pick up the denied
        // permission from it.
        PermissionsUtil.updateSettings(app, new SettingFlag(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(isOn(missedRow));
        // the realtime row tells why until the permission is granted again
        View realtimeHint = screen.findViewById(R.id.realtime_caller_id).findViewById(R.id.text_permission);
        assertEquals(View.VISIBLE, realtimeHint.getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; the screen re-reads the
        // permission in this callback and hides the hint again.
        screen.onRequestPermissionsResult(58, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertEquals(View.GONE, realtimeHint.getVisibility());
    }

    @Test
    public void withdrawnConsentDeletesMyDataAndTellsTheServer() {
        acceptConditions();
        // When the SDK broadcasts locally that it needs a cleaner, this receiver sets one whose
        // work reports done at once, so deletion never waits on third parties.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Calldorado.setDeleteMyData(context, new CalldoradoThirdPartyCleaner() {
                    @Override
                    public void doCleaningWork(Context context, ThirdPartyListener listener) {
                        listener.onAllDone();
                    }
                });
            }
        }, new IntentFilter(CalldoradoThirdPartyCleaner.CLEANER_CLASS_SET_IT_ACTION));
        SettingsActivity screen = openSettings().get();

        // The delete row opens a dialog whose button shows the localized delete text in upper
        // case.
        screen.findViewById(R.id.textviewPrefDelete).performClick();
        clickLatestDialogButton(LocalizedStrings.getInstance(app).deleteButton.toUpperCase());
        // The deletion's background work must finish before the second dialog, which confirms the
        // data is gone, appears.
        awaitBackground();
        clickLatestDialogButton(LocalizedStrings.getInstance(app).dataDeletedButton);
        awaitBackground();

        // The revocation is checked at the backend, not in the app, because the cleanup is what
        // sends it.
        assertTrue(backend.statEvents().stream()
                .anyMatch(event -> "user_consent_revoked_by_user".equals(event.get("event"))));
    }

    @Test
    public void licensesRowListsEveryLicenceWithItsText() {
        acceptConditions();
        SettingsActivity screen = openSettings().get();
        screen.findViewById(R.id.textviewPrefLicenses).performClick();
        // Robolectric records the started activity instead of launching it, so it is built here
        // from the captured intent.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        LicensesActivity licenses = Robolectric.buildActivity(LicensesActivity.class, intent).setup().get();
        View toolbar = licenses.findViewById(R.id.toolbar);
        // The cast assumes the toolbar background is a plain colour; any other drawable throws
        // ClassCastException.
        assertReadable(licenses.findViewById(R.id.tv_header), ((ColorDrawable) toolbar.getBackground()).getColor());
        RecyclerView list = licenses.findViewById(R.id.licenses_list);
        // Robolectric does no layout by itself; measuring and laying the list out on a 1080 by
        // 5000 area makes the RecyclerView bind rows, so position 2 has a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);

        assertEquals(LicenseList.licenses.size(), list.getAdapter().getItemCount());
        // The third licence is opened, which requires at least three licences in the list.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(LicenseList.licenses.get(2).getLicenseText(), message.getText().toString());
    }

    @Test
    public void aftercallMorePageShortcutsAreReadable() {
        acceptConditions();
        // Built with a bare intent that carries no call data.
        CallerIdActivity aftercall = Robolectric.buildActivity(CallerIdActivity.class, new Intent(app, CallerIdActivity.class)).setup().get();
        // Idling lets the view pager add its pages before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        MoreViewPage more = (MoreViewPage) ((WicAftercallViewPager) aftercall.findViewById(R.id.aftercall_view_pager)).getPages()
                .stream().filter(MoreViewPage.class::isInstance).findFirst().get();
        // The shortcuts are the children of the first child of the page's root view.
        ViewGroup shortcuts = (ViewGroup) ((ViewGroup) more.getRootView()).getChildAt(0);
        assertEquals(7, shortcuts.getChildCount());
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            TextView shortcut = (TextView) shortcuts.getChildAt(i);
            assertFalse(shortcut.getResources().getResourceEntryName(shortcut.getId()) + " has no word", shortcut.getText().toString().trim().isEmpty());
            // Each shortcut background is a ripple whose layer 0 is a GradientDrawable; that
            // fill's default colour is the one text must contrast with.
            Drawable fill = ((RippleDrawable) shortcut.getBackground()).getDrawable(0);
            assertReadable(shortcut, ((GradientDrawable) fill).getColor().getDefaultColor());
        }
    }

    /** Text that stands out from its background (WCAG's 3:1 for large text). */
    private static void assertReadable(TextView text, int background) {
        // calculateContrast returns a ratio from 1 to 21, for example 21 for black on white and 1
        // for equal colours, and it throws if the background colour is not fully opaque.
        assertTrue(text.getResources().getResourceEntryName(text.getId()) + " unreadable", ColorUtils.calculateContrast(text.getCurrentTextColor(), background) >= 3);
    }

    private void acceptConditions() {
        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        // Both conditions are accepted through the host activity, which unlocks the settings rows.
        Calldorado.acceptConditions(host, conditions);
    }

    /** The host's call, then the activity it asked the system to start. */
    private ActivityController<SettingsActivity> openSettings() {
        Calldorado.createSettingsActivity(host);
        // createSettingsActivity only starts an activity, so its intent is taken from the host's
        // record of started activities.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; the controller is returned
        // so a test can pause and stop it later.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static boolean isOn(View row) {
        // Each row is a layout holding a switch_component, and the row is on when that switch is
        // checked.
        return ((CompoundButton) row.findViewById(R.id.switch_component)).isChecked();
    }

    private static void clickLatestDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recently shown dialog is searched, so steps must click in the order the
        // dialogs open.
        View button = findByText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        // Draining the looper after the click lets the next dialog or saved state appear before
        // the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View findByText(View root, String text) {
        View view = Views.withText(root, text);
        // A matched label that is not clickable gives way to its parent, for example a text inside
        // a clickable button layout; a null match, or a view whose parent is not a View, is
        // returned unchanged.
        return view == null || view.isClickable() || !(view.getParent() instanceof View) ? view : (View) view.getParent();
    }

    /** Lets the SDK's background work (cleanup task, stats workers, their HTTP calls) finish. */
    private void awaitBackground() {
        for (int i = 0; i < 50; i++) {
            // Each round moves the looper's clock on one second and then sleeps 50 ms of real time
            // so other threads can run, giving about 50 seconds of looper time and at least 2.5
            // seconds of wall time in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag makes the remaining sleeps throw at once, so the
                // loop ends its rounds without waiting.
                Thread.currentThread().interrupt();
            }
        }
    }
}
