package com.calldorado.calls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.role.RoleManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.telecom.CallScreeningService;
import com.calldorado.android.blocking.CalldoradoCallScreening;
import com.calldorado.badge.BadgeView;
import com.calldorado.badge.SearchBadge;
import com.calldorado.permissions.PermissionCheckActivity;
import com.calldorado.ui.dialogs.DialogHandler;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCallScreeningService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowRoleManager;
import java.util.List;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.host.HostActivity;
import com.calldorado.receivers.ForegroundService;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.wic.DialogLayout;
import com.calldorado.ui.wic.WICController;
import com.calldorado.ui.wic.WicDialogActivity;
import com.calldorado.testing.SdkTestEnv;
import com.calldorado.testing.Views;
import com.google.gson.JsonPrimitive;

import core.LocalizedStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import stubs.backend.StubBackend;

/**
 * A call as the system drives it (PHONE_STATE to the manifest receiver, the bound
 * ForegroundService), the in-call overlay (WIC) in both modes, its gestures, the after-call
 * decision at idle, blocking, permissions, dialogs, the badge and the host's colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallsTest {
    static final String PIZZA = "+4570121314";
    private Application app;
    private StubBackend backend;
    private ServiceController<ForegroundService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        CallTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        ShadowSettings.setCanDrawOverlays(true);
        backend = SdkTestEnv.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestEnv.awaitWorkDone();
        backend.stop();
    }

    /** The host starts the SDK and accepts the conditions; the server's config reply is stored. */
    private Configs startSdk() throws Exception {
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(host, conditions);
        Configs configs = SdkTestEnv.awaitInit();
        assertTrue(configs.getClientConfig().isSdkInitialized());
        service = Robolectric.buildService(ForegroundService.class).create();
        ComponentName name = new ComponentName(app, ForegroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, ForegroundService.class), name, service.get().onBind(null));
        return configs;
    }

    /** What the system does for a call state: the broadcast, the receiver's bind, the service start. */
    private void phoneState(String state, String number) {
        Intent broadcast = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            broadcast.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = null, next;
        // The receiver's bind and the service's own startForegroundService both record the intent:
        // the last one is the start the system delivers. Skips the install referrer's services.
        while ((next = shadowOf(app).getNextStartedService()) != null) if (next.hasExtra("extra_intent")) start = next;
        assertNotNull("PhoneStateReceiver started no ForegroundService for " + state, start);
        service.withIntent(start).startCommand(0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The caller lookup answers on WorkManager's worker thread: runs the main looper until it has. */
    static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private Notification callerNotification() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        return shadowOf(nm).getNotification(11553353);
    }

    private ViewGroup overlayWic() {
        WindowManager wm = app.getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.wic_upper_textview_header) != null) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    private Intent startedActivity(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Ringing starts ForegroundService in the foreground; its notification names the caller once the lookup answers. */
    @Test
    public void ringingRunsForegroundServiceWithCallerNotification() throws Exception {
        startSdk();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(await(() -> backend.commands().toString().contains("search")));
        assertTrue("caller not in the notification", await(() -> callerNotification() != null
                && String.valueOf(callerNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Harbour Pizza")));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** Overlay mode: the WIC window shows the server's caller; idle after an answered call opens CallerIdActivity. */
    @Test
    public void overlayWicShowsCallerAndIdleStartsAfterCall() throws Exception {
        startSdk();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        ViewGroup wic = overlayWic();
        assertNotNull("no WIC window", wic);
        await(() -> "Harbour Pizza".equals(text(wic, R.id.wic_upper_textview_header)));
        assertEquals("Harbour Pizza", text(wic, R.id.wic_upper_textview_header));
        assertEquals(View.VISIBLE, wic.findViewById(R.id.wic_upper_textview_body).getVisibility());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull("WIC window left after the call", overlayWic());
        assertNotNull(startedActivity(CallerIdActivity.class));
    }

    /** With caller ID turned off by the host, the WIC hides its row of action buttons. */
    @Test
    public void wicHidesActionRowWithCallerIdOff() throws Exception {
        startSdk();
        Calldorado.enableCallerId(app, false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        assertEquals(View.INVISIBLE, overlayWic().findViewById(R.id.wic_lower_holder).getVisibility());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** Activity mode: a hidden number rings without the call-log permission, and the WIC opens as WicDialogActivity. */
    private WicDialogActivity openActivityWicOnSearchField() throws Exception {
        backend.setConfig("use-overlay-wic", new JsonPrimitive(false));
        backend.setConfig("use-activity-wic", new JsonPrimitive(true));
        startSdk();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        // The controller starts the activity from a java.util.Timer thread after the WIC delay.
        Intent wicIntent = null;
        for (int i = 0; i < 60 && wicIntent == null; i++) {
            Thread.sleep(50);
            wicIntent = startedActivity(WicDialogActivity.class);
        }
        assertNotNull("WicDialogActivity not started", wicIntent);
        return Robolectric.buildActivity(WicDialogActivity.class, wicIntent).setup().get();
    }

    /** Activity mode: without the call-log permission the WIC opens as WicDialogActivity on its search field; the quick-SMS dialog opens in it. */
    @Test
    public void activityWicShowsSearchFieldAndQuickSmsDialog() throws Exception {
        WicDialogActivity activity = openActivityWicOnSearchField();
        ViewGroup root = activity.findViewById(R.id.rootDialogView);
        assertEquals(View.VISIBLE, root.findViewById(R.id.searchview_wic).getVisibility());

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("send_sms"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no quick-SMS dialog", root.getChildAt(0) instanceof DialogLayout);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** Back leaves the quick-SMS dialog open; its cancel puts the WIC back, passing touches outside it through again. */
    @Test
    public void quickSmsDialogKeepsBackAndCancelRestoresTouchPassThrough() throws Exception {
        backend.setConfig("use-overlay-wic", new JsonPrimitive(false));
        backend.setConfig("use-activity-wic", new JsonPrimitive(true));
        startSdk();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        WicDialogActivity activity = Robolectric.buildActivity(WicDialogActivity.class, new Intent(app, WicDialogActivity.class)).setup().get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("send_sms"));
        shadowOf(Looper.getMainLooper()).idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("back closed the quick-SMS dialog", activity.isFinishing());
        Views.withText(activity.findViewById(R.id.rootDialogView), LocalizedStrings.getInstance(activity).sendText.toUpperCase()).performClick();
        assertTrue("touches outside still held", (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** A call whose broadcasts carry no number is looked up with the number the call log gets. */
    @Test
    public void numberFromCallLogIsLookedUp() throws Exception {
        startSdk();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(() -> backend.commands().toString().contains("4522334455")));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** The system's call log with the call that just rang. */
    public static class CallLogProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor log = new MatrixCursor(new String[]{CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE});
            log.addRow(new Object[]{0L, System.currentTimeMillis(), "+4522334455", CallLog.Calls.INCOMING_TYPE});
            return log;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void touch(View view, int action, float x, float y, long down, long at) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Dragging the WIC stores its height, the next WIC opens there; a tap minimises; a fling dismisses. */
    @Test
    public void wicGestures() throws Exception {
        Configs configs = startSdk();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        ViewGroup wic = overlayWic();
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        touch(wic, MotionEvent.ACTION_DOWN, 10, 40, t, t); // on the caller picture, not an action button
        touch(wic, MotionEvent.ACTION_MOVE, 10, 200, t, t + 400);
        touch(wic, MotionEvent.ACTION_UP, 10, 200, t, t + 800);
        int saved = configs.getWicConfig().getWindowLastWicLocation();
        assertEquals(160, saved);

        boolean minimized = CalldoradoApplication.getInstance(app).getWicController().isMinimized();
        t = SystemClock.uptimeMillis();
        touch(wic, MotionEvent.ACTION_DOWN, 10, 40, t, t);
        touch(wic, MotionEvent.ACTION_UP, 10, 40, t, t + 400);
        assertEquals(!minimized, configs.getWicConfig().getWicMinimized());

        t = SystemClock.uptimeMillis();
        touch(wic, MotionEvent.ACTION_DOWN, 500, 100, t, t);
        touch(wic, MotionEvent.ACTION_MOVE, 200, 105, t, t + 20);
        touch(wic, MotionEvent.ACTION_UP, 20, 110, t, t + 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("fling left the WIC", overlayWic());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayWic().getLayoutParams();
        assertEquals(saved, params.y);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** A minimised WIC follows a drag to the left, slightly downward, and expands when let go past a third of its width. */
    @Test
    public void minimizedWicDraggedLeftExpands() throws Exception {
        startSdk();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        WICController controller = CalldoradoApplication.getInstance(app).getWicController();
        controller.minimizeOrExpand(true);
        ViewGroup wic = overlayWic();
        shadowOf(Looper.getMainLooper()).idle();
        int width = controller.getWicView().getWidth(); // dragged half of it
        long t = SystemClock.uptimeMillis();
        touch(wic, MotionEvent.ACTION_DOWN, width - 5, 40, t, t);
        touch(wic, MotionEvent.ACTION_MOVE, width - 25, 60, t, t + 200);
        touch(wic, MotionEvent.ACTION_MOVE, width / 2 - 5, 60, t, t + 400);
        touch(wic, MotionEvent.ACTION_UP, width / 2 - 5, 60, t, t + 800);
        assertFalse(controller.isMinimized());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** Activity mode: the WIC's search field in a window away from the screen's left edge: a tap on the number keeps it, one on the clear icon clears it. */
    @Test
    public void wicSearchFieldClearsOnlyAtItsIcon() throws Exception {
        WicDialogActivity activity = openActivityWicOnSearchField();
        EditText field = (EditText) Views.find(activity.findViewById(R.id.searchview_wic), v -> v instanceof EditText);
        field.setText("4522334455");
        shadowOf(Looper.getMainLooper()).idle();
        float dp = app.getResources().getDisplayMetrics().density;
        // raw X is on the screen, where the system placed the window 48dp from the left edge
        int[] inWindow = new int[2];
        field.getLocationInWindow(inWindow);
        for (float x : new float[]{field.getWidth() - 60 * dp, field.getWidth() - 10 * dp}) {
            long t = SystemClock.uptimeMillis();
            MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 48 * dp + inWindow[0] + x, inWindow[1] + 1, 0);
            up.offsetLocation(-48 * dp - inWindow[0], -inWindow[1]);
            field.dispatchTouchEvent(up);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(x < field.getWidth() - 40 * dp ? "4522334455" : "", field.getText().toString());
        }
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** A WIC created right after a destroy replaces the old window; the destroy's queued hide does not remove the new one. */
    @Test
    public void wicCreatedRightAfterDestroyReplacesOldWindow() throws Exception {
        startSdk();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        WICController controller = CalldoradoApplication.getInstance(app).getWicController();
        ViewGroup old = overlayWic();
        controller.destroy(true, "test");
        controller.create(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the new WIC was removed", controller.getWicView());
        assertTrue("old WIC window left", overlayWic() != null && overlayWic() != old);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** An emergency number, a number the user blocked, and settings that turn a call type off each keep the after-call screen away. */
    @Test
    public void afterCallDecisionRules() throws Exception {
        Configs configs = startSdk();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("dk");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "112");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull("after-call for an emergency call", startedActivity(CallerIdActivity.class));

        // The next ordinary call is not taken for a blocked one.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNotNull("no after-call for the call after an emergency call", startedActivity(CallerIdActivity.class));

        Calldorado.setSettings(app, settings(Calldorado.SettingsToggle.MISSED_CALL, false));
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull("after-call for a missed call with missed calls off", startedActivity(CallerIdActivity.class));

        Calldorado.setSettings(app, settings(Calldorado.SettingsToggle.MISSED_CALL, true));
        configs.getClientConfig().setSdkInitialized(false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull("after-call before the SDK is initialized", startedActivity(CallerIdActivity.class));

        // Without the overlay permission, the end of a call posts the notification that asks for it (API 29+).
        ShadowSettings.setCanDrawOverlays(false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(14423));
    }

    /** A call after the user declined the conditions does not record them as accepted. */
    @Test
    public void callKeepsDeclinedConditions() throws Exception {
        Configs configs = startSdk();
        Map<Calldorado.Condition, Boolean> declined = new HashMap<>();
        declined.put(Calldorado.Condition.EULA, false);
        declined.put(Calldorado.Condition.PRIVACY_POLICY, false);
        Calldorado.acceptConditions(app, declined);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse("a call accepted the declined terms", configs.getClientConfig().isEeaTermsAccepted());
    }

    /** A number on the block list rings: Mute silences the ringer through AudioManager until idle; HangUp keeps the after-call away. */
    @Test
    public void blockedNumberIsMutedOrHungUpWhileRinging() throws Exception {
        backend.setConfig("call-blocking-control", new JsonPrimitive(2));
        startSdk();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("dk");
        Calldorado.addBlockEntryIfNotPresent(app, "45", "70121314", "Pizza");
        Calldorado.setBlockType(app, Calldorado.BlockType.Mute);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));

        Calldorado.setBlockType(app, Calldorado.BlockType.HangUp);
        while (startedActivity(CallerIdActivity.class) != null) ;
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull("after-call for a hung-up blocked call", startedActivity(CallerIdActivity.class));
    }

    /** With no network country the locale's (US) is home: blocking internationals leaves a US number ringing. */
    @Test
    public void homeNumberRingsWithoutNetworkCountryWhenInternationalsAreBlocked() throws Exception {
        backend.setConfig("call-blocking-control", new JsonPrimitive(2));
        startSdk();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("");
        Calldorado.setBlockInternationalNumbers(app, true);
        Calldorado.setBlockType(app, Calldorado.BlockType.Mute);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+12025550123");
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    /** The system's call screening: a blocked number gets a disallow/reject answer, another number an allow answer. */
    @Test
    public void callScreeningDisallowsBlockedNumber() throws Exception {
        startSdk();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("dk");
        ShadowRoleManager roles = Shadow.extract(app.getSystemService(RoleManager.class));
        roles.addAvailableRole(RoleManager.ROLE_CALL_SCREENING);
        roles.addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        Calldorado.activateCallBlocking(app, true, null);
        Calldorado.addBlockEntryIfNotPresent(app, "45", "70121314", "Pizza");
        Calldorado.setBlockType(app, Calldorado.BlockType.HangUp);
        CalldoradoCallScreening screening = Robolectric.buildService(CalldoradoCallScreening.class).create().get();
        ShadowCallScreeningService shadow = Shadow.extract(screening);
        screening.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", "+4522334455", null)).build());
        assertFalse("a number not blocked was disallowed", shadow.getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
        screening.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", PIZZA, null)).build());
        CallScreeningService.CallResponse response = shadow.getLastRespondToCallInput().get().getCallResponse();
        assertTrue(response.getDisallowCall() && response.getRejectCall());
    }

    /** RequestPermissions opens PermissionCheckActivity for the missing ones; the user's answers reach the host's callback; hasPermission reads the grants. */
    @Test
    public void requestPermissionsReportsAnswersToHost() throws Exception {
        startSdk();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(Calldorado.hasPermission(app, Manifest.permission.WRITE_CONTACTS));
        assertTrue(Calldorado.hasPermission(app, Manifest.permission.READ_PHONE_STATE));
        Map<String, Integer> answers = new HashMap<>();
        Calldorado.requestPermissions(app, null, true, (success, names, results) -> {
            for (int i = 0; i < names.length; i++) answers.put(names[i], results[i]);
        });
        Intent check = startedActivity(PermissionCheckActivity.class);
        assertNotNull("no PermissionCheckActivity", check);
        PermissionCheckActivity activity = Robolectric.buildActivity(PermissionCheckActivity.class, check).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Manifest.permission.WRITE_CONTACTS.equals(request.requestedPermissions[i]) ? 0 : -1;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(0), answers.get(Manifest.permission.WRITE_CONTACTS));
        // A denial without a rationale to show is reported as 2, "don't ask again".
        assertEquals(Integer.valueOf(2), answers.get(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertTrue(Calldorado.hasPermission(app, Manifest.permission.WRITE_CONTACTS));
        // The "don't ask again" answer is kept: the next request has nothing left to ask.
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Calldorado.requestPermissions(app, null, true, (success, names, codes) -> { });
        assertNull("a permission denied for good was asked again", startedActivity(PermissionCheckActivity.class));
    }

    /** Call on the after-call without the phone permission: the system prompt is asked once; once it came back denied for good, the click opens the app's settings. */
    @Test
    public void callClickAfterPhoneDeniedForGoodOpensSettings() throws Exception {
        startSdk();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        CallerIdActivity afterCall = Robolectric.buildActivity(CallerIdActivity.class, startedActivity(CallerIdActivity.class)).setup().get();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        com.calldorado.util.TelephonyUtil.handleCallClick(afterCall, PIZZA);
        ShadowActivity.PermissionsRequest request = shadowOf(afterCall).getLastRequestedPermission();
        assertEquals(68, request.requestCode);
        afterCall.onRequestPermissionsResult(68, request.requestedPermissions, new int[]{-1});
        while (shadowOf(app).getNextStartedActivity() != null) ;
        com.calldorado.util.TelephonyUtil.handleCallClick(afterCall, PIZZA);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings == null ? null : settings.getAction());
    }

    /** RequestOverlayPermission without the overlay grant goes through PermissionCheckActivity and the system screen; the grant reaches the host. */
    @Test
    public void requestOverlayPermissionReportsGrant() throws Exception {
        Boolean[] granted = {null};
        PermissionCheckActivity activity = openOverlayPrompt(granted);
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        clickText(prompt.getWindow().getDecorView(), app.getString(android.R.string.ok));
        ShadowActivity.IntentForResult settings;
        while ((settings = shadowOf(activity).getNextStartedActivityForResult()) != null
                && !android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.intent.getAction())) ;
        assertNotNull("overlay settings not opened", settings);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        await(() -> granted[0] != null);
        assertEquals(Boolean.TRUE, granted[0]);
    }

    /** Back on the overlay prompt refuses it; the refusal reaches the host. */
    @Test
    public void overlayPromptBackReportsRefusal() throws Exception {
        Boolean[] granted = {null};
        openOverlayPrompt(granted);
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, granted[0]);
    }

    /** Started SDK, no overlay grant: requestOverlayPermission opens PermissionCheckActivity with its overlay prompt; the host's answer goes to granted[0]. */
    private PermissionCheckActivity openOverlayPrompt(Boolean[] granted) throws Exception {
        startSdk();
        ShadowSettings.setCanDrawOverlays(false);
        Calldorado.requestOverlayPermission(app, g -> granted[0] = g);
        Intent check = startedActivity(PermissionCheckActivity.class);
        assertNotNull("no PermissionCheckActivity", check);
        PermissionCheckActivity activity = Robolectric.buildActivity(PermissionCheckActivity.class, check).setup().get();
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue("no overlay prompt", prompt != null && prompt.isShowing());
        return activity;
    }

    /** On a Xiaomi with its security centre, requestPermissions shows the auto-start prompt; its button opens the vendor's auto-start screen and the return answers the host. */
    @Test
    public void autoStartPromptOpensVendorScreen() throws Exception {
        startSdk();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo security = new PackageInfo();
        security.packageName = "com.miui.securitycenter";
        security.applicationInfo = new ApplicationInfo();
        security.applicationInfo.packageName = security.packageName;
        shadowOf(app.getPackageManager()).installPackage(security);
        String brand = Build.BRAND;
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        try {
            String[][] answered = {null};
            Calldorado.requestPermissions(app, null, true, (success, names, results) -> answered[0] = names);
            Intent check = startedActivity(PermissionCheckActivity.class);
            assertNotNull("no PermissionCheckActivity", check);
            PermissionCheckActivity activity = Robolectric.buildActivity(PermissionCheckActivity.class, check).setup().get();
            android.app.Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue("no auto-start prompt", prompt != null && prompt.isShowing());
            assertEquals(LocalizedStrings.getInstance(app).autoStartDefaultText, find(prompt.getWindow().getDecorView(), TextView.class).getText().toString());
            clickText(prompt.getWindow().getDecorView(), LocalizedStrings.getInstance(app).autoStartButtonText);
            ShadowActivity.IntentForResult vendor = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull("auto-start screen not opened", vendor);
            assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"), vendor.intent.getComponent());
            assertFalse(prompt.isShowing());
            shadowOf(activity).receiveResult(vendor.intent, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            // finishAutoRun reports an empty result whatever was asked before.
            assertArrayEquals(new String[0], answered[0]);
            assertTrue(activity.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
    }

    static List<android.widget.Button> findButtons(View root) {
        List<android.widget.Button> found = new java.util.ArrayList<>();
        if (root instanceof android.widget.Button) found.add((android.widget.Button) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(findButtons(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    static <T extends View> T find(View root, Class<T> type) {
        return type.cast(Views.find(root, type::isInstance));
    }

    /** Each of DialogHandler's dialogs opens on the host activity with its own content. */
    @Test
    public void dialogsOpenWithTheirLayouts() throws Exception {
        startSdk();
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        DialogHandler.showRatingDialog(host, new app.core.RatingCallback() {
            @Override public void onWriteReview(float rating) { }
            @Override public void onRatingSubmitted(float rating) { }
        });
        View rating = shownDialog();
        assertNotNull(find(rating, com.calldorado.ui.views.CustomRatingBar.class));
        DialogHandler.showEulaDialog(host, () -> { });
        assertNotNull(shownDialog().findViewById(R.id.page_acceptance_btn));
        DialogHandler.showFeedbackDialog(host, false, text -> { });
        assertNotNull(find(shownDialog(), android.widget.EditText.class));
        DialogHandler.showIdentifyContactDialog(host, true, (dialog, text) -> { });
        assertNotNull(find(shownDialog(), android.widget.EditText.class));
        DialogHandler.showReminderDialog(host, new DialogHandler.ReminderCallback() {
            @Override public void onReminderScheduled(long delayMillis) { }
            @Override public void onReminderCancelled() { }
        });
        assertTrue(findButtons(shownDialog()).size() > 0);
        DialogHandler.showQuickSmsDialog(host, true, new DialogHandler.SMSCallback() {
            @Override public void onMessageSelected(String message) { }
            @Override public void onCancelled() { }
        });
        assertTrue(findButtons(shownDialog()).size() > 0);
        DialogHandler.showWebDialog(host, "about:blank");
        assertNotNull(find(shownDialog(), android.webkit.WebView.class));
        ViewGroup popup = DialogHandler.createPopupLayout(host, "popup", new DialogHandler.DismissCallback() {
            @Override public void onConfirmed() { }
            @Override public void onDismissed() { }
        }, new android.widget.FrameLayout(host), false);
        assertTrue(String.valueOf(find(popup, TextView.class).getText()).contains("popup"));
    }

    /** The reminder dialog's save schedules only a delay chosen in that dialog, not one left from an earlier one. */
    @Test
    public void reminderSaveNeedsADelayChosenInThatDialog() throws Exception {
        startSdk();
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        List<Long> scheduled = new java.util.ArrayList<>();
        DialogHandler.ReminderCallback callback = new DialogHandler.ReminderCallback() {
            @Override public void onReminderScheduled(long delayMillis) { scheduled.add(delayMillis); }
            @Override public void onReminderCancelled() { }
        };
        String save = LocalizedStrings.getInstance(host).sendText.toUpperCase(java.util.Locale.getDefault());
        DialogHandler.showReminderDialog(host, callback);
        View first = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.widget.ListView options = find(first, android.widget.ListView.class);
        options.getAdapter().getView(0, null, options).performClick(); // in 5 minutes
        Views.withText(first, save).performClick();
        DialogHandler.showReminderDialog(host, callback);
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), save).performClick();
        assertEquals(List.of(300000L), scheduled);
    }

    private static View shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("dialog not showing", dialog != null && dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        dialog.dismiss();
        return root;
    }

    /** Leaving the after-call shows the back badge in an overlay window; a tap brings CallerIdActivity back and removes it. */
    @Test
    public void badgeBringsAfterCallBack() throws Exception {
        startSdk();
        // The screen the badge is left from; not HostActivity, whose onCreate would start the SDK again meanwhile.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchBadge.create(host);
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = app.getSystemService(WindowManager.class);
        BadgeView badge = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof BadgeView) badge = (BadgeView) view;
        }
        assertNotNull("no badge window", badge);
        while (startedActivity(CallerIdActivity.class) != null) ;
        badge.performClick();
        assertNotNull(startedActivity(CallerIdActivity.class));
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(badge));
    }

    /** WIC colours from the host show on the WIC; resetColors takes them off. */
    @Test
    public void hostColoursShowOnWic() throws Exception {
        backend.setConfig("force-default-ui", new JsonPrimitive(false)); // the server may force the default look
        startSdk();
        Calldorado.setCalldoradoWICColors(app, Color.RED, Color.BLUE);
        assertEquals(Color.RED, wicHeaderColour());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        Calldorado.resetColors(app);
        HashMap<Calldorado.ColorElement, Integer> colors = new HashMap<>();
        colors.put(Calldorado.ColorElement.MainTextColor, Color.GREEN);
        Calldorado.setCustomColors(app, colors);
        assertEquals(Color.GREEN, wicHeaderColour());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    static HashMap<Calldorado.SettingsToggle, Boolean> settings(Calldorado.SettingsToggle toggle, boolean on) {
        HashMap<Calldorado.SettingsToggle, Boolean> map = new HashMap<>();
        map.put(toggle, on);
        return map;
    }

    /** Clicks the text view showing text, or its parent where it is not clickable itself (some SDK dialogs draw their buttons as text in a layout). */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) root).getText()))) {
            (root.isClickable() ? root : (View) root.getParent()).performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** Rings with a private caller (a business's name is always white) and reads the WIC header's colour once the lookup names him. */
    private int wicHeaderColour() throws InterruptedException {
        while (shadowOf(app).getNextStartedService() != null) ; // an earlier call's leftover service starts
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4522334455");
        ViewGroup wic = overlayWic();
        assertTrue(await(() -> "Anna Jensen".equals(text(wic, R.id.wic_upper_textview_header))));
        return ((TextView) wic.findViewById(R.id.wic_upper_textview_header)).getCurrentTextColor();
    }
}
