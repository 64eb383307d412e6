/*
 * Keeps a small SQLite log of history events. captureHistory and addDummyHistoryEvent both go
 * through insert, which adds the current time and a type ("capture" or "dummy") to the entry text.
 * getAllEntries turns the rows back into one text line each, in insert order, and
 * deleteEntireHistory empties the table. Each public call opens its own HistoryDatabase helper and
 * closes the database before it returns, so no connection stays open between calls.
 */
package com.calldorado.util.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;

import java.util.Random;

import app.core.Logger;

/**
 * A local history of the SDK's install and upgrades: each capture stores the time, the SDK and app
 * versions, the client id and the install referrer, in the database "cdo_history.db". The debug
 * screen (HistoryFragment) lists, adds and deletes entries.
 */
public class HistoryUtil {
    private static final String TAG = "HistoryUtil";
    private static final String DB_NAME = "cdo_history.db";
    private static final String TABLE = "history";

    public static void captureHistory(Context context) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // The four values are joined into one "key=value, key=value" line, which is stored
        // unparsed as the entry text.
        String entry = "sdk=" + CalldoradoApplication.getInstance(context).getVersionName()
                + ", app=" + CalldoradoApplication.getInstance(context).getAppVersion()
                + ", clid=" + configs.getClientConfig().getGuid()
                + ", referral=" + configs.getCommunicationConfig().getGooglePlayReferral();
        insert(context, "capture", entry);
    }

    public static boolean addDummyHistoryEvent(Context context) {
        // The random number from 0 to 999 only makes dummy entries differ from one another; the
        // result is true only when the row was inserted.
        return insert(context, "dummy", "random=" + new Random().nextInt(1000));
    }

    public static HistoryList getAllEntries(Context context) {
        HistoryList list = new HistoryList();
        SQLiteDatabase db = new HistoryDatabase(context).getReadableDatabase();
        // Ordering by the autoincrement id returns the rows in insert order, oldest first; the
        // cursor columns are read by position in the order of this projection (time, type, entry).
        try (Cursor cursor = db.query(TABLE, new String[]{"time", "type", "entry"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // The stored milliseconds are shown through Date.toString, so a line reads "<date>
                // capture: sdk=..., app=...".
                list.add(new java.util.Date(cursor.getLong(0)) + " " + cursor.getString(1) + ": " + cursor.getString(2));
            }
        } finally {
            // The close is in finally, so the database is also closed when the query or the cursor
            // throws.
            db.close();
        }
        return list;
    }

    public static void deleteEntireHistory(Context context) {
        SQLiteDatabase db = new HistoryDatabase(context).getWritableDatabase();
        try {
            // A null where clause deletes every row; because of AUTOINCREMENT, later inserts do
            // not reuse the ids of deleted rows.
            db.delete(TABLE, null, null);
        } finally {
            db.close();
        }
    }

    private static boolean insert(Context context, String type, String entry) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("type", type);
        values.put("entry", entry);
        SQLiteDatabase db = new HistoryDatabase(context).getWritableDatabase();
        try {
            // SQLiteDatabase.insert reports a failure by returning -1 instead of throwing, which
            // is why the boolean result compares against -1.
            long id = db.insert(TABLE, null, values);
            Logger.logDebug(TAG, "history " + type + " stored as " + id + ": " + entry);
            return id != -1;
        } finally {
            db.close();
        }
    }

    private static class HistoryDatabase extends SQLiteOpenHelper {
        HistoryDatabase(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, type TEXT, entry TEXT)");
        }

        /**
         * The schema is at version 1 and onUpgrade does nothing, so changing the table needs a
         * version bump together with upgrade code here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
