/*
 * Turns each finished SpeedtestResult into one row of start time, connection type, average RTT,
 * download and upload, and overall success. addEntry inserts it through DatabaseHelper and returns
 * the new row id.
 */
package com.jalralin.internal;

import android.content.ContentValues;

/**
 * The speed test history shown to the user: one summary row per result in DatabaseHelper's
 * "stats" table.
 */
public class StatsDatabase {
    private final DatabaseHelper databaseHelper;

    public StatsDatabase(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * synchronized so that concurrent calls on one instance insert one at a time.
     * SQLiteDatabase.insert returns -1 when the row cannot be written.
     */
    public synchronized long addEntry(SpeedtestResult result) {
        ContentValues values = new ContentValues();
        values.put("timestamp", result.TimeInfoOnStart.TimestampMillis);
        // String.valueOf stores the enum's name, or "null" if the field was set to null.
        values.put("connectionType", String.valueOf(result.RadioInfoOnStart.ConnectionType));
        values.put("rttAvg", result.LatencyTest.RttAvg);
        values.put("downloadAvg", result.DownloadTest.AvgValue);
        values.put("uploadAvg", result.UploadTest.AvgValue);
        // Stored as 1 only when latency, download and upload all succeeded; otherwise 0.
        values.put("success", result.LatencyTest.Success && result.DownloadTest.Success && result.UploadTest.Success ? 1 : 0);
        return databaseHelper.getWritableDatabase().insert(DatabaseHelper.TABLE_STATS, null, values);
    }
}
