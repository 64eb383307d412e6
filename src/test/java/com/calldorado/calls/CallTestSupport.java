package com.calldorado.calls;

import android.telephony.TelephonyManager;
import android.view.View;

import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Robolectric keeps one class loader for all tests, so the SDK's singletons would keep the
 * previous test's Application: each test starts from a fresh process state instead.
 */
final class CallTestSupport {
    private static final String[] SINGLETONS = {
            "com.calldorado.CalldoradoApplication", "com.calldorado.configs.Configs",
            "app.core.SettingsHandler", "app.core.CallController", "app.core.LocalizedStrings",
            "app.core.RemoteConfigManager", "com.calldorado.blocking.BlockDbHandler",
            "app.core.WhitelistDbHandler", "app.core.BlockDatabase",
            "com.calldorado.ui.aftercall.reengagement.database.dao.EventRepository",
            "com.calldorado.permissions.AutoStartHelper", "com.calldorado.ui.wic.WicDialogActivity",
            "com.calldorado.search.contact.ContactApi"};

    private CallTestSupport() {
    }

    static void resetSdk() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        set("com.calldorado.receivers.chain.PhoneStateReceiver", "prevCallState", TelephonyManager.EXTRA_STATE_IDLE);
        set("com.calldorado.badge.SearchBadge", "wicRootView", null);
        Field listeners = Class.forName("com.calldorado.search.Search").getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        WorkManagerImpl.setDelegate(null);
    }

    private static void set(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }
}
