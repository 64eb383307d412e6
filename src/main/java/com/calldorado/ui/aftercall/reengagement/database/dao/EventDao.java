/*
 * Reads and writes rows of the event table through an open SQLite database handed in by the
 * caller, mapping each row to and from EventModel. Inserts go through one statement compiled in
 * the constructor and reused, so one instance must not run two inserts at the same time. The
 * rating and review columns are filled only for REVIEW events and are null otherwise.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class EventDao
{

	private SQLiteDatabase database;
	private SQLiteStatement insertStatement;

	public EventDao(SQLiteDatabase database)
	{
		this.database = database;
		// The column order here fixes the bind indexes used in insert: 1 screen, 2 type, 3
		// phonebook, 4 incoming, and so on up to 10 review.
		insertStatement = database.compileStatement("INSERT INTO event(screen, type, phonebook, incoming, action, date, datasource_id, phone, rating,review) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	}

	/**
	 * Maps the cursor's current row, returning null only when the cursor itself is null. Enum
	 * names are parsed with valueOf, so a stored screen or action name missing from the enums
	 * throws IllegalArgumentException. The "type" column becomes the business flag. Rating and
	 * review are read only for REVIEW rows, so events with other actions keep rating 0 and review
	 * null.
	 */
	private EventModel cursorToEvent(Cursor cursor)
	{
		EventModel event = null;
		if (cursor != null)
		{
			if (EventModel.EventAction.valueOf(cursor.getString(cursor.getColumnIndex("action"))) != EventModel.EventAction.REVIEW)
			{
				event = new EventModel(
						EventModel.EventScreen.valueOf(cursor.getString(cursor.getColumnIndex("screen"))),
						(cursor.getInt(cursor.getColumnIndex("type")) == 1),
						(cursor.getInt(cursor.getColumnIndex("incoming")) == 1),
						(cursor.getInt(cursor.getColumnIndex("phonebook")) == 1),
						EventModel.EventAction.valueOf(cursor.getString(cursor.getColumnIndex("action"))),
						cursor.getString(cursor.getColumnIndex("date")),
						cursor.getString(cursor.getColumnIndex("datasource_id")),
						cursor.getString(cursor.getColumnIndex("phone")));
			} else
			{
				event = new EventModel(
						EventModel.EventScreen.valueOf(cursor.getString(cursor.getColumnIndex("screen"))),
						(cursor.getInt(cursor.getColumnIndex("type")) == 1),
						(cursor.getInt(cursor.getColumnIndex("incoming")) == 1),
						(cursor.getInt(cursor.getColumnIndex("phonebook")) == 1),
						EventModel.EventAction.valueOf(cursor.getString(cursor.getColumnIndex("action"))),
						cursor.getString(cursor.getColumnIndex("date")),
						cursor.getString(cursor.getColumnIndex("datasource_id")),
						cursor.getString(cursor.getColumnIndex("phone")),
						cursor.getInt(cursor.getColumnIndex("rating")),
						cursor.getString(cursor.getColumnIndex("review")));
			}

		}
		return event;

	}


	public long insert(EventModel event) throws SQLException
	{
		// Clearing first means no value from the previous insert on this shared statement carries
		// over.
		insertStatement.clearBindings();
		insertStatement.bindString(1, event.getScreen().name());
		// Booleans are stored as 1 or 0, and cursorToEvent reads them back with == 1.
		insertStatement.bindLong(2, (event.isBusiness() ? 1 : 0));
		insertStatement.bindLong(3, (event.isPhonebook() ? 1 : 0));
		insertStatement.bindLong(4, (event.isIncoming() ? 1 : 0));
		insertStatement.bindString(5, event.getAction().name());
		// bindString rejects null, so date, datasource id and phone must be set on every event,
		// and review on REVIEW events.
		insertStatement.bindString(6, event.getDate());
		insertStatement.bindString(7, event.getDatasourceId());
		insertStatement.bindString(8, event.getPhone());
		if (event.getAction() == EventModel.EventAction.REVIEW)
		{
			insertStatement.bindLong(9, event.getRating());
			insertStatement.bindString(10, event.getReview());

		} else
		{
			insertStatement.bindNull(9);
			insertStatement.bindNull(10);
		}
		// Returns the new row id, or -1 if the row was not inserted.
		return insertStatement.executeInsert();
	}

	public List<EventModel> getAllEvents()
	{
		List<EventModel> list = new ArrayList<>();

		// No selection or ordering is given, so every row comes back in whatever order SQLite
		// yields.
		Cursor cursor = database.query("event", new String[]{
						"_id",
						"screen",
						"type",
						"phonebook",
						"incoming",
						"action",
						"date",
						"datasource_id",
						"phone",
						"rating",
						"review"},
				null, null, null, null, null, null);

		// An empty table makes moveToFirst return false, giving an empty list.
		if (cursor.moveToFirst())
		{
			do
			{
				EventModel event = cursorToEvent(cursor);
				if (event != null)
				{
					list.add(event);
				}
			} while (cursor.moveToNext());
		}

		if (!cursor.isClosed())
		{
			cursor.close();
		}

		return list;
	}

	public int deleteAll()
	{
		// A where clause of "1" matches every row and makes delete return how many rows were
		// removed.
		return database.delete("event", "1", null);
	}

}
