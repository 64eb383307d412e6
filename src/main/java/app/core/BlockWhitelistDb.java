/*
 * Opens the SQLite database for block and whitelist entries and creates its single table on first
 * use. getInstance keeps one helper per process, built from the first context passed in.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlockWhitelistDb extends SQLiteOpenHelper {

    private static BlockWhitelistDb instance = null;

    public static synchronized BlockWhitelistDb getInstance(Context context){
        if (instance == null)  {
            instance = new BlockWhitelistDb(context);
        }
        return instance;
    }

    private BlockWhitelistDb(Context context) {
        // Version 1. Raising the version would call onUpgrade, which leaves the schema unchanged.
        super(context, "cdoblockwhitedb", null, 1);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.isReadOnly();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_block_whitelist("
                + "block_prefix TEXT, "
                + "block_phoneno TEXT, "
                + "block_type INTEGER, "
                + "contact_name TEXT, "
                + "is_whitelist BOOLEAN, "
                + "block_profile INTEGER, "
                + "block_item_id INTEGER, "
                + "PRIMARY KEY (block_prefix,block_phoneno,is_whitelist,block_profile)"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
