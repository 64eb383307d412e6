/*
 * Serves as the process-wide entry point to the event store. getInstance creates one repository,
 * which opens a writable database through EventDatabaseHelper and wraps it in an EventDao. Insert,
 * delete and read each run in their own transaction, log any SQLException and return -1, 0 or an
 * empty list instead of throwing. getAllEventsAsJSON builds on the list read and turns each event
 * into an object holding a time and a semicolon-separated info string.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventRepository
{

	private static final String TAG = "Bo";

	private static volatile EventRepository instance;
	private SQLiteDatabase database;

	private EventDao eventDao;

	/**
	 * Double-checked locking on the volatile field creates the repository once; the context passed
	 * on any later call is ignored.
	 */
	public static EventRepository getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (EventRepository.class)
			{
				if (instance == null)
				{
					instance = new EventRepository(context);
				}
			}
		}
		return instance;
	}


	/**
	 * If the file cannot be opened, the exception is rethrown, so getInstance propagates it and
	 * leaves instance null for a later retry.
	 */
	private EventRepository(Context context)
	{
		SQLiteOpenHelper helper = new EventDatabaseHelper(context);
		try
		{
			database = helper.getWritableDatabase();

			AppLog.logInfo(TAG, "SQLiteBO created, db open status: " + database.isOpen());
			eventDao = new EventDao(database);
		} catch (SQLiteCantOpenDatabaseException e)
		{
			AppLog.logErrorWithException(TAG, "Could not open event database", e);
			throw e;
		}

	}

	public long insertEvent(EventModel event)
	{
		AppLog.logDebug(TAG, "INSERTING_EVENT:" + event.toString());
		long insertId = -1;
		try
		{
			// If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back,
			// leaving insertId at -1.
			database.beginTransaction();
			insertId = eventDao.insert(event);

			database.setTransactionSuccessful();
		} catch (SQLException e)
		{
			e.printStackTrace();
			AppLog.logErrorWithException(TAG, "Error inserting event (transaction rolled back)", e);
		} finally
		{
			database.endTransaction();
		}
		return insertId;
	}


	public int removeAllEvents()
	{
		int result = 0;
		try
		{
			database.beginTransaction();
			// Returns the number of rows deleted, or 0 if the transaction rolled back.
			result = eventDao.deleteAll();

			database.setTransactionSuccessful();
		} catch (SQLException e)
		{
			e.printStackTrace();
			AppLog.logErrorWithException(TAG, "Error removing events (transaction rolled back)", e);
		} finally
		{
			database.endTransaction();
		}

		return result;
	}

	public List<EventModel> getAllEventsAsList()
	{
		List<EventModel> eventList = new ArrayList<>();
		try
		{
			// The transaction holds the database's connection for the whole read, so no insert or
			// delete from another thread can run in the middle of it.
			database.beginTransaction();

			eventList.clear();
			eventList.addAll(eventDao.getAllEvents());
			database.setTransactionSuccessful();

		} catch (SQLException e)
		{
			e.printStackTrace();
			AppLog.logErrorWithException(TAG, "Error removing events (transaction rolled back)", e);
		} finally
		{
			database.endTransaction();
		}

		return eventList;
	}

	public JSONArray getAllEventsAsJSON()
	{
		List<EventModel> eventList = new ArrayList<>(getAllEventsAsList());

		JSONArray array = new JSONArray();

		for (EventModel event : eventList)
		{
			// For example, a REVIEW event with rating 4 and review "good call" gives info
			// "action=review;incoming=true;business=false;phonebook=true;screen=missed;datasource_id=…;phone=…;rating=4;review=good+call".
			JSONObject json = new JSONObject();
			try
			{
				json.put("time", event.getDate());
				String info = "action=" + event.getAction().name().toLowerCase(Locale.US)
						+ ";incoming=" + event.isIncoming()
						+ ";business=" + event.isBusiness()
						+ ";phonebook=" + event.isPhonebook()
						+ ";screen=" + event.getScreen().name().toLowerCase(Locale.US)
						+ ";datasource_id=" + event.getDatasourceId()
						+ ";phone=" + event.getPhone();

				if (event.getAction() == EventModel.EventAction.REVIEW)
				{
					info += ";rating=" + event.getRating();
					// URL-encoding keeps semicolons and equals signs in the review from breaking
					// the key=value format, and spaces become "+".
					info += ";review=" + URLEncoder.encode(event.getReview(), "UTF-8");
				}
				json.put("info", info);
				array.put(json);
			} catch (JSONException e)
			{
				e.printStackTrace();
				AppLog.logError(TAG, e.getMessage());
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				AppLog.logError(TAG, e.getMessage());
			}

		}

		return array;
	}

}
