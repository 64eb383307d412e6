/*
 * Opens the event database and hands table creation and every version change to EventTable.
 * Raising DATABASE_VERSION makes the next open run onUpgrade.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.EventTable;

public class EventDatabaseHelper extends SQLiteOpenHelper
{
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "ciamedia_events.db";

	/**
	 * Package-private and bound to the application context, so the helper never holds on to an
	 * Activity.
	 */
	EventDatabaseHelper(Context context)
	{
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Overridden because the default onDowngrade throws, which would make opening a database
	 * stored with a higher version fail.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		EventTable.upgradeTable(db, oldVersion, newVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		EventTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		EventTable.resetTable(db, oldVersion, newVersion);
	}
}
