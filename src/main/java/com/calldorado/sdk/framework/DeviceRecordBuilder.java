/*
 * Maps device attributes to one Device row and reads back the newest row for comparison. build
 * only fills a ContentValues; the caller inserts it. TD29 is not an argument but the static
 * timestamp, so rows built before any export carry the low sentinel. getDeviceBundle reads the
 * highest _id row and returns a subset, typing each value the way build stored it: TD12 as long,
 * TD21 as int, the rest as strings.
 */
package com.calldorado.sdk.framework;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * Builds and reads the rows of the Device table (DbTables.createDeviceTableSql). Every data
 * column is NOT NULL, so build fills all 52 of them: 51 from its arguments, in column order, and
 * TD29 from the time of the last export or archive given to setTimestamp.
 */
final class DeviceRecordBuilder {

    /**
     * Alias so the query below and callers name the same table as DbTables.
     */
    static final String TABLE_NAME = DbTables.deviceTableName;

    /**
     * Unix seconds of the last export or archive in this process; the low sentinel before the
     * first one.
     */
    private static volatile long timestamp = SdkConfig.getLowSentinel();

    private DeviceRecordBuilder() {
    }

    /**
     * This is a volatile write, so a row built on another thread sees the new value. The value is
     * stored as given, with no unit conversion.
     */
    static void setTimestamp(long timestampSeconds) {
        timestamp = timestampSeconds;
    }

    /**
     * All arguments are positional and many share a type. Swapping two String arguments still
     * compiles but puts the values in the wrong columns, so callers must keep the order. Column
     * names are not contiguous; there is no D2 or TD15.
     */
    static ContentValues build(String uid, String manufacturer, String model, String androidVersion,
                               String buildId, int recordVersion, long startTime, long creationDate,
                               String screenResolution, long memoryTotal, long storageTotal,
                               String packageName, String packageVersion, String language,
                               String country, String simCountry, String operator,
                               String isoCountry, int rootStatus, String installId, int sdkCount,
                               String sdkVersion, long alignedInstallTime, String httpAgent,
                               String sdkId, String deploymentKey, String mcc, String mnc,
                               String homeMcc, String homeMnc, String telephonyMcc,
                               String telephonyMnc, String telephonyIsoCountry,
                               String typeAllocationCode, int sixGhzWifiSupport,
                               String socManufacturer, String socModel, String supportedWifiBands,
                               String videoPlayerVersion, int esimSupport, int locationAccuracy,
                               String board, String brand, String hardwareId, String host,
                               String radioVersion, String hostTargetSdkVersion, int slicingSupport,
                               int phoneType, int androidApiVersion, String systemInfo) {
        ContentValues cv = new ContentValues();
        cv.put("UID", uid);
        cv.put("D0", manufacturer);
        cv.put("D1", model);
        cv.put("D3", androidVersion);
        cv.put("T7", buildId);
        cv.put("T8", recordVersion);
        cv.put("T9", startTime);
        cv.put("CD", creationDate);
        cv.put("TD10", screenResolution);
        cv.put("TD11", memoryTotal);
        cv.put("TD12", storageTotal);
        cv.put("TD13", packageName);
        cv.put("TD14", packageVersion);
        cv.put("TD16", language);
        cv.put("TD17", country);
        cv.put("TD18", simCountry);
        cv.put("TD19", operator);
        cv.put("TD20", isoCountry);
        cv.put("TD21", rootStatus);
        cv.put("TD22", installId);
        cv.put("TD23", sdkCount);
        cv.put("TD24", sdkVersion);
        cv.put("TD25", alignedInstallTime);
        cv.put("TD26", httpAgent);
        cv.put("TD27", sdkId);
        cv.put("TD28", deploymentKey);
        // The timestamp is read when the row is built. Two rows built on either side of an export
        // therefore carry different TD29 values.
        cv.put("TD29", timestamp);
        cv.put("TD30", mcc);
        cv.put("TD31", mnc);
        cv.put("TD32", homeMcc);
        cv.put("TD33", homeMnc);
        cv.put("TD34", telephonyMcc);
        cv.put("TD35", telephonyMnc);
        cv.put("TD36", telephonyIsoCountry);
        cv.put("TD37", typeAllocationCode);
        cv.put("TD38", sixGhzWifiSupport);
        cv.put("TD39", socManufacturer);
        cv.put("TD40", socModel);
        cv.put("TD41", supportedWifiBands);
        cv.put("TD42", videoPlayerVersion);
        cv.put("TD43", esimSupport);
        cv.put("TD44", locationAccuracy);
        cv.put("TD45", board);
        cv.put("TD46", brand);
        cv.put("TD47", hardwareId);
        cv.put("TD48", host);
        cv.put("TD49", radioVersion);
        cv.put("TD50", hostTargetSdkVersion);
        cv.put("TD51", slicingSupport);
        cv.put("TD52", phoneType);
        cv.put("TD53", androidApiVersion);
        cv.put("TD54", systemInfo);
        return cv;
    }

    /**
     * The columns of the newest Device row that the change checks compare with the current
     * device: UID, D3, TD12, TD14, TD16, TD17, TD21, TD24, TD26, TD27 and TD54. Null when the
     * table is empty, the database is not open or the query fails.
     */
    static Bundle getDeviceBundle() {
        SQLiteDatabase database = AppConfig.getDatabase();
        // Checking for an empty table first avoids the query altogether. Callers cannot tell this
        // null from the ones returned on failure.
        if (database == null || DatabaseUtilities.isTableEmpty(TABLE_NAME)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The newest row is taken to be the highest _id. The selection arguments are empty
            // because the query has no placeholders.
            cursor = database.rawQuery("SELECT UID, D3, TD12, TD14, TD16, TD17, TD21, TD24, TD26, TD27, TD54 FROM "
                    + TABLE_NAME + " ORDER BY _id DESC LIMIT 1", new String[]{});
            // This also covers a row that disappeared between the empty check and the query.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putString("UID", cursor.getString(0));
            bundle.putString("D3", cursor.getString(1));
            // Getter types match how build stored each column: TD12 from a long, TD21 from an int.
            // Callers reading the Bundle with getLong or getInt depend on these types.
            bundle.putLong("TD12", cursor.getLong(2));
            bundle.putString("TD14", cursor.getString(3));
            bundle.putString("TD16", cursor.getString(4));
            bundle.putString("TD17", cursor.getString(5));
            bundle.putInt("TD21", cursor.getInt(6));
            bundle.putString("TD24", cursor.getString(7));
            bundle.putString("TD26", cursor.getString(8));
            bundle.putString("TD27", cursor.getString(9));
            bundle.putString("TD54", cursor.getString(10));
            return bundle;
        } catch (Exception e) {
            Logger.error("TNAT_DBTABLE_Device", "Error retrieving the last device row", e);
            return null;
        } finally {
            // Runs on every path, including the early return above. The cursor is still null here
            // when rawQuery threw.
            DatabaseUtilityFunctions.closeCursor(cursor);
        }
    }
}
