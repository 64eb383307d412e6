/*
 * Stores blocked numbers and prefixes in table tbl_block and decides whether an incoming number
 * should be blocked. One process-wide instance is reached through getInstance, and the table
 * methods return -1, false or an empty list when the database handle is null. insert, delete and
 * exists identify a row by two cleaned keys, block_prefix from the object's getId() and
 * block_phoneno from getName(), with whitespace and non-word characters stripped.
 * shouldBlockNumber tries an exact match through exists, then scans every row for a type-3 prefix
 * rule.
 */
package com.calldorado.blocking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import core.AppLog;

import com.calldorado.blocking.data_models.BlockObject;

import java.util.ArrayList;
import java.util.List;

public class BlockDbHandler extends BlockDbBase
{
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * handler.
     */
    private static volatile BlockDbHandler instance;

    private BlockDbHandler(Context context)
    {
        super(context);
    }

    /**
     * Only the context from the first call is used; later arguments are ignored.
     */
    public static BlockDbHandler getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (BlockDbHandler.class)
            {
                if (instance == null)
                {
                    instance = new BlockDbHandler(context);
                }
            }
        }


        return instance;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the same cleaned prefix and
     * number pair already exists, either part is null, or the database is not open.
     */
    public long insert(BlockObject blockObject)
    {

        if (!exists(blockObject))
        {
            ContentValues contentValues = new ContentValues();
            String cleanPrefix = null;
            String cleanNumber = null;

            if (blockObject != null)
            {
                if (blockObject.getId() != null)
                {
                    // Removes whitespace, then every non-word character (anything but letters,
                    // digits and underscore); e.g. "+45 12-34" becomes "451234". The same cleaning
                    // in exists and delete keeps lookups matching what was stored.
                    cleanPrefix = blockObject.getId().replaceAll("\\s+", "").replaceAll("\\W+", "");
                }
                if (blockObject.getName() != null)
                {
                    cleanNumber = blockObject.getName().replaceAll("\\s+", "").replaceAll("\\W+", "");

                }
                if (cleanPrefix == null || cleanNumber == null)
                {
                    // A missing prefix or number cannot be stored.
                    return -1;
                }
            }

            // Only the two key columns are cleaned; block_type and contact_name are stored as
            // given, with getNumber() going into contact_name.
            contentValues.put("block_prefix", cleanPrefix);
            contentValues.put("block_phoneno", cleanNumber);
            contentValues.put("block_type", blockObject.getType());
            contentValues.put("contact_name", blockObject.getNumber());
            if (database != null)
            {

                return database.insert("tbl_block", null, contentValues);
            }
        }
        return -1;
    }

    /**
     * Returns the number of rows removed, or -1 when no matching cleaned pair exists, a part is
     * null or the database is not open.
     */
    public int delete(BlockObject blockObject)
    {
        if (exists(blockObject))
        {
            String cleanPrefix = null;
            String cleanNumber = null;

            if (blockObject != null)
            {
                if (blockObject.getId() != null)
                {
                    cleanPrefix = blockObject.getId().replaceAll("\\s+", "").replaceAll("\\W+", "");
                }
                if (blockObject.getName() != null)
                {
                    cleanNumber = blockObject.getName().replaceAll("\\s+", "").replaceAll("\\W+", "");
                }
                if (cleanPrefix == null || cleanNumber == null)
                {
                    return -1;
                }
            }


            String selection = "block_prefix = ? AND block_phoneno = ?";
            String[] selectionArgs = {cleanPrefix, cleanNumber};


            if (database != null)
            {
                return database.delete("tbl_block", selection, selectionArgs);
            }
        }
        return -1;
    }

    /**
     * True only when a row has the same cleaned prefix and cleaned number; block type and contact
     * name play no part in the match.
     */
    public boolean exists(BlockObject blockObject)
    {
        String cleanPrefix = null;
        String cleanNumber = null;

        if (blockObject != null)
        {
            if (blockObject.getId() != null)
            {
                cleanPrefix = blockObject.getId().replaceAll("\\s+", "").replaceAll("\\W+", "");
            }
            if (blockObject.getName() != null)
            {
                cleanNumber = blockObject.getName().replaceAll("\\s+", "").replaceAll("\\W+", "");
            }
        }

        AppLog.logDebug("BlockDbHandler", "isDataAlreadyInBlockDb: cleanPrefix = " + cleanPrefix);
        AppLog.logDebug("BlockDbHandler", "isDataAlreadyInBlockDb: cleanNumber = " + cleanNumber);

        if (cleanPrefix == null || cleanNumber == null) return false;

        SQLiteDatabase db;
        Cursor mCursor = null;
        String[] allColumns = {
                "block_prefix",
                "block_phoneno"};
        Integer count = -1;
        boolean numberExistInDb = false;
        String selection = "block_prefix = ? AND block_phoneno = ?";
        String[] selectionArgs = {cleanPrefix, cleanNumber};


        try
        {
            AppLog.logDebug("BlockDbHandler", "isDataAlreadyInBlockDb()"
                    + "      cleanNumber = " + cleanNumber
                    + ",      cleanPrefix = " + cleanPrefix);

            db = database;
            if (db != null)
            {
                mCursor = db.query(
                        "tbl_block",  // The table to query
                        allColumns,  // The columns to return
                        selection,  // The columns for the WHERE clause
                        selectionArgs,  // The values for the WHERE clause
                        null,  // don't group the rows
                        null,  // don't filter by row groups
                        null  // The sort order
                );

                count = mCursor.getCount();
            }
            else
            {
                AppLog.logDebug("BlockDbHandler", "isDataAlreadyInBlockDb: database null");
                return false;
            }
            // Any row count above zero counts as present, so duplicate rows give the same answer.
            if (count > 0)
            {
                // There is a matching number.
                numberExistInDb = true;
            }

        } catch (Exception e)
        {
            // A failed query is reported as not present.
            return false;
        } finally
        {
            // The cursor is closed on every path, including the early returns above.
            if (mCursor != null)
            {
                mCursor.close();
            }
        }


        return numberExistInDb;
    }

    /**
     * Maps each row column by column: prefix to setId, number to setName, type to setType, contact
     * name to setNumber. Yields an empty list when the database is not open or the query fails.
     */
    public List<BlockObject> getAll()
    {
        Cursor cursor = null;
        List<BlockObject> blockList = new ArrayList<>();

        try
        {
            SQLiteDatabase db = database;
            if (db != null)
            {
                cursor = db.query("tbl_block",
                        new String[]{
                                "block_prefix",
                                "block_phoneno",
                                "block_type",
                                "contact_name"},
                        null, null, null, null, null);
            }

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    BlockObject blockObject = new BlockObject();
                    AppLog.logDebug("BlockDbHandler", "getBlockedNumbers()"
                            + "   prefix = " + cursor.getString(0) + ""
                            + ",     phoneno = " + cursor.getString(1) + ""
                            + ",       blockType = " + cursor.getInt(2) + ""
                            + ",      Contact Name= " + cursor.getString(3));

                    blockObject.setId(cursor.getString(0));
                    blockObject.setName(cursor.getString(1));
                    blockObject.setType(cursor.getInt(2));
                    blockObject.setNumber(cursor.getString(3));
                    blockList.add(blockObject);
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return blockList;
    }

    /**
     * Returns false unless the array holds at least two non-null entries. The array is
     * TelephonyUtil.splitPhoneNumber's {number, prefix}, so element 1 is passed as the prefix and
     * element 0 as the number; exact entries and prefix (type 3) rules both count, as at call time.
     */
    public boolean shouldBlockArray(String[] numberArray) {
        if (numberArray != null) {
            if (numberArray.length > 1) {
                if (numberArray[0] != null && numberArray[1] != null) {
                    if (shouldBlockNumber(numberArray[1], numberArray[0])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Takes the raw prefix and number; only the exact-match step cleans them.
     */
    public boolean shouldBlockNumber(String prefix, String phoneno)
    {
        Cursor cursor = null;

        try
        {
            // An exact entry matches whatever its stored type; the 4 passed here is ignored by
            // exists.
            if (exists(new BlockObject(prefix, phoneno, 4, null)))
            {
                AppLog.logDebug("BlockDbHandler", "shouldBlockNumber =  true as number already in DB");
                return true;
            }

            SQLiteDatabase db = database;
            // Make sure the database is open for reading.
            if (db != null)
            {
                // Reads the whole table and filters in Java, so the cost grows with the number of
                // blocked entries.
                cursor = db.query("tbl_block",
                        new String[]{
                                "block_prefix",
                                "block_phoneno",
                                "block_type",
                                "contact_name"},
                        null, null, null, null, null);
            }

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    if (prefix != null && phoneno != null)
                    {
                        // Compares the uncleaned prefix argument with the stored prefix, then
                        // needs block type 3 and the number to start with the stored number; e.g.
                        // prefix "45", number "12345678" and a row ("45", "123", 3) block the
                        // call.
                        if (prefix.equals(cursor.getString(0)))
                        {
                            if (3 == cursor.getInt(2))
                            {
                                if (phoneno != null && phoneno.startsWith(cursor.getString(1)))
                                {
                                    // Call is from a prefix that is blocked by the user.
                                    AppLog.logDebug("BlockDbHandler", "shouldBlockNumber = true as number is part of a prefix block     prefix = " + cursor.getString(1));
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e)
        {
            // Any failure while reading is treated as do not block.
            return false;
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        AppLog.logDebug("BlockDbHandler", "shouldBlockNumber = false");
        return false;
    }


}
