/*
 * Stores and queries connection records in an SQLite table, one row per connection episode. A
 * snapshot is mapped to column values with C5 set to zero, and C5 later receives an end timestamp
 * that closes the row. Reads target either the newest row (highest _id) or a row chosen by _id,
 * and they report failure through fixed values such as -32768, -1 or a Bundle without a true
 * "status" flag after catching exceptions from their queries. shouldStartNewConnection compares a
 * fresh snapshot with the newest row, using Wi-Fi identifiers or mobile cell fields, to decide
 * whether a new row is needed. The database comes from AppConfig.getDatabase, and most methods
 * return a default early when it yields null.
 */
package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * Holds static members only and is not visible outside its package.
 */
final class ConnectionTable {

    /**
     * Comes from DbTables, and every query here concatenates it directly into its SQL text.
     */
    static final String TABLE_NAME = DbTables.connectionTableName;
    /**
     * Each lock serialises calls to just one method, and different methods use different locks.
     * For example, updateEndTimestamp can run while getLastConnectionTimes reads the same row.
     */
    private static final Object LOCK_CONNECTION_END_TIMESTAMP = new Object();
    private static final Object LOCK_GET_LAST_CONNECTION_ID = new Object();
    private static final Object LOCK_GET_LAST_CONNECTION_INFO = new Object();
    private static final Object LOCK_GET_LAST_CONNECTION_TIMES = new Object();

    /**
     * Maps a snapshot to a ContentValues row keyed by the table's column names. Every field comes
     * from the snapshot except two: C5 is fixed at zero and TC39 is taken from
     * SdkConfig.getDefaultPriority. The zero in C5 is what isConnectionOpen and the
     * shouldStartNewConnection checks read as an open connection.
     */
    static ContentValues toContentValues(ConnectionSnapshot connResult) {

        ContentValues values = new ContentValues();
        // C0 holds the connection type's rep number. shouldStartNewConnection passes this same
        // integer to ConnectivityState.fromRepNumber, and the comparisons read it back.
        values.put("C0", connResult.getConnectionType().getRepNumber());
        values.put("C1", connResult.getTechnology());
        values.put("C3", connResult.getServiceProvider());
        values.put("C4", connResult.getTimestampSeconds());
        values.put("C5", 0); // C5 is inserted as zero as we don't yet have the disconnection timestamp
        values.put("C6", connResult.getCellId());
        values.put("C7", connResult.getLocationAreaCode());
        values.put("C8", connResult.getBssid());
        values.put("C9", connResult.getSsid());
        values.put("T11", connResult.getDhcpResponseTime());
        values.put("T12", connResult.getAuthenticationTime());
        values.put("TC15", connResult.getMobileCountryCode());
        values.put("TC16", connResult.getMobileNetworkCode());
        values.put("TC17", connResult.getTimeZone());
        values.put("TC18", connResult.getPhysicalCellId());
        values.put("TC19", connResult.getMobileChannel());
        values.put("TC20", connResult.getWifiFrequency());
        values.put("TC21", connResult.getBsic());
        values.put("TC22", connResult.getPrimaryScramblingCode());
        values.put("TC23", connResult.getBandwidth());
        values.put("TC24", connResult.getCellProfileId());
        values.put("TC25", connResult.getCellMobileCountryCode());
        values.put("TC26", connResult.getCellMobileNetworkCode());
        values.put("TC27", connResult.getCellType());
        values.put("TC28", connResult.getWifiChannelWidth());
        values.put("TC29", connResult.getWifiStandard());
        values.put("TC30", connResult.getCellBands());
        values.put("TC31", connResult.getPlmnList());
        values.put("TC32", connResult.getMeteredness());
        values.put("TC33", connResult.getEqPlmnList());
        values.put("TC34", connResult.getWifiProvider());
        values.put("TC35", connResult.getNetworkCaps());
        values.put("TC36", connResult.getDataAllowed());
        values.put("TC37", connResult.getNoDataReasons());
        values.put("TC38", connResult.getWifiSecurityType());
        values.put("TC39", SdkConfig.getDefaultPriority());
        values.put("TC40", connResult.getCellConnectionStatus());
        values.put("TC41", connResult.getNrBearer());
        values.put("TC42", connResult.getNetworkConnectionType());
        values.put("TC43", connResult.getPreferredNetworkMode());

        return values;
    }

