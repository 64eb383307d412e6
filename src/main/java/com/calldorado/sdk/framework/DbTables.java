/*
 * Holds the table names and CREATE TABLE statements for the SDK's SQLite database, and creates
 * tables while logging the last failure. createTables runs each TableDefinition's SQL through
 * createTable, which catches any exception and records the table name and stack trace in two
 * static fields. After the loop, only the last failure, if any, is logged with its trace. The name
 * fields must stay declared above the SQL strings, since each string reads its name when the class
 * initializes. Every statement uses IF NOT EXISTS, so running createTables again on an existing
 * database leaves existing tables as they are.
 */
package com.calldorado.sdk.framework;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

final class DbTables {

    /**
     * Table names, read by the SQL strings below and by other code, such as the row count in
     * ConnectionInsertTask. They are not final, but each CREATE statement copies its name once at
     * class initialization. Assigning a new name later therefore changes what other code queries
     * without changing the statements that create the tables.
     */
    static String deviceTableName = "Device";
    static String connectionTableName = "Connection";
    static String qosTableName = "QoS";
    static String wifiVisibilityTableName = "WifiVisibility";
    static String vTableName = "VTable";
    static String vTableAbrName = "VTableABR";
    static String sciTableName = "SCI";
    /**
     * Name of the table whose creation failed last during the current createTables call, or null
     * if none has failed; a later failure overwrites an earlier one.
     */
    private static String lastErrorTableName = null;
    /**
     * Stack trace of that same failure, set together with the name above and cleared with it.
     */
    private static StackTraceElement[] lastErrorStackTrace = null;

    /**
     * Creates all tables in the given database.
     *
     * @param db Database object
     */
    static void createTables(SQLiteDatabase db) {

        Logger.d("TNAT_DB_Tables", "Creating DB Tables");

        // Cleared first so that a failure from an earlier call is not reported again, and so that
        // null after the loop means no statement threw.
        lastErrorTableName = null;
        lastErrorStackTrace = null;

        // A failing statement does not stop the loop, so the remaining tables are still attempted.
        for (TableDefinition table : TableDefinition.values()) {
            createTable(db, table.getTableName(), table.getCreateSql());
        }

        // Only one error is logged even when several tables failed, and it names the last of them.
        if (lastErrorTableName != null) {
            Logger.logErrorText("TNAT_DB_Tables", "Error Creating table: " + lastErrorTableName,
                    Arrays.toString(lastErrorStackTrace));
        }
    }

    /**
     * Runs one statement and returns false if it threw. createTables ignores this result and reads
     * the static error fields instead, so a caller using those fields must clear them first, as
     * createTables does.
     */
    static boolean createTable(SQLiteDatabase db, String tableName, String query) {
        try {
            db.execSQL(query);
            return true;
        } catch (Exception e) {
            // The exception is not rethrown, and only its stack trace is kept, not its message.
            lastErrorTableName = tableName;
            lastErrorStackTrace = e.getStackTrace();
            Logger.e("TNAT_DB_Tables", "Error Creating table: " + lastErrorTableName);
            return false;
        }
    }

