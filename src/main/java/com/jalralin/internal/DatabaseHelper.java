/*
 * SQLite helper for "insight.db". onCreate creates the results and stats tables. insert stores one
 * test result as its TestType name, the current time and the serialized text. Any version upgrade
 * drops both tables and creates them again, so the stored rows are lost.
 */
package com.jalralin.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store of results: database "insight.db", table "results" (type, timestamp, the result
 * serialized by ObjectSerializer), and table "stats" for StatsDatabase.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "insight.db";
    static final String TABLE_RESULTS = "results";
    static final String TABLE_STATS = "stats";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_RESULTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, timestamp INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_STATS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, connectionType TEXT, "
                + "rttAvg INTEGER, downloadAvg REAL, uploadAvg REAL, success INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping both tables before onCreate discards every stored result and stat on an
        // upgrade; no rows are carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATS);
        onCreate(db);
    }

    /**
     * Synchronized, so concurrent callers insert one at a time through this helper; the result is
     * the new row id, or -1 when SQLite rejects the row.
     */
    public synchronized long insert(TestType type, Object result) {
        ContentValues values = new ContentValues();
        values.put("type", type.name());
        values.put("timestamp", System.currentTimeMillis());
        // The data column holds whatever text ObjectSerializer.serialize returns for the result.
        values.put("data", ObjectSerializer.serialize(result));
        return getWritableDatabase().insert(TABLE_RESULTS, null, values);
    }
}
