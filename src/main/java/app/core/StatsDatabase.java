/*
 * Stores named events with timestamps in stats.db through one shared helper. Rows enter through
 * insertEvent and come back as EventBatch objects from getAllEvents, getEventsLimit or
 * getEventsWithinByteLimit. They leave through deleteEvents, which matches the batch's row ids;
 * deleteEventsOlderThan feeds getAllEvents into it. Active-user timestamps live in the
 * communication config, and the one-row active_users table is read only when the config holds
 * zero. Read methods keep their open handle in a shared field that closeDb closes.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.stats.EventBatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatsDatabase extends SQLiteOpenHelper {

    private static final String logTag = StatsDatabase.class.getSimpleName();
    private static StatsDatabase instance;
    /**
     * Overwritten by each read method and closed by closeDb; insertEvent and deleteEvents use a
     * local handle instead.
     */
    private SQLiteDatabase database;
    /**
     * One row per event name with its row count; for example, three "call" rows and one "sms" row
     * give (call, 3) and (sms, 1).
     */
    private String eventCountQuery = "select distinct(event), count(event) from events group by event";


    private StatsDatabase(Context context) {
        // Schema version 1; onCreate runs when the file has no schema yet, and onUpgrade runs only
        // after this number is raised.
        super(context, "stats.db", null, 1);
    }


    /**
     * Inserts a row with all four counters at 0 only when no row with _id 1 is found. The insert
     * gives no _id, so SQLite assigns one; in an empty table that is 1, the row
     * getActiveUserTimestamp reads. If the lookup throws, initialized stays false and the insert
     * is still tried.
     */
    private void initActiveUsers(SQLiteDatabase db) {
        Cursor cursor = null;
        boolean initialized = false;
        String query = "Select * from active_users where _id = 1";

        if (db != null) {
            try {
                cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        initialized = true;
                    } else {
                        initialized = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logError(logTag, e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (initialized) {
            AppLog.logDebug(logTag, "Column exists already, returning");
            return;
        }

        AppLog.logDebug(logTag, "Creating one column with 0 data");
        ContentValues values = new ContentValues();
        values.put("daily_active", 0);
        values.put("monthly_active", 0);
        values.put("daily_inactive", 0);
        values.put("monthly_inactive", 0);
        if (db != null) {
            try {
                db.insert("active_users", null, values);
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.logError(logTag, e.toString());

            }
        }
    }


    /**
     * The method and the inner block both lock on the class, so only one instance is built; the
     * Context given to later calls is ignored.
     */
    public static synchronized StatsDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (StatsDatabase.class) {
                if (instance == null) {
                    instance = new StatsDatabase(context);
                }
            }
        }
        return instance;
    }


    /**
     * Both tables must exist before initActiveUsers runs, since it queries and inserts into
     * active_users.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table events(" +
                "_id integer primary key autoincrement, " +
                "event text not null, " +
                "timestamp integer, " +
                "ad_unit text, " +
                "cdo_version text" +
                ");");
        db.execSQL("create table active_users(" +
                "_id integer primary key, " +
                "daily_active integer, " +
                "monthly_active integer, " +
                "daily_inactive integer, " +
                "monthly_inactive integer" +
                ");");
        //initialise the active users row if it doesn't exist
        initActiveUsers(db);

    }

    /**
     * COUNT(*) always yields one row, so moveToFirst succeeds whenever the query runs; if opening
     * or querying fails, the result is 0.
     */
    public int getEventCount() {
        int count = 0;


        String query = "Select COUNT(*) from events";
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.rawQuery(query, null);
                if (cursor != null) {

                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the create statements again as they stand; nothing is dropped first.
        onCreate(db);
    }

    /**
     * Uses the same type numbers as getActiveUserTimestamp, where 0 pairs with daily_active, 1
     * with monthly_active, 2 with daily_inactive and 3 with monthly_inactive. Only the config is
     * written, never the active_users table.
     */
    public void setActiveUserTimestamp(Context context, int type, long timestamp) {

        Configs config = CalldoradoApplication.getInstance(context).getConfigs();

        switch (type) {
            case 0:
                config.getCommunicationConfig().setLastDauTs(timestamp);
                break;

            case 1:
                config.getCommunicationConfig().setLastMauTs(timestamp);
                break;

            case 2:
                config.getCommunicationConfig().setLastDiauTs(timestamp);
                break;

            case 3:
                config.getCommunicationConfig().setLastMiauTs(timestamp);
                break;

            default:
                AppLog.logWarning(logTag, "no type value for active user timestamp");
        }
    }

    /**
     * A nonzero config value is returned at once. Only a zero falls through to read the matching
     * column of row _id 1. For example, type 1 with a stored value of 0 reads monthly_active. An
     * unknown type leaves column null, so the query text selects null.
     */
    public long getActiveUserTimestamp(Context context, int type) {
        long timeStamp;
        String column = null;

        Configs config = CalldoradoApplication.getInstance(context).getConfigs();

        switch (type) {
            case 0:
                timeStamp = config.getCommunicationConfig().getLastDauTs();
                if (timeStamp != 0) {
                    return timeStamp;
                }
                column = "daily_active";
                break;

            case 1:
                timeStamp = config.getCommunicationConfig().getLastMauTs();
                if (timeStamp != 0) {
                    return timeStamp;
                }
                column = "monthly_active";
                break;

            case 2:
                timeStamp = config.getCommunicationConfig().getLastDiauTs();
                if (timeStamp != 0) {
                    return timeStamp;
                }
                column = "daily_inactive";
                break;

            case 3:
                timeStamp = config.getCommunicationConfig().getLastMiauTs();
                if (timeStamp != 0) {
                    return timeStamp;
                }
                column = "monthly_inactive";
                break;

            default:
                AppLog.logWarning(logTag, "no type value for active user timestamp");
                break;
        }

        long ts = 0L;
        String query = "select " + column + " from " + "active_users" + " where " + "_id" + " = 1";
        try {
            database = this.getReadableDatabase();
        }catch (Exception e){
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }
        try {
            // When the row is missing or the cursor is null, this step throws, the catch logs it
            // and ts stays 0.
            cursor.moveToFirst();
            ts = cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ts;
    }

    /**
     * Returns the new row id, or -1 on failure, since SQLiteDatabase.insert yields -1 on error and
     * the catch keeps the initial -1.
     */
    public long insertEvent(StatModel event) {

        ContentValues values = new ContentValues();
        values.put("event", event.getEvent());
        values.put("timestamp", event.getTimestamp());
        values.put("ad_unit", event.getAdUnit());
        values.put("cdo_version", event.getCdoVersion());
        long id = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            id = db.insert("events", null, values);

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }

        return id;
    }

    /**
     * An empty batch gives "_id IN ()", which SQLite accepts as matching no rows.
     */
    public void deleteEvents(EventBatch events) {
        try {
            // The values from getRowIds are joined with commas and matched against _id. For
            // example 3, 7 and 9 give "_id IN (3,7,9)". On any failure the error is logged and
            // nothing is deleted.
            String condition = "_id IN (" + TextUtils.join(",", events.getRowIds()) + ")";
            SQLiteDatabase db = this.getWritableDatabase();
            int rowsDeleted = db.delete("events",
                    condition, null);
            AppLog.logInfo(logTag, "rowsDeleted = " + rowsDeleted);

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }
    }

    /**
     * Example: hours 24 gives 86,400,000 ms. An event stamped 25 hours ago differs by 90,000,000
     * ms and is deleted, while one exactly 24 hours old is kept because the test is strictly
     * greater.
     */
    public void deleteEventsOlderThan(int hours) {
        long maxOldMillis = TimeUnit.HOURS.toMillis(hours);
        long now = System.currentTimeMillis();
        EventBatch eventsToDelete = new EventBatch();
        for (StatModel s : getAllEvents()) {
            // Events stamped at or after now are skipped, so this method never deletes them.
            if (s.getTimestamp() >= now) {
                AppLog.logError(logTag, "deleteEventsOlderThan: " +
                        "recorded timestamp newer than now. Someone tampered with time");
                continue;
            }
            if (now - s.getTimestamp() > maxOldMillis) {
                eventsToDelete.add(s);
            }
        }
        deleteEvents(eventsToDelete);
    }

    /**
     * No order by is given, so which rows fall inside the limit is left to SQLite. If reading
     * fails partway, the rows read so far are still returned.
     */
    public EventBatch getEventsLimit(int limit) {
        EventBatch events;
        String selectQuery = "select _id, event, timestamp, ad_unit, cdo_version from events limit " + limit;
        try {
            database = this.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }

        events = new EventBatch();
        try {
            // Columns are read by position and must follow the select list: _id, event, timestamp,
            // ad_unit, cdo_version.
            while (cursor.moveToNext()) {
                StatModel event = new StatModel(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getLong(2),
                        cursor.getString(3),
                        cursor.getString(4));
                events.add(event);
            }
            AppLog.logDebug(logTag, events.toString());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    /**
     * deleteEventsOlderThan relies on this unlimited read to see every row.
     */
    public EventBatch getAllEvents() {
        EventBatch events;
        String selectQuery = "select _id, event, timestamp, ad_unit, cdo_version from events";
        try {
            database = this.getReadableDatabase();
        }catch (Exception e){
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }

        events = new EventBatch();
        try {
            while (cursor.moveToNext()) {
                StatModel event = new StatModel(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getLong(2),
                        cursor.getString(3),
                        cursor.getString(4));
                events.add(event);
            }
            AppLog.logDebug(logTag, events.toString());
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    /**
     * Keeps rows whose running size, the byte length of each StatModel's toString in the default
     * charset, stays below byteLimit and whose cdo_version equals the first version read. Example:
     * with byteLimit 100 and 40-byte rows, rows one and two are kept (40, 80). Row three brings
     * the count to 120 and is skipped, and the loop then stops.
     */
    public EventBatch getEventsWithinByteLimit(long byteLimit, int limit) {
        EventBatch events;

        String selectQuery = "select _id, event, timestamp, ad_unit, cdo_version from events limit " + limit;
        try {
            database = this.getReadableDatabase();
        }catch (Exception e){
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }
        events = new EventBatch();
        try {

            AppLog.logDebug(logTag, "byteslimit = " + byteLimit);
            int byteCount = 0;
            String firstCdoVersion = null;
            while (cursor != null && cursor.moveToNext() && byteCount < byteLimit) {
                if (firstCdoVersion == null) {
                    // Fixed by the first row with a non-null version, even when that row is too
                    // large to be added.
                    firstCdoVersion = cursor.getString(4);
                }
                StatModel event = new StatModel(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getLong(2),
                        cursor.getString(3),
                        cursor.getString(4));

                AppLog.logDebug(logTag, "Statmodel = " + event.toString());

                // every read event counts towards the byte limit, even when it is skipped
                int newByteCount = byteCount + event.toString().getBytes().length;
                if (newByteCount < byteLimit
                        && event.getCdoVersion() != null && event.getCdoVersion().equals(firstCdoVersion)) {
                    events.add(event);
                }
                byteCount = newByteCount;
            }
            AppLog.logDebug(logTag, events.toString());

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * The count column is read with getString, so each count arrives as text. An empty table gives
     * an empty list, because moveToFirst fails before the do loop.
     */
    public List<KeyValuePair> getCountedEvents() {
        List<KeyValuePair> events;
        AppLog.logDebug(logTag, "testGetCountedEvents");
        try {
            database = this.getReadableDatabase();
        }catch (Exception e){
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(eventCountQuery, null);

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        }
        events = new ArrayList<>();
        try {

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        events.add(new KeyValuePair(cursor.getString(0), cursor.getString(1)));
                        AppLog.logDebug(logTag, "cursor.getString(0) = " + cursor.getString(0));
                        AppLog.logDebug(logTag, "cursor.getString(1) = " + cursor.getString(1));
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return events;
    }


    /**
     * Only the handle last stored by a read method is closed.
     */
    public void closeDb() {
        try {
            if (database != null && database.isOpen()) {
                database.close();
            } else {
                AppLog.logInfo(logTag, "closeDb: not open");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(logTag, "closeDb: " + e.getMessage());
        }
    }
}
