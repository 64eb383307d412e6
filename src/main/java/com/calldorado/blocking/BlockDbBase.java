/*
 * Holds a writable SQLiteDatabase for subclasses: the constructor gets a BlockDatabase helper from
 * getInstance and calls open, which leaves database unchanged (null at first) when the file can't
 * be opened.
 */
package com.calldorado.blocking;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;

import app.core.BlockDatabase;

public class BlockDbBase {
	private Context context;
	protected SQLiteDatabase database; 
	private BlockDatabase helper;
	
	public BlockDbBase(Context context){
		this.context = context;
		helper = BlockDatabase.getInstance(context);
		open();
	}
	

	public void open() throws SQLException {
		if(helper == null)helper = BlockDatabase.getInstance(context);
		try{
			database = helper.getWritableDatabase();
		}catch(SQLiteCantOpenDatabaseException e){
			e.printStackTrace();
		}
	}

}
