/*
 * Shared SQLite helper for a block list, obtained through getInstance; onCreate builds the table
 * when the database file is first created.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlockDatabase extends SQLiteOpenHelper {

    private static BlockDatabase instance = null;

    /**
     * synchronized keeps two threads from each creating a helper; only the first caller's Context
     * is used, and later calls ignore theirs.
     */
    public static synchronized BlockDatabase getInstance(Context context){
        if (instance == null){
            instance = new BlockDatabase(context);
        }
        return instance;
    }

    private BlockDatabase(Context context) {
        super(context, "cdoblockdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Composite key: one number may repeat under different prefixes, but inserting the same
        // prefix and number pair twice violates the key.
        db.execSQL("CREATE TABLE tbl_block(block_prefix TEXT, block_phoneno TEXT, block_type INTEGER, contact_name TEXT, PRIMARY KEY (block_prefix,block_phoneno))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.isReadOnly();
    }
}
