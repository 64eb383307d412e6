/*
 * Holds a writable SQLiteDatabase from the shared BlockWhitelistDb helper, opened in the
 * constructor; database stays null when opening fails, so users must check it first.
 */
package com.calldorado.blocking;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;

import app.core.BlockWhitelistDb;

public class BlockDbConnection
{

    private Context context;

    private BlockWhitelistDb dbHelper;

    protected SQLiteDatabase database;

    public BlockDbConnection(Context context)
    {
        this.context = context;
        dbHelper = BlockWhitelistDb.getInstance(context);
        openDatabase();
    }

    /**
     * Opens a writable connection to the database.
     *
     * @throws SQLException
     */
    public void openDatabase() throws SQLException
    {
        if (dbHelper == null)
        {
            dbHelper = BlockWhitelistDb.getInstance(context);
        }
        try
        {
            // Only the can't-open exception is caught; other SQLException types reach the caller,
            // including out of the constructor.
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteCantOpenDatabaseException sqliteCantOpenDatabaseException)
        {
            // The database stays unset when it cannot be opened.
        }
    }


}