    /**
     * Device table. Every column besides _id is declared not null with no default, so an insert
     * must supply all of them or SQLite rejects the row. _id is an INTEGER PRIMARY KEY with
     * AUTOINCREMENT, which in SQLite never reuses an id handed out before in that table, even
     * after deletes. CD also appears in the QoS table, but nothing here links the two.
     */
    static final String createDeviceTableSql = "CREATE TABLE IF NOT EXISTS " + deviceTableName + " ("
            + "_id INTEGER PRIMARY KEY autoincrement, "
            + "UID TEXT not null, "
            + "D0 TEXT not null, "
            + "D1 TEXT not null, "
            + "D3 TEXT not null, "
            + "T7 TEXT not null, "
            + "T8 INTEGER not null, "
            + "T9 INTEGER not null, "
            + "CD INTEGER not null, "
            + "TD10 TEXT not null, "
            + "TD11 INTEGER not null, "
            + "TD12 INTEGER not null, "
            + "TD13 TEXT not null, "
            + "TD14 TEXT not null, "
            + "TD16 TEXT not null, "
            + "TD17 TEXT not null, "
            + "TD18 TEXT not null, "
            + "TD19 TEXT not null, "
            + "TD20 TEXT not null, "
            + "TD21 INTEGER not null, "
            + "TD22 TEXT not null, "
            + "TD23 INTEGER not null, "
            + "TD24 TEXT not null, "
            + "TD25 INTEGER not null, "
            + "TD26 TEXT not null, "
            + "TD27 TEXT not null, "
            + "TD28 TEXT not null, "
            + "TD29 INTEGER not null, "
            + "TD30 INTEGER not null, "
            + "TD31 INTEGER not null, "
            + "TD32 TEXT not null, "
            + "TD33 INTEGER not null, "
            + "TD34 TEXT not null, "
            + "TD35 TEXT not null, "
            + "TD36 TEXT not null, "
            + "TD37 INTEGER not null, "
            + "TD38 INTEGER not null, "
            + "TD39 TEXT not null, "
            + "TD40 TEXT not null, "
            + "TD41 TEXT not null, "
            + "TD42 TEXT not null, "
            + "TD43 INTEGER not null, "
            + "TD44 INTEGER not null, "
            + "TD45 TEXT not null, "
            + "TD46 TEXT not null, "
            + "TD47 TEXT not null, "
            + "TD48 TEXT not null, "
            + "TD49 TEXT not null, "
            + "TD50 TEXT not null, "
            + "TD51 INTEGER not null, "
            + "TD52 INTEGER not null, "
            + "TD53 INTEGER not null, "
            + "TD54 TEXT not null )";

    /**
     * Connection table, named by connectionTableName, whose row count serves as the connection id
     * in ConnectionInsertTask when the insert reports none. Because of IF NOT EXISTS, adding or
     * changing a column here has no effect on a device that already has this table, and its old
     * layout stays. Its columns are only INTEGER or TEXT.
     */
    static final String createConnectionTableSql = "CREATE TABLE IF NOT EXISTS " + connectionTableName + " ("
            + "_id INTEGER PRIMARY KEY autoincrement, "
            + "C0 INTEGER not null, "
            + "C1 INTEGER not null, "
            + "C3 TEXT not null, "
            + "C4 INTEGER not null, "
            + "C5 INTEGER not null, "
            + "C6 INTEGER not null, "
            + "C7 INTEGER not null, "
            + "C8 TEXT not null, "
            + "C9 TEXT not null, "
            + "T11 INTEGER not null, "
            + "T12 INTEGER not null, "
            + "TC15 TEXT not null, "
            + "TC16 TEXT not null, "
            + "TC17 INTEGER not null, "
            + "TC18 INTEGER not null, "
            + "TC19 INTEGER not null, "
            + "TC20 INTEGER not null, "
            + "TC21 INTEGER not null, "
            + "TC22 INTEGER not null, "
            + "TC23 INTEGER not null, "
            + "TC24 INTEGER not null, "
            + "TC25 TEXT not null, "
            + "TC26 TEXT not null, "
            + "TC27 INTEGER not null, "
            + "TC28 INTEGER not null, "
            + "TC29 INTEGER not null, "
            + "TC30 TEXT not null, "
            + "TC31 TEXT not null, "
            + "TC32 INTEGER not null, "
            + "TC33 TEXT not null, "
            + "TC34 TEXT not null, "
            + "TC35 TEXT not null, "
            + "TC36 INTEGER not null, "
            + "TC37 TEXT not null, "
            + "TC38 INTEGER not null, "
            + "TC39 INTEGER not null, "
            + "TC40 INTEGER not null, "
            + "TC41 INTEGER not null, "
            + "TC42 TEXT not null, "
            + "TC43 INTEGER not null )";

