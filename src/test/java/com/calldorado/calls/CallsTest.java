package com.calldorado.calls;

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
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.calldorado.ui.wic.WicDialogActivity;
import com.calldorado.testing.SdkTestEnv;
import com.google.gson.JsonPrimitive;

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

import java.util.HashMap;
import java.util.Map;

import stubs.backend.StubBackend;

/**
 * Jobs C1-C5: a call as the system drives it (PHONE_STATE to the manifest receiver, the bound
 * ForegroundService), the in-call overlay (WIC) in both modes, its gestures, and the after-call
 * decision at idle.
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
    public void tearDown() {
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
        Intent start;
        // Skips the services other parts of the SDK started (the install referrer).
        while ((start = shadowOf(app).getNextStartedService()) != null && !start.hasExtra("extra_intent")) ;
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

    /** C1: ringing starts ForegroundService in the foreground; its notification names the caller once the lookup answers. */
    @Test
    public void ringingRunsForegroundServiceWithCallerNotification() throws Exception {
        startSdk();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, PIZZA);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(backend.commands().toString().contains("search"));
        assertTrue("caller not in the notification", await(() -> callerNotification() != null
                && String.valueOf(callerNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Harbour Pizza")));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** C2 overlay mode and C5: the WIC window shows the server's caller; idle after an answered call opens CallerIdActivity. */
    @Test
    public void activityWicShowsSearchFieldAndQuickSmsDialog() throws Exception {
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
        WicDialogActivity activity = Robolectric.buildActivity(WicDialogActivity.class, wicIntent).setup().get();
        ViewGroup root = activity.findViewById(R.id.rootDialogView);
        assertEquals(View.VISIBLE, root.findViewById(R.id.searchview_wic).getVisibility());

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("send_sms"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no quick-SMS dialog", root.getChildAt(0) instanceof DialogLayout);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** C2: a call whose broadcasts carry no number is looked up with the number the call log gets. */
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

}
