package com.calldorado.sdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of data the collection writes, named by their tables. The connection and QoS records
 * are always collected; Wi-Fi scans, secondary cells and video results only while the stored
 * automation settings enable them.
 */
final class CollectionSettings {

    private static CollectionSettings instance;

    private final Context context;

    private CollectionSettings(Context context) {
        this.context = context;
    }

    static synchronized CollectionSettings getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new CollectionSettings(context);
        }
        return instance;
    }

    /**
     * Empty when there is no context, so nothing can be started without one.
     */
    final List<String> getEnabledDataTypes() {
        List<String> dataTypes = new ArrayList<>();
        if (context == null) {
            return dataTypes;
        }
        dataTypes.add(DbTables.connectionTableName);
        dataTypes.add(DbTables.qosTableName);
        if (AutomationConfig.isCollectingWifiScans()) {
            dataTypes.add(DbTables.wifiVisibilityTableName);
        }
        if (AutomationConfig.isSciEnabled()) {
            dataTypes.add(DbTables.sciTableName);
        }
        if (AutomationConfig.isVideoTestOnConnectivityChange() || AutomationConfig.isPeriodicVideoTestEnabled()) {
            dataTypes.add(DbTables.vTableName);
        }
        return dataTypes;
    }
}
