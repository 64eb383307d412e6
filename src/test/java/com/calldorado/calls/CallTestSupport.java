package com.calldorado.calls;

import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Robolectric keeps one class loader for all tests, so the SDK's singletons would keep the
 * previous test's Application: each test starts from a fresh process state instead.
 */
final class CallTestSupport {
    private CallTestSupport() {
    }

    /** What SdkTestEnv.startBackend() does not forget: the call path's remembered state. */
    static void resetSdk() throws Exception {
        set("com.calldorado.receivers.chain.PhoneStateReceiver", "prevCallState", TelephonyManager.EXTRA_STATE_IDLE);
        set("com.calldorado.badge.SearchBadge", "wicRootView", null);
        Field listeners = Class.forName("com.calldorado.search.Search").getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    private static void set(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }
}