    /**
     * Writes timestamp into C5 of the row with the highest _id, closing that row, and returns its
     * _id. It returns -32768 when the table is empty, the database is null or anything throws. It
     * returns 0 without writing when getLastRecordId yields 0. Example: if the newest row has _id
     * 12, its C5 becomes timestamp and the method returns 12.
     */
    static int updateEndTimestamp(final long timestamp) {
        synchronized (LOCK_CONNECTION_END_TIMESTAMP) {
            SdkConfig.getLowSentinel();
            if (!DatabaseUtilities.isTableEmpty(TABLE_NAME)) {
                int lastRecordId;
                try {
                    SQLiteDatabase db = AppConfig.getDatabase();
                    if (db == null) {
                        // The same -32768 also comes back for an empty table or an exception, so a
                        // caller cannot tell these cases apart.
                        return -32768;
                    }
                    lastRecordId = DatabaseUtilityFunctions.getLastRecordId(db, TABLE_NAME);
                    if (lastRecordId != 0) {
                        ContentValues values = new ContentValues();
                        values.put("C5", timestamp);
                        // The id is quoted as a string literal, giving a clause such as _id='12'.
                        String whereClause = "_id" + "='" + lastRecordId + "'";
                        // Only C5 is written; every other column of the row keeps its value.
                        DatabaseHelper.executeOperation(values, TABLE_NAME, "CTable", whereClause, DatabaseHelper.DbOperation.UPDATE, null, null);
                    }
                } catch (Exception e) {
                    Logger.error("CTable", "Error Executing Update End Connect Timestamp", e);
                    SdkConfig.getLowSentinel();
                    return -32768;
                }
                // This line is also reached when lastRecordId is 0, in which case nothing was
                // updated.
                return lastRecordId;
            } else {
                return -32768; // Table is empty there's no record to update
            }
        }
    }

    /**
     * Sets C5 of the newest row back to 0, so isConnectionOpen and the shouldStartNewConnection
     * checks treat that row as open again. It returns the same values as updateEndTimestamp.
     */
    static int resetEndTimestamp() {
        return updateEndTimestamp(0L);
    }

