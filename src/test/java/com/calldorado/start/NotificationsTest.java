/*
 * Drives the SDK's notification receivers with broadcasts or a scheduled alarm, then checks
 * through Robolectric's shadow NotificationManager which notification ids are shown or cancelled
 * and what intent each notification's content PendingIntent would start. Most tests post an intent
 * with send, which idles the main looper so the receiver has run before the asserts; the
 * accepted-user reminder is posted later, so that test polls with HostRun.await. setUp registers a
 * launcher activity for the host package, so intents built to open the host app can resolve. The
 * reminder-record tests read AfterCallPreferences directly, and build fresh instances to check
 * what was stored.
 */
package com.calldorado.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.AfterCallPreferences;
import com.calldorado.notifications.CallReminderNotificationReceiver;
import com.calldorado.notifications.LocalNotificationReceiver;
import com.calldorado.notifications.ReoptinNotificationReceiver;
import com.calldorado.notifications.UpdateNotificationReceiver;
import com.calldorado.testing.BackendTest;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.testing.SdkTestEnv;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The SDK's notifications, from the alarm or broadcast that shows them to the screen they open. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends BackendTest {
    /**
     * The show action shared by the reminder and update receivers; the dismiss action is written
     * out where it is used.
     */
    private static final String SHOW = "com.calldorado.android.intent.NOTIFICATION_SHOW";
    /**
     * A canned search reply: return code 0 and one person item whose phone matches the queried
     * number; the reminder forwards it in its "search" extra and the test checks that the opened
     * intent still carries it.
     */
    private static final String SEARCH = "{\"ret\":0,\"phone\":\"+4570121314\",\"items\":[{\"id\":\"1\","
            + "\"name\":\"Ada Lovelace\",\"type\":\"person\",\"phones\":[{\"type\":\"work\",\"number\":\"+4570121314\"}]}]}";
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        notifications = app.getSystemService(NotificationManager.class);
        // The host app's launcher activity, which the opt-in notifications open.
        ComponentName launcher = new ComponentName(app.getPackageName(), "com.calldorado.host.HostActivity");
        // Registering the component with a MAIN/LAUNCHER filter lets a launch-intent lookup for
        // this package find it.
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    /**
     * sendBroadcast only queues delivery; idling the main looper runs the receiver's onReceive, so
     * the asserts after send see its direct effects, but not work it hands to other threads.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The saved intent of the content PendingIntent is what tapping the notification would start;
     * a notification without a content intent makes this throw.
     */
    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void reoptinAlarmFromTheServerConfigShowsTheReoptinNotification() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // These two server config values turn re-opt-in on and give its conditions string, which
        // the SDK reads when startSdk fetches the config.
        backend.setConfig("reoptin-enable", new JsonPrimitive(true));
        backend.setConfig("reoptin-notification-conditions", new JsonPrimitive("triggers=install;days=0;hours=0"));
        SdkTestEnv.startSdk();

        // Finds the alarm whose PendingIntent targets the re-opt-in receiver; if startSdk
        // scheduled none, get() throws NoSuchElementException and the test fails there.
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(scheduled -> ReoptinNotificationReceiver.class.getName().equals(
                        shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().get();
        // Fires the PendingIntent as AlarmManager would at its trigger time, then idles so the
        // broadcast reaches the receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(notifications).getNotification(0);
        assertNotNull(shown);
        assertTrue(opened(shown).getBooleanExtra("reOptinFromNotification", false));
    }

    @Test
    public void callReminderOpensTheAfterCallScreenForAnAcceptedUserAndIsDismissed() throws Exception {
        // Reminder id 2 carrying the canned search, the after-call screen name and screen type 3.
        Intent reminder = new Intent(app, CallReminderNotificationReceiver.class).setAction(SHOW)
                .putExtra("notificationId", 2).putExtra("search", SEARCH)
                .putExtra("screenName", "Aftercall").putExtra("screen_type", 3);
        send(reminder);
        // Before the SDK is started and accepted, the same intent shows nothing.
        assertNull(shadowOf(notifications).getNotification(2));

        SdkTestEnv.startAccepted();
        // After acceptance the notification appears only after background work, hence the await
        // instead of a direct check.
        send(reminder);
        HostRun.await("the reminder", () -> shadowOf(notifications).getNotification(2) != null);
        Intent afterCall = opened(shadowOf(notifications).getNotification(2));
        assertEquals(CallerIdActivity.class.getName(), afterCall.getComponent().getClassName());
        assertTrue(afterCall.getStringExtra("search").contains("4570121314"));

        // Dismissing with the same id removes notification 2.
        send(new Intent(app, CallReminderNotificationReceiver.class)
                .setAction("com.calldorado.android.intent.NOTIFICATION_DISMISS").putExtra("notificationId", 2));
        assertNull(shadowOf(notifications).getNotification(2));
    }

    /** Dismissing reminder 2 drops only its own record, not one whose number holds the digit 2. */
    @Test
    public void dismissingAReminderKeepsTheOtherReminderRecords() {
        AfterCallPreferences reminders = CalldoradoApplication.getInstance(app).getConfigs().getAftercallConfig();
        // Each record shows up in the number list as number, id and the third value joined by
        // commas, as the assertion below spells out.
        reminders.addAftercallNotification("+4570121314", 1, 3);
        reminders.addAftercallNotification("+4533445566", 2, 9);
        send(new Intent(app, CallReminderNotificationReceiver.class)
                .setAction("com.calldorado.android.intent.NOTIFICATION_DISMISS").putExtra("notificationId", 2));
        assertTrue(reminders.getAftercallNotificationNumberList().contains("+4570121314,1,3"));
        // The second record, id 2, is gone entirely while record 1 survives.
        assertFalse(reminders.getAftercallNotificationNumberList().contains("+4533445566"));
    }

    /** Reminder records are kept apart from the reminder slots and outlive a reload of the preferences. */
    @Test
    public void reminderRecordsOutliveAReload() {
        AfterCallPreferences reminders = CalldoradoApplication.getInstance(app).getConfigs().getAftercallConfig();
        // The slot list is set to a known value so the last assertion can prove that dismissing
        // leaves it untouched.
        reminders.setAftercallNotificationsList("none:0,none:0");
        reminders.addAftercallNotification("+4570121314", 1, 3);
        reminders.addAftercallNotification("+4533445566", 2, 9);
        // A new AfterCallPreferences reads the stored values afresh, so this proves the add
        // reached storage and did not just change the instance in hand.
        assertTrue(new AfterCallPreferences(app).getAftercallNotificationNumberList().contains("+4533445566,2,9"));
        send(new Intent(app, CallReminderNotificationReceiver.class)
                .setAction("com.calldorado.android.intent.NOTIFICATION_DISMISS").putExtra("notificationId", 2));
        AfterCallPreferences reloaded = new AfterCallPreferences(app);
        assertTrue(reloaded.getAftercallNotificationNumberList().contains("+4570121314,1,3"));
        assertFalse(reloaded.getAftercallNotificationNumberList().contains("+4533445566"));
        assertEquals("none:0,none:0", reloaded.getAftercallNotificationsList());
    }

    @Test
    public void updateOptinShowsOnlyWhenItSkipsTheConditions() {
        // Without skipConditions the update receiver shows nothing for id 5.
        send(new Intent(app, UpdateNotificationReceiver.class).setAction(SHOW).putExtra("notificationId", 5));
        assertNull(shadowOf(notifications).getNotification(5));

        send(new Intent(app, UpdateNotificationReceiver.class).setAction(SHOW).putExtra("notificationId", 5)
                .putExtra("skipConditions", true));
        assertTrue(opened(shadowOf(notifications).getNotification(5)).getBooleanExtra("updateOptinFromNotification", false));
    }

    @Test
    public void localNotificationOpensTheAfterCallScreenForTheNumber() {
        // No action is set; the explicit component alone routes it, and HEADER becomes the
        // notification title while PHONENUMBER is passed on to the after-call screen.
        send(new Intent(app, LocalNotificationReceiver.class).putExtra("HEADER", "Missed call")
                .putExtra("PHONENUMBER", "+4570121314"));

        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Missed call", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent afterCall = opened(shown);
        assertEquals(CallerIdActivity.class.getName(), afterCall.getComponent().getClassName());
        assertEquals("+4570121314", afterCall.getStringExtra("PHONENUMBER"));
    }
}