    /**
     * QoS table. Columns declared DOUBLE get REAL affinity in SQLite, and INTEGER columns get
     * integer affinity, so values are stored by those types where they convert. CID is a plain
     * integer column with no REFERENCES clause, so SQLite does not check it against rows of any
     * other table. As in every table here, each column is not null.
     */
    static final String createQosTableSql = "CREATE TABLE IF NOT EXISTS " + qosTableName + " ("
            + "_id INTEGER PRIMARY KEY autoincrement, "
            + "CID INTEGER not null, "
            + "Q0 INTEGER not null, "
            + "Q1 DOUBLE not null, "
            + "Q2 DOUBLE not null, "
            + "Q3 TEXT not null, "
            + "Q4 DOUBLE not null, "
            + "Q5 INTEGER not null, "
            + "Q6 TEXT not null, "
            + "T1 TEXT not null, "
            + "T2 TEXT not null, "
            + "T3 INTEGER not null, "
            + "T4 INTEGER not null, "
            + "T5 INTEGER not null, "
            + "T6 INTEGER not null, "
            + "T10 TEXT not null, "
            + "CD INTEGER not null, "
            + "TQ11 TEXT not null, "
            + "TQ13 INTEGER not null, "
            + "TQ14 DOUBLE not null, "
            + "TQ15 DOUBLE not null, "
            + "TQ16 INTEGER not null, "
            + "TQ17 INTEGER not null, "
            + "TQ18 INTEGER not null, "
            + "TQ19 INTEGER not null, "
            + "TQ20 INTEGER not null, "
            + "TQ21 INTEGER not null, "
            + "TQ22 INTEGER not null, "
            + "TQ23 INTEGER not null, "
            + "TQ24 INTEGER not null, "
            + "TQ25 INTEGER not null, "
            + "TQ26 INTEGER not null, "
            + "TQ27 INTEGER not null, "
            + "TQ28 INTEGER not null, "
            + "TQ29 TEXT not null, "
            + "TQ30 TEXT not null, "
            + "TQ31 TEXT not null, "
            + "TQ32 INTEGER not null, "
            + "TQ33 INTEGER not null, "
            + "TQ34 TEXT not null, "
            + "TQ35 INTEGER not null, "
            + "TQ36 INTEGER not null, "
            + "TQ37 INTEGER not null, "
            + "TQ38 INTEGER not null, "
            + "TQ39 INTEGER not null, "
            + "TQ40 INTEGER not null, "
            + "TQ41 TEXT not null, "
            + "TQ42 INTEGER not null, "
            + "TQ43 INTEGER not null, "
            + "TQ44 INTEGER not null, "
            + "TQ45 INTEGER not null, "
            + "TQ46 INTEGER not null, "
            + "TQ47 INTEGER not null, "
            + "TQ48 TEXT not null, "
            + "TQ49 TEXT not null, "
            + "TQ50 TEXT not null, "
            + "TQ51 TEXT not null, "
            + "TQ52 INTEGER not null, "
            + "TQ53 INTEGER not null, "
            + "TQ54 INTEGER not null, "
            + "TQ55 TEXT not null, "
            + "TQ56 INTEGER not null, "
            + "TQ57 INTEGER not null, "
            + "TQ58 INTEGER not null, "
            + "TQ59 INTEGER not null, "
            + "TQ60 INTEGER not null, "
            + "TQ61 INTEGER not null, "
            + "TQ62 INTEGER not null, "
            + "TQ63 INTEGER not null, "
            + "TQ64 INTEGER not null, "
            + "TQ65 INTEGER not null, "
            + "TQ66 INTEGER not null, "
            + "TQ67 INTEGER not null, "
            + "TQ68 INTEGER not null, "
            + "TQ69 INTEGER not null, "
            + "TQ70 INTEGER not null, "
            + "TQ71 INTEGER not null, "
            + "TQ72 INTEGER not null, "
            + "TQ73 INTEGER not null, "
            + "TQ74 INTEGER not null, "
            + "TQ75 INTEGER not null, "
            + "TQ76 INTEGER not null, "
            + "TQ77 INTEGER not null, "
            + "TQ78 INTEGER not null, "
            + "TQ79 INTEGER not null, "
            + "TQ80 INTEGER not null, "
            + "TQ81 DOUBLE not null, "
            + "TQ82 INTEGER not null, "
            + "TQ83 TEXT not null, "
            + "TQ84 INTEGER not null, "
            + "TQ85 INTEGER not null, "
            + "TQ86 INTEGER not null, "
            + "TQ87 INTEGER not null, "
            + "TQ88 TEXT not null, "
            + "TQ89 TEXT not null, "
            + "TQ90 TEXT not null, "
            + "TQ91 INTEGER not null, "
            + "TQ92 DOUBLE not null, "
            + "TQ93 DOUBLE not null, "
            + "TQ94 TEXT not null, "
            + "TQ95 INTEGER not null, "
            + "TQ96 INTEGER not null, "
            + "TQ97 TEXT not null, "
            + "TQ98 INTEGER not null, "
            + "TQ99 INTEGER not null, "
            + "TQ100 INTEGER not null, "
            + "TQ101 INTEGER not null, "
            + "TQ102 INTEGER not null, "
            + "TQ103 TEXT not null, "
            + "TQ104 TEXT not null, "
            + "TQ105 TEXT not null, "
            + "TQ106 INTEGER not null, "
            + "TQ107 INTEGER not null, "
            + "TQ108 INTEGER not null, "
            + "TQ109 INTEGER not null, "
            + "TQ110 TEXT not null, "
            + "TQ111 INTEGER not null, "
            + "TQ112 INTEGER not null, "
            + "TQ113 INTEGER not null, "
            + "TQ114 INTEGER not null, "
            + "TQ115 INTEGER not null, "
            + "TQ116 INTEGER not null, "
            + "TQ117 TEXT not null, "
            + "TQ118 TEXT not null,"
            + "TQ119 TEXT not null, "
            + "TQ120 TEXT not null, "
            + "TQ121 TEXT not null, "
            + "TQ122 INTEGER not null, "
            + "TQ123 INTEGER not null, "
            + "TQ124 INTEGER not null, "
            + "TQ125 INTEGER not null, "
            + "TQ126 TEXT not null, "
            + "TQ127 TEXT not null, "
            + "TQ128 TEXT not null, "
            + "TQ129 INTEGER not null, "
            + "TQ130 INTEGER not null, "
            + "TQ131 INTEGER not null, "
            + "TQ132 INTEGER not null, "
            + "TQ133 INTEGER not null, "
            + "TQ134 TEXT not null, "
            + "TQ135 TEXT not null, "
            + "TQ136 INTEGER not null, "
            + "TQ137 INTEGER not null, "
            + "TQ138 TEXT not null, "
            + "TQ139 TEXT not null, "
            + "TQ140 TEXT not null )";