    /**
     * Searches the ConnectionTable for C5 the connection end timestamp, which is 0 if the connection
     * is still open
     *
     * @return true if connection is still open and false if it has been closed.
     */
    static boolean isConnectionOpen() {
        SdkConfig.getLowSentinel();
        // The start value -32768 stays when the table is empty or C5 is NULL. Because it isn't 0,
        // the method then returns false.
        long endTimestamp = -32768L;
        if (!DatabaseUtilities.isTableEmpty(TABLE_NAME)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = AppConfig.getDatabase();
                if (db == null) {
                    return false;
                }

                // Reads only the newest row. C5 is read as a string and parsed, so a non-numeric
                // value throws into the catch and gives false.
                String selectQuery = "Select " + "C5" + " FROM " + TABLE_NAME + " ORDER BY " + "_id" + " DESC LIMIT 1";
                cursor = db.rawQuery(selectQuery, new String[]{});

                if (cursor.moveToFirst()) {
                    String endTimeString = cursor.getString(0);
                    if (endTimeString != null) {
                        endTimestamp = Long.parseLong(endTimeString);
                    }
                }
            } catch (Exception e) {
                Logger.error("CTable", "Error retrieving the start of Connection timestamp", e);
                SdkConfig.getLowSentinel();
                return false;
            } finally {
                DatabaseUtilityFunctions.closeCursor(cursor);
            }
        }
        return endTimestamp == 0;
    }

    /**
     * Returns C4, the start timestamp, of the newest row. It returns -32768 when the table is
     * empty, the database is null, C4 is NULL or reading fails.
     */
    static long getLastStartTime() {
        SdkConfig.getLowSentinel();
        long start = -32768L;

        if (!DatabaseUtilities.isTableEmpty(TABLE_NAME)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = AppConfig.getDatabase();
                if (db == null) {
                    return -32768L;
                }

                String selectQuery = "Select " + "C4" + " FROM " + TABLE_NAME + " ORDER BY " + "_id" + " DESC LIMIT 1";
                cursor = db.rawQuery(selectQuery, new String[]{});

                if (cursor.moveToFirst()) {
                    String startTimeString = cursor.getString(0);
                    if (startTimeString != null) {
                        start = Long.parseLong(startTimeString);
                    }
                }
            } catch (Exception e) {
                Logger.error("CTable", "Error retrieving the start of Connection timestamp", e);
                SdkConfig.getLowSentinel();
                return -32768L;
            } finally {
                DatabaseUtilityFunctions.closeCursor(cursor);
            }
        }

        return start;
    }


    /**
     * Reads one column of the row with the given _id and parses it as a long. columnName goes into
     * the SQL unchanged, so it must name a column of this table; an unknown name makes rawQuery
     * throw and the method returns -32768. A missing id, a NULL value or an empty table also gives
     * -32768. Example: connID 7 with "C5" returns C5 of row 7, which is 0 if that row is still
     * open.
     */
    static long getConnectionLongColumn(int connID, String columnName) {
        SdkConfig.getLowSentinel();
        long returnValue = -32768L;
        if (!DatabaseUtilities.isTableEmpty(TABLE_NAME)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = AppConfig.getDatabase();
                if (db == null) {
                    return -32768L;
                }

                String selectQuery = "Select " + columnName + " FROM " + TABLE_NAME +
                        " WHERE " + "_id" + "=" + connID +
                        " LIMIT 1";
                cursor = db.rawQuery(selectQuery, new String[]{});

                if (cursor.moveToFirst()) {
                    String value = cursor.getString(0);
                    if (value != null) {
                        // A value such as "1.5" or plain text fails Long.parseLong and ends in the
                        // catch, returning -32768.
                        returnValue = Long.parseLong(value);
                    }
                }
            } catch (Exception e) {
                Logger.error("CTable", "Error retrieving the start of Connection timestamp", e);
                SdkConfig.getLowSentinel();
                return -32768L;
            } finally {
                DatabaseUtilityFunctions.closeCursor(cursor);
            }
        }

        return returnValue;
    }

    /**
     * Returns the _id of the last inserted connection row, or -1 if the table is empty or on error
     */
    static int getLastConnectionId() {
        synchronized (LOCK_GET_LAST_CONNECTION_ID) {
            int lastConnectionId = -1;

            // fetching last connection id from database if table is not empty
            if (!DatabaseUtilities.isTableEmpty(TABLE_NAME)) {
                try {
                    SQLiteDatabase db = AppConfig.getDatabase();
                    lastConnectionId = DatabaseUtilityFunctions.getLastRecordId(db, TABLE_NAME);
                } catch (Exception e) {
                    Logger.error("CTable", "Error retrieving a Connection ID", e);
                    lastConnectionId = -1;
                }
            }

            return lastConnectionId;
        }
    }

    // Returns C0 and C1 of the connection with the given id, -1 for each if not found
    @SuppressLint("Range")
    static int[] getLastConnectionTypes(int connectionID) {

        // Both entries start at -1 and are overwritten only if a row with that _id exists. The
        // table is not checked for emptiness first, because an empty table simply yields no row.
        // Unlike the other readers, this method takes no lock.
        int[] returnValue = new int[2];
        returnValue[0] = -1;
        returnValue[1] = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = AppConfig.getDatabase();
            if (db == null) {
                return returnValue;
            }

            String selectQuery = "Select " +
                    "C0" + ", " +
                    "C1" +
                    " FROM " + TABLE_NAME +
                    " WHERE " + "_id" + "=" + connectionID +
                    " ORDER BY " + "_id" + " DESC LIMIT 1";
            cursor = db.rawQuery(selectQuery, new String[]{});

            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column, and getInt(-1) throws into the
                // catch. If that happens on C1, entry 0 has already been filled.
                returnValue[0] = cursor.getInt(cursor.getColumnIndex("C0"));
                returnValue[1] = cursor.getInt(cursor.getColumnIndex("C1"));
            }

        } catch (Exception e) {
            Logger.error("CTable", "Error retrieving a last connection type.", e);
        } finally {

            DatabaseUtilityFunctions.closeCursor(cursor);
        }

        return returnValue;
    }

    /**
     * Returns the newest row's type, technology, cell and Wi-Fi identifiers as strings in a Bundle
     * with "status" true. Otherwise it returns an empty Bundle: when the table is empty, the
     * database is null or its version differs, a checked column is missing, any of the twelve
     * values reads as null, or reading fails. Callers should check getBoolean("status"), which is
     * false on an empty Bundle.
     */
    static Bundle getLastConnectionInfo() {
        synchronized (LOCK_GET_LAST_CONNECTION_INFO) {
            Cursor cursor = null;
            Bundle returnValue = new Bundle();

            if (DatabaseUtilities.isTableEmpty(TABLE_NAME)) {
                return returnValue;
            }

            try {
                SQLiteDatabase db = AppConfig.getDatabase();
                if (db == null) {
                    return returnValue;
                }

                // If the database version differs from BuildInfo.getDbVersion, an upgrade is
                // scheduled through DatabaseHelper and this call returns the empty Bundle without
                // querying.
                if (db.getVersion() != BuildInfo.getDbVersion()) {
                    DatabaseHelper.scheduleUpgrade();
                    return returnValue;
                }

                String selectQuery = "Select " +
                        "C1" + ", " +
                        "C0" + ", " +
                        "C6" + ", " +
                        "C7" + ", " +
                        "TC18" + ", " +
                        "TC22" + ", " +
                        "TC24" + ", " +
                        "TC21" + ", " +
                        "TC19" + ", " +
                        "TC23" + ", " +
                        "TC32" + ", " +
                        "C8" +
                        " FROM "
                        + TABLE_NAME
                        + " ORDER BY " + "_id" + " DESC LIMIT 1";
                cursor = db.rawQuery(selectQuery, new String[]{});

                // Values are looked up by column name, so the order of the SELECT list does not
                // matter.
                if (cursor != null && cursor.moveToFirst()) {
                    int indexTechnology = cursor.getColumnIndex("C1");
                    int indexType = cursor.getColumnIndex("C0");
                    int indexCellId = cursor.getColumnIndex("C6");
                    int indexLocationAreaCode = cursor.getColumnIndex("C7");
                    int indexPhysicalCellId = cursor.getColumnIndex("TC18");
                    int indexScramblingCode = cursor.getColumnIndex("TC22");
                    int indexCellProfileId = cursor.getColumnIndex("TC24");
                    int indexBsic = cursor.getColumnIndex("TC21");
                    int indexChannel = cursor.getColumnIndex("TC19");
                    int indexBandwidth = cursor.getColumnIndex("TC23");
                    int indexMeteredness = cursor.getColumnIndex("TC32");
                    int indexBSSID = cursor.getColumnIndex("C8");


                    // check if all indexes are valid
                    if (indexTechnology == -1 ||
                            indexCellId == -1 ||
                            indexLocationAreaCode == -1 ||
                            indexPhysicalCellId == -1 ||
                            indexBSSID == -1) {
                        return returnValue;
                    }


                    // Because of the two null checks below, a row where any one of the twelve
                    // values is null yields an empty Bundle, never a partial one.
                    String technology = DatabaseUtilities.getStringSafe(cursor, indexTechnology);
                    String cellId = DatabaseUtilities.getStringSafe(cursor, indexCellId);
                    String lac = DatabaseUtilities.getStringSafe(cursor, indexLocationAreaCode);
                    String psc = DatabaseUtilities.getStringSafe(cursor, indexPhysicalCellId);
                    String bssid = DatabaseUtilities.getStringSafe(cursor, indexBSSID);
                    String type = DatabaseUtilities.getStringSafe(cursor, indexType);

                    // Check if important NON-NULL properties are empty. If empty/null, connection
                    // info will be useless
                    if (technology == null ||
                            cellId == null ||
                            lac == null ||
                            psc == null ||
                            bssid == null ||
                            type == null
                    ) {
                        return returnValue;
                    }


                    String scramblingCode = DatabaseUtilities.getStringSafe(cursor, indexScramblingCode);
                    String profileId = DatabaseUtilities.getStringSafe(cursor, indexCellProfileId);
                    String bsic = DatabaseUtilities.getStringSafe(cursor, indexBsic);
                    String channel = DatabaseUtilities.getStringSafe(cursor, indexChannel);
                    String bandwidth = DatabaseUtilities.getStringSafe(cursor, indexBandwidth);
                    String meteredness = DatabaseUtilities.getStringSafe(cursor, indexMeteredness);

                    if (scramblingCode == null ||
                            profileId == null ||
                            bsic == null ||
                            channel == null ||
                            bandwidth == null ||
                            meteredness == null
                    ) {
                        return returnValue;
                    }

                    // The keys reuse the column names, so readers look up "C0", "C8" and so on.
                    // Every value is stored as a string, including numeric columns such as C0.
                    returnValue.putString("C0", type);
                    returnValue.putString("C8", bssid);
                    returnValue.putString("C6", cellId);
                    returnValue.putString("C7", lac);
                    returnValue.putString("C1", technology);
                    returnValue.putString("TC18", psc);
                    returnValue.putString("TC22", scramblingCode);
                    returnValue.putString("TC24", profileId);
                    returnValue.putString("TC21", bsic);
                    returnValue.putString("TC19", channel);
                    returnValue.putString("TC23", bandwidth);
                    returnValue.putString("TC32", meteredness);
                    // "status" is put last, so it is present only when every value has been
                    // copied.
                    returnValue.putBoolean("status", true);
                }

            } catch (Exception e) {
                Logger.error("CTable", "Error retrieving a last connection info", e);
            } finally {
                DatabaseUtilityFunctions.closeCursor(cursor);
            }

            // After an exception the Bundle is still empty, because every read that can fail
            // happens before the first put.
            return returnValue;
        }
    }

    // Get C4 and C5 of the last connection info row in ConnectionTable.
    static Bundle getLastConnectionTimes() {

        // Returns C4 and C5 of the newest row as longs with "status" true. "status" is false when
        // the table is empty, a column is missing, there is no row, a value isn't a number or the
        // query fails. A null database returns a Bundle without "status", which getBoolean also
        // reads as false. Example: a row with C4=1000 and C5=0 gives C4 1000, C5 0 and status
        // true, meaning the connection is still open.
        synchronized (LOCK_GET_LAST_CONNECTION_TIMES) {
            Cursor cursor = null;
            Bundle returnValue = new Bundle();

            if (DatabaseUtilities.isTableEmpty(TABLE_NAME)) {
                returnValue.putBoolean("status", false);
                return returnValue;
            }

            try {
                SQLiteDatabase db = AppConfig.getDatabase();
                if (db == null) {
                    return returnValue;
                }

                String selectQuery = "Select " +
                        "C4" + ", " +
                        "C5" +
                        " FROM " + TABLE_NAME +
                        " ORDER BY " + "_id" + " DESC LIMIT 1";

                cursor = db.rawQuery(selectQuery, new String[]{});

                if (cursor != null && cursor.moveToFirst()) {
                    int indexTimestamp = cursor.getColumnIndex("C4");
                    int indexEndTimestamp = cursor.getColumnIndex("C5");

                    // check if all indexes are valid
                    if (indexTimestamp == -1 || indexEndTimestamp == -1) {

                        returnValue.putBoolean("status", false);
                        return returnValue;
                    }

                    String timestampString = DatabaseUtilities.getStringSafe(cursor, indexTimestamp);
                    String endTimestampString = DatabaseUtilities.getStringSafe(cursor, indexEndTimestamp);

                    // Long.parseLong throws NumberFormatException for null as well as for text, so
                    // a NULL C4 or C5 lands in the first catch.
                    long timestamp = Long.parseLong(timestampString);
                    long endTimestamp = Long.parseLong(endTimestampString);

                    returnValue.putLong("C4", timestamp);
                    returnValue.putLong("C5", endTimestamp);
                    returnValue.putBoolean("status", true);

                } else {
                    returnValue.putBoolean("status", false);
                }

            } catch (NumberFormatException e) {
                // Unlike the general catch below, a parse failure is not logged.
                returnValue.putBoolean("status", false);
            } catch (Exception e) {
                Logger.error("CTable", "Error retrieving a last connection times", e);
                returnValue.putBoolean("status", false);
            } finally {
                DatabaseUtilityFunctions.closeCursor(cursor);
            }

            return returnValue;
        }
    }

    // Determines if a new connection should be started for the passed connection information.
    static boolean shouldStartNewConnection(final ConnectionSnapshot connInformation) {
        // Returns true, meaning start a new connection, when the table is empty. Otherwise the
        // snapshot's connection type chooses the comparison. Both helpers return true when a new
        // connection is needed and false when the newest row already covers the snapshot.
        if (!DatabaseUtilities.isTableEmpty(TABLE_NAME)) {

            int connectionType = connInformation.getConnectionType().getRepNumber();

            // The two Wi-Fi states compare Wi-Fi identifiers; the mobile and call-service states
            // compare cell fields.
            switch (ConnectivityState.fromRepNumber(connectionType)) {
                case WIFI:
                case WIFI_ROAMING:
                    return isSameWifiConnection(connInformation);
                case MOBILE:
                case MOBILE_ROAMING:
                case CALL_SERVICE_ONLY:
                case CALL_SERVICE_ONLY_ROAMING:
                    return isSameMobileConnection(connInformation);
                // Any other state takes the same mobile comparison as the listed mobile cases.
                default:
                    return isSameMobileConnection(connInformation);
            }
        }

        return true;
    }

    // False if the latest row in the Database is an open connection to the same WiFi network as the
    // passed connection information, or is newer than it. True otherwise, also when there is no row
    // or on error. False if the database is unavailable.
    private static boolean isSameWifiConnection(final ConnectionSnapshot connInformation) {
        Cursor cursor = null;
        // Both flags start false, so the null-database return yields false.
        boolean TC6WiFi = false, TC6Mobile = false;

        try {
            SQLiteDatabase db = AppConfig.getDatabase();
            if (db == null) {
                return TC6WiFi || TC6Mobile;
            }

            String selectQuery = "Select " +
                    "C0" + ", " +
                    "C8" + ", " +
                    "C9" + ", " +
                    "C4" + ", " +
                    "C5" +
                    " FROM " + TABLE_NAME +
                    " ORDER BY " + "_id" + " DESC LIMIT 1";

            cursor = db.rawQuery(selectQuery, new String[]{});

            // With no row, execution falls through and returns true.
            if (cursor.moveToFirst()) {
                int connectionType = connInformation.getConnectionType().getRepNumber();
                long timestamp = connInformation.getTimestampSeconds();

                String bssid = connInformation.getBssid();
                String ssid = connInformation.getSsid();

                // C0, C4 and C5 are read as strings and parsed, so a NULL in any of them throws
                // and the catch returns true.
                int dbType = Integer.parseInt(cursor.getString(0));
                String dbBssid = cursor.getString(1);
                String dbSsid = cursor.getString(2);
                long dbTimestamp = Long.parseLong(cursor.getString(3));
                long dbEndTimestamp = Long.parseLong(cursor.getString(4));

                // The network counts as the same only when type, BSSID and SSID are all equal. A
                // NULL C8 or C9 in the row throws on equals, and the catch returns true.
                TC6WiFi = dbType == connectionType && dbBssid.equals(bssid) && dbSsid.equals(ssid);
                // A C5 of 0 marks the stored row as still open, matching the zero written by
                // toContentValues and resetEndTimestamp.
                TC6Mobile = dbEndTimestamp == 0;

                // Example: the row has type WIFI, the same BSSID and SSID, C4=1000 and C5=0. A
                // snapshot at 1005 gives 1005>=1000 and !(true&&true), so the result is false and
                // no new row is started. With C5=1200 the result would be true. A snapshot at 990
                // gives false whatever the flags are.
                return timestamp >= dbTimestamp && !(TC6Mobile && TC6WiFi);
            }

        } catch (Exception e) {
            // Any failure, such as a parse error, is treated as a reason to start a new
            // connection.
            return true;
        } finally {
            DatabaseUtilityFunctions.closeCursor(cursor);
        }

        return true;
    }

    // False if the latest row in the Database is an open connection on the same mobile cell as the
    // passed connection information, or is newer than it. True otherwise, also when there is no row
    // or on error. False if the database is unavailable.
    private static boolean isSameMobileConnection(final ConnectionSnapshot connInformation) {
        Cursor cursor = null;
        // Both flags start false, so the null-database return yields false.
        boolean TC5 = false, TC6Mobile = false;

        try {
            SQLiteDatabase db = AppConfig.getDatabase();
            if (db == null) {
                return TC5 || TC6Mobile;
            }

            String selectQuery = "Select " +
                    "C0" + ", " +
                    "C1" + ", " +
                    "C4" + ", " +
                    "C5" + ", " +
                    "C6" + ", " +
                    "C7" + ", " +
                    "TC18" + ", " +
                    "TC22" + ", " +

                    "TC24" + ", " +
                    "TC21" + ", " +
                    "TC19" + ", " +
                    "TC23" + ", " +
                    "TC32" + ", " +
                    "TC15" + ", " +
                    "TC16" +
                    " FROM " + TABLE_NAME +
                    " ORDER BY " + "_id" + " DESC LIMIT 1";

            cursor = db.rawQuery(selectQuery, new String[]{});

            // Unlike the Wi-Fi check, values here are read with typed cursor getters rather than
            // parsed from strings.
            if (cursor.moveToFirst()) {
                int indexType = cursor.getColumnIndex("C0");
                int indexTechnology = cursor.getColumnIndex("C1");
                int indexTimestamp = cursor.getColumnIndex("C4");
                int indexEndTimestamp = cursor.getColumnIndex("C5");
                int indexCellId = cursor.getColumnIndex("C6");
                int indexLocationAreaCode = cursor.getColumnIndex("C7");
                int indexPhysicalCellId = cursor.getColumnIndex("TC18");
                int indexScramblingCode = cursor.getColumnIndex("TC22");

                int indexCellProfileId = cursor.getColumnIndex("TC24");
                int indexBsic = cursor.getColumnIndex("TC21");
                int indexChannel = cursor.getColumnIndex("TC19");
                int indexBandwidth = cursor.getColumnIndex("TC23");
                int indexMeteredness = cursor.getColumnIndex("TC32");
                int indexMobileCountryCode = cursor.getColumnIndex("TC15");
                int indexMobileNetworkCode = cursor.getColumnIndex("TC16");

                int type = cursor.getInt(indexType);
                int technology = cursor.getInt(indexTechnology);

                long dbStartEpochTimestampMillis = cursor.getLong(indexTimestamp);
                long dbEndEpochTimestampMillis = cursor.getLong(indexEndTimestamp);
                long cellId = cursor.getLong(indexCellId);
                int locationAreaCode = cursor.getInt(indexLocationAreaCode);
                int physicalCellId = cursor.getInt(indexPhysicalCellId);
                int scramblingCode = cursor.getInt(indexScramblingCode);

                int profileId = cursor.getInt(indexCellProfileId);
                int bsic = cursor.getInt(indexBsic);
                int channel = cursor.getInt(indexChannel);
                int bandwidth = cursor.getInt(indexBandwidth);
                int meteredness = cursor.getInt(indexMeteredness);
                // TC15 and TC16 are read as strings. If either is NULL in the row, the equals
                // calls below throw and the catch returns true.
                String mobileCountryCode = cursor.getString(indexMobileCountryCode);
                String mobileNetworkCode = cursor.getString(indexMobileNetworkCode);

                // All thirteen fields must match for TC5 to be true. A change in any one of them,
                // such as the channel or the bandwidth, makes TC5 false, so the method returns
                // true whenever the snapshot isn't older than the row.
                TC5 = type == connInformation.getConnectionType().getRepNumber() &&
                        technology == connInformation.getTechnology() &&
                        physicalCellId == connInformation.getPhysicalCellId() &&
                        scramblingCode == connInformation.getPrimaryScramblingCode() &&

                        profileId == connInformation.getCellProfileId() &&
                        bsic == connInformation.getBsic() &&
                        cellId == connInformation.getCellId() &&
                        locationAreaCode == connInformation.getLocationAreaCode() &&
                        channel == connInformation.getMobileChannel() &&
                        bandwidth == connInformation.getBandwidth() &&
                        meteredness == connInformation.getMeteredness() &&
                        mobileCountryCode.equals(connInformation.getMobileCountryCode()) &&
                        mobileNetworkCode.equals(connInformation.getMobileNetworkCode());

                TC6Mobile = dbEndEpochTimestampMillis == 0;

                // Compares the snapshot's getTimestampSeconds value with the row's C4. Example:
                // C4=500, C5=0 and every field equal, with the snapshot at 510, gives false. The
                // same row with C5=600 gives true.
                return connInformation.getTimestampSeconds() >= dbStartEpochTimestampMillis && !(TC6Mobile && TC5);
            }
        } catch (Exception e) {
            // A missing column makes a cursor getter throw, and that also counts as a new
            // connection.
            return true;
        } finally {
            DatabaseUtilityFunctions.closeCursor(cursor);
        }

        // Reached when the query returns no row.
        return true;
    }

}
