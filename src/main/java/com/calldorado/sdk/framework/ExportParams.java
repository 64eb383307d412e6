/*
 * Carries the inputs of one database export thread as final fields set once by the constructor:
 * the context, the open SQLiteDatabase and its name, the deployment key and the fromStart flag.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * What one database export thread works on.
 */
final class ExportParams
{
    final Context context;
    final String databaseName;
    final SQLiteDatabase database;
    final String deploymentKey;
    final boolean fromStart;

    ExportParams(Context context, String databaseName, SQLiteDatabase database, String deploymentKey, boolean fromStart) {
        this.context = context;
        this.databaseName = databaseName;
        this.database = database;
        this.deploymentKey = deploymentKey;
        this.fromStart = fromStart;
    }
}