    /**
     * Wi-Fi visibility table, which uses descriptive column names such as BSSID, SSID and RSSI
     * alongside numbered TWV columns. As elsewhere, every column is not null with no default, so
     * each stored row needs a non-null value for every column besides _id.
     */
    static final String createWifiVisibilityTableSql = "CREATE TABLE IF NOT EXISTS " + wifiVisibilityTableName + " ("
            + "_id INTEGER PRIMARY KEY autoincrement, "
            + "TIMESTAMP INTEGER not null, "
            + "BSSID TEXT not null, "
            + "SSID TEXT not null, "
            + "RSSI INTEGER not null, "
            + "FREQUENCY INTEGER not null, "
            + "LOCATION TEXT not null, "
            + "CAPABILITIES TEXT not null, "
            + "TWV1 INTEGER not null, "
            + "TWV2 INTEGER not null, "
            + "TWV3 INTEGER not null, "
            + "TWV4 INTEGER not null, "
            + "TWV5 TEXT not null )";

    /**
     * Table named by vTableAbrName, with numbered TVA columns. TVA6 is the only column declared
     * DOUBLE, and the rest are INTEGER or TEXT.
     */
    static final String createVTableAbrSql = "CREATE TABLE IF NOT EXISTS " + vTableAbrName + " ("
            + "_id INTEGER PRIMARY KEY autoincrement, "
            + "TVA0 INTEGER not null, "
            + "TVA1 INTEGER not null, "
            + "TVA2 INTEGER not null, "
            + "TVA3 INTEGER not null, "
            + "TVA4 TEXT not null, "
            + "TVA5 INTEGER not null, "
            + "TVA6 DOUBLE not null, "
            + "TVA7 INTEGER not null, "
            + "TVA8 INTEGER not null, "
            + "TVA9 INTEGER not null, "
            + "TVA10 INTEGER not null, "
            + "TVA11 INTEGER not null, "
            + "TVA12 INTEGER not null, "
            + "TVA13 TEXT not null, "
            + "TVA14 TEXT not null, "
            + "TVA15 TEXT not null, "
            + "TVA16 INTEGER not null, "
            + "TVA17 INTEGER not null, "
            + "TVA18 INTEGER not null, "
            + "TVA19 TEXT not null, "
            + "TVA20 INTEGER not null, "
            + "TVA21 INTEGER not null, "
            + "TVA22 INTEGER not null, "
            + "TVA23 INTEGER not null, "
            + "TVA24 INTEGER not null, "
            + "TVA25 INTEGER not null, "
            + "TVA26 INTEGER not null, "
            + "TVA27 TEXT not null )";

