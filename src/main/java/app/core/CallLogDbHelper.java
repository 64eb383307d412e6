/*
 * Keeps one SQLite table with a row per phone number, holding a shown count, a time stamp, a
 * second time value called shown_on_aftercall, and a name. Callers get the shared helper from
 * getInstance, call numberExists, then use insertCallLog for a new number or the update methods
 * for a known one. The phone number is the primary key, so inserting a number a second time fails
 * instead of adding a row. The read methods return 0, an empty string or false when no row
 * matches. isOlderThanDay and isShownOnAfterCallInRange compare stored millisecond values with a
 * time the caller passes, using a 24-hour and a 30-minute limit.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallLogDbHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file on the device; changing it makes the helper open a different,
     * empty database.
     */
    private static final String DATABASE_NAME = "cdocalllogdb";

    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the one stored in an
     * existing database; onCreate runs only when the database does not exist yet.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "tbl_call_log";

    // Table columns

    private static final String PHONE_NUMBER = "phonenumber";
    private static final String SHOWN_COUNT = "shown_count";
    private static final String TIMESTAMP = "time_stamp";
    private static final String CALL_LOG_NAME = "call_log_name";
    private static final String SHOWN_ON_AFTER_CALL = "shown_on_aftercall";



    /**
     * The shared helper; getInstance is synchronized so two threads calling it at the same moment
     * cannot each create one.
     */
    private static CallLogDbHelper instance;

    /**
     * Returns the shared helper, creating it on first use.
     *
     * @param context the context
     */
    public static synchronized CallLogDbHelper getInstance(Context context){
        // Only the first call creates the helper; later calls ignore their context argument and
        // return the same object.
        if(instance==null){

            instance = new CallLogDbHelper(context);
        }
        return instance;
    }


    /**
     * The constructor is public, so code can also build a second helper over the same database
     * file without going through getInstance.
     */
    public CallLogDbHelper(Context context){

        // A null cursor factory makes SQLite use its default cursors.
        super(context,DATABASE_NAME,null,DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Because phonenumber is TEXT PRIMARY KEY, each number has at most one row. time_stamp and
        // shown_on_aftercall are INTEGER columns that hold the millisecond values read back by the
        // time checks below.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                PHONE_NUMBER + " TEXT PRIMARY KEY, " +
                SHOWN_COUNT + " INTEGER, " +
                TIMESTAMP + " INTEGER, " +
                SHOWN_ON_AFTER_CALL + " INTEGER, " +
                CALL_LOG_NAME + " TEXT" + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }


    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example because a row
     * for this number already exists. Callers are expected to check numberExists first and use the
     * update methods for known numbers.
     */
    public long insertCallLog(String phonenumber, int count,long timestamp,long shownOnAfterCall,String name){


        SQLiteDatabase db = getWritableDatabase();


        ContentValues values = new ContentValues();

        values.put(PHONE_NUMBER,phonenumber);
        values.put(SHOWN_COUNT,count);
        values.put(TIMESTAMP,timestamp);
        values.put(SHOWN_ON_AFTER_CALL,shownOnAfterCall);
        values.put(CALL_LOG_NAME,name);



        return db.insert(TABLE_NAME,null,values);

    }


    /**
     * Because of the primary key, the match count is 0 or 1, so this returns true exactly when a
     * row for the number exists.
     */
    public boolean numberExists(String phoneNumber){

        Cursor cursor = null;
        boolean exists = false;

        SQLiteDatabase db = getReadableDatabase();

        Logger.logDebug("CallLogDbHelper","Phonenumber = "+phoneNumber);

        // The number is bound through the ? placeholder instead of being pasted into the SQL.
        // String.valueOf turns a null number into the text "null", so a null argument searches for
        // that literal string.
        cursor = db.rawQuery("SELECT * FROM " +
                TABLE_NAME +
                " WHERE " + PHONE_NUMBER + " = ?", new String[]{String.valueOf(phoneNumber)});

        // Any exception while reading the count is printed and swallowed, so the method then
        // returns false.
        try {

            if (cursor!= null) {
                Logger.logDebug("CallLogDbHelper","cursor count = "+cursor.getCount());
                exists = (cursor.getCount() >= 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!= null)
                cursor.close();
        }

        Logger.logDebug("CallLogDbHelper","Number exists = "+exists);


        return exists;
    }

    /**
     * Changes only shown_count and returns true only when a row matched; an unknown number gives
     * false and no row is inserted.
     */
    public boolean updateShownCount(String phoneNumber,int count){

        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        Logger.logDebug("CallLogDbHelper","Time shown = "+count);

        values.put(SHOWN_COUNT,count);


        return database.update(TABLE_NAME,values, PHONE_NUMBER + " = ?",new String[]{String.valueOf(phoneNumber)}) > 0;



    }

    /**
     * Works like updateShownCount but changes call_log_name; it returns false and writes nothing
     * when the number has no row.
     */
    public boolean updateName(String phoneNumber,String name){

        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();

        Logger.logDebug("CallLogDbHelper","Name = "+name);

        values.put(CALL_LOG_NAME,name);


        return database.update(TABLE_NAME,values, PHONE_NUMBER + " = ?",new String[]{String.valueOf(phoneNumber)}) > 0;



    }

    /**
     * Returns an empty string when no row matches or an exception occurs, and returns whatever
     * getString gives for the stored value when a row exists.
     */
    public String getCallLogName(String phoneNumber){

        SQLiteDatabase db = getReadableDatabase();

        String name = "";
        Cursor cursor = null;

        cursor = db.rawQuery("SELECT "+CALL_LOG_NAME+" FROM "+TABLE_NAME+
                " WHERE "+PHONE_NUMBER+" = ?",new String[]{String.valueOf(phoneNumber)});
        try {

            if(cursor!=null){
                // The column index is looked up once, before moving to the first row; the query
                // selects only this column.
                int nameIndex = cursor.getColumnIndex(CALL_LOG_NAME);
                if (cursor.moveToFirst()) {
                    name = cursor.getString(nameIndex);
                }

            }


        }catch(Exception e){
            e.printStackTrace();
        } finally {
            if( cursor!=null) {
             cursor.close();
            }
        }

        return name;
    }

    /**
     * Used to get the saved shown count
     * @param phonenumber the phone number to look up
     * @return the saved shown count for this phone number, or 0 if none
     */
    public int getShownCount(String phonenumber) {

        // Returns 0 both when no row matches and when the stored count is 0, so callers cannot
        // tell those two cases apart from the result.
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = null;
        int result = 0;

        cursor = database.rawQuery("SELECT " +
                SHOWN_COUNT + " FROM " + TABLE_NAME + " WHERE " +
                PHONE_NUMBER + " = ?", new String[]{String.valueOf(phonenumber)});

        int shownCountIndex = cursor.getColumnIndex(SHOWN_COUNT);

        try{

            if(cursor.moveToFirst()){
                result = cursor.getInt(shownCountIndex);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null)
                cursor.close();
        }

        return result;

    }





    /**
     * Checks whether the time stamp saved for a phone number is at least 24 hours older than the given date
     * @param phonenumber the phone number to look up
     * @param date the date to compare against
     * @return true if at least 24 hours have passed since the saved time stamp
     */
    public boolean isOlderThanDay(String phonenumber,long date) {

        // If no row exists, storedTimestamp stays 0 and diff equals date. For example, a date of
        // 100,000,000 ms gives 27 hours, so the result is true for any number that has no row.
        SQLiteDatabase database = this.getWritableDatabase();

        Cursor cursor = null;
        long storedTimestamp = 0;

        cursor = database.rawQuery("SELECT "+TIMESTAMP+" FROM "+TABLE_NAME+
                " WHERE "+PHONE_NUMBER+" = ?",new String[]{String.valueOf(phonenumber)});

        if(cursor!=null){
            try{
                int timestampIndex = cursor.getColumnIndex(TIMESTAMP);
                if(cursor.moveToFirst()) {
                    storedTimestamp = cursor.getLong(timestampIndex);

                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                cursor.close();
            }
        }

        Logger.logDebug("CallLogDbHelper","STAMP newdate  = "+date);

        Logger.logDebug("CallLogDbHelper","STAMP currentDate  = "+storedTimestamp);


        // Positive when the stored time is earlier than date; zero or negative values skip the
        // check and give false.
        long diff = date - storedTimestamp;
        Logger.logDebug("CallLogDbHelper","Diff = "+diff);


        if(diff>0){
            // The minute value is only logged; the decision uses hours alone.
            long min = diff/(60000);
            Logger.logDebug("CallLogDbHelper","minutes = "+min);

            // Integer division truncates toward zero. A diff of 86,399,999 ms gives 23 hours, so
            // the result is false, while 86,400,000 ms gives 24 hours and the result is true.
            long hours = diff/(1000*60*60);

            Logger.logDebug("CallLogDbHelper","hours = "+hours);

            if(hours>=24){

                return true;

            }
        }

        return false;
    }


    /**
     * Sets time_stamp and shown_count in a single update, so the new time and the new count are
     * written together for the matching row.
     */
    public boolean updateTimeStamp(String phonenumber,long timestamp,int count){


        SQLiteDatabase database = getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put(TIMESTAMP,timestamp);
        values.put(SHOWN_COUNT,count);

        return database.update(TABLE_NAME,values, PHONE_NUMBER + " = ?",new String[]{String.valueOf(phonenumber)}) > 0;


    }

    /**
     * Stores the given millisecond time in shown_on_aftercall, which isShownOnAfterCallInRange
     * later compares against. Returns false when the number has no row.
     */
    public boolean updateShownOnAfterCall(String phonenumber,long timestamp){

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(SHOWN_ON_AFTER_CALL,timestamp);

        return db.update(TABLE_NAME,values,PHONE_NUMBER + " = ?",new String[]{String.valueOf(phonenumber)})> 0;

    }

    /**
     * Returns false when no row matches or reading fails. Otherwise it passes the stored
     * shown_on_aftercall value and newDate to isWithinWindow.
     */
    public boolean isShownOnAfterCallInRange(String phoneNumber,long newDate) {


        SQLiteDatabase db = getReadableDatabase();

        boolean inRange = false;

        Cursor cursor = db.rawQuery("SELECT "+SHOWN_ON_AFTER_CALL+
                " FROM "+TABLE_NAME+
                " WHERE "+PHONE_NUMBER+" = ?",new String[]{String.valueOf(phoneNumber)});


        if(cursor!=null){

            try{

                int shownOnAfterCallIndex = cursor.getColumnIndex(SHOWN_ON_AFTER_CALL);

                if(cursor.moveToFirst()){
                    long shownOnAfterCallValue = cursor.getLong(shownOnAfterCallIndex);

                    inRange = isWithinWindow(shownOnAfterCallValue,newDate);
                }

            }catch(Exception e){
                e.printStackTrace();
            }finally {
                cursor.close();
            }

        }


        return inRange;




    }

    // True when no more than 30 minutes lie between the two dates
    private boolean isWithinWindow(long currDateMillis, long newDateMillis) {

        boolean inRange = false;

        // Positive when newDateMillis is after the stored value. A negative diff, where the stored
        // time is in the future, still gives min of 30 or less, so the result is true.
        long diff = newDateMillis - currDateMillis;

        Logger.logDebug("CallLogDbHelper","checkTime newdate  = "+newDateMillis);

        Logger.logDebug("CallLogDbHelper","checkTime currentDate  = "+currDateMillis);

        Logger.logDebug("CallLogDbHelper","checkTime diff  = "+diff);


        // Truncates to whole minutes. A diff of 1,859,999 ms gives 30, so the result is true,
        // while 1,860,000 ms gives 31 and the result is false.
        long min = diff/ (60000);

        Logger.logDebug("CallLogDbHelper","checkTime min  = "+min);


        if(min<=30){
            inRange = true;

        }

        Logger.logDebug("CallLogDbHelper","inRange = "+inRange);


        return inRange;
    }

}