    /**
     * Table named by vTableName. QoSIDStart and QoSIDEnd are plain integers, and SQLite enforces
     * neither an order between them nor a link to QoS rows. TV12 is the only column declared
     * DOUBLE. The fragments from TV16 on end in a comma with no trailing space, which SQLite
     * parses the same way.
     */
    static final String createVTableSql = "CREATE TABLE IF NOT EXISTS " + vTableName + " ("
            + "_id INTEGER PRIMARY KEY autoincrement, "
            + "QoSIDStart INTEGER not null, "
            + "QoSIDEnd INTEGER not null, "
            + "TV0 INTEGER not null, "
            + "TV1 INTEGER not null, "
            + "TV2 INTEGER not null, "
            + "TV3 INTEGER not null, "
            + "TV4 INTEGER not null, "
            + "TV5 INTEGER not null, "
            + "TV6 INTEGER not null, "
            + "TV7 INTEGER not null, "
            + "TV8 INTEGER not null, "
            + "TV9 INTEGER not null, "
            + "TV10 INTEGER not null, "
            + "TV11 TEXT not null, "
            + "TV12 DOUBLE not null, "
            + "TV13 TEXT not null, "
            + "TV14 TEXT not null, "
            + "TV15 TEXT not null, "
            + "TV16 INTEGER not null,"
            + "TV17 INTEGER not null,"
            + "TV18 INTEGER not null,"
            + "TV19 INTEGER not null,"
            + "TV20 INTEGER not null,"
            + "TV21 INTEGER not null,"
            + "TV22 INTEGER not null,"
            + "TV23 INTEGER not null)";

    /**
     * SCI table, made of numbered CV columns that are mostly INTEGER, with a few TEXT ones. Like
     * the other statements, it is only a string until passed to createTable. Its _id is the rowid
     * alias that SQLite assigns on insert.
     */
    static final String createSciTableSql = "CREATE TABLE IF NOT EXISTS " + sciTableName + " ("
            + "_id INTEGER PRIMARY KEY autoincrement, "
            + "CV0 INTEGER not null, "
            + "CV1 INTEGER not null, "
            + "CV2 INTEGER not null, "
            + "CV3 INTEGER not null, "
            + "CV4 INTEGER not null, "
            + "CV5 TEXT not null, "
            + "CV6 TEXT not null, "
            + "CV7 INTEGER not null, "
            + "CV8 INTEGER not null, "
            + "CV9 INTEGER not null, "
            + "CV10 INTEGER not null, "
            + "CV11 INTEGER not null, "
            + "CV12 INTEGER not null, "
            + "CV13 INTEGER not null, "
            + "CV14 INTEGER not null, "
            + "CV15 INTEGER not null, "
            + "CV16 INTEGER not null, "
            + "CV17 INTEGER not null, "
            + "CV18 INTEGER not null, "
            + "CV19 INTEGER not null, "
            + "CV20 INTEGER not null, "
            + "CV21 INTEGER not null, "
            + "CV22 INTEGER not null, "
            + "CV23 INTEGER not null, "
            + "CV24 INTEGER not null, "
            + "CV25 INTEGER not null, "
            + "CV26 INTEGER not null, "
            + "CV27 INTEGER not null, "
            + "CV28 INTEGER not null, "
            + "CV29 INTEGER not null, "
            + "CV30 INTEGER not null, "
            + "CV31 INTEGER not null, "
            + "CV32 TEXT not null, "
            + "CV33 TEXT not null, "
            + "CV34 INTEGER not null, "
            + "CV35 INTEGER not null, "
            + "CV36 INTEGER not null, "
            + "CV37 TEXT not null, "
            + "CV38 INTEGER not null, "
            + "CV39 INTEGER not null, "
            + "CV40 TEXT not null, "
            + "CV41 INTEGER not null )";
}
