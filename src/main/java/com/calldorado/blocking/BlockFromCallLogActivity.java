package com.calldorado.blocking;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import core.AppLog;
import core.LocalizedStrings;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityBlockCalllogBinding;
import com.calldorado.blocking.data_models.CallLogObject;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.AppUtils;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;

/**
 * Lists recent call-log numbers so one can be picked for blocking; the list is built once, in
 * onCreate.
 */
public class BlockFromCallLogActivity extends BaseActivity
{

	private CalldoradoApplication application;
	private CdoActivityBlockCalllogBinding binding;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		application = CalldoradoApplication.getInstance(this);

		binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_block_calllog);

		binding.toolbar.toolbar.setNavigationOnClickListener(view -> goBack());

		binding.toolbar.toolbar.setBackgroundColor(application.getColorCustomization().getNavigationColor(this));

		setSupportActionBar(binding.toolbar.toolbar);

		binding.toolbar.icBack.setOnClickListener(view -> goBack());

		ViewUtil.setRipple(this, binding.toolbar.icBack, true, getResources().getColor(R.color.greish));

		binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));

		binding.toolbar.tvHeader.setText(LocalizedStrings.getInstance(this).blockFromCallLogTitle);

		CallLogAdapter adapter = new CallLogAdapter(this, loadCallLogs());
		binding.recyclerView.setAdapter(adapter);
	}

	public void goBack()
	{
		finish();
	}

	/**
	 * Returns at most 20 distinct, non-hidden entries, newest first; it is empty when the query
	 * gives no cursor or no rows.
	 */
	private ArrayList<CallLogObject> loadCallLogs()
	{

		ArrayList<CallLogObject> callLogsList = new ArrayList<>();
		ArrayList<CallLogObject> uniqueCalls = new ArrayList<>();

		// Newest first, so the cap of 20 keeps the most recent calls.
		Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]
						{CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE,
								CallLog.Calls.NUMBER, CallLog.Calls.TYPE}, null, null,
				CallLog.Calls.DATE + " DESC");
		if (cursor != null)
		{
			AppLog.logDebug("BlockFromCallLogActivity", "Cursor not null");
			int id = cursor.getColumnIndex(CallLog.Calls._ID);
			int numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int dateColumn = cursor.getColumnIndex(CallLog.Calls.DATE);
			int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);

			if (cursor.moveToFirst() == true)
			{
				do
				{
					String number, name;


					number = cursor.getString(numberColumn);

					AppLog.logDebug("BlockFromCallLogActivity", "number = " + number);

					if (!isHiddenNumber(number))
					{
						AppLog.logDebug("BlockFromCallLogActivity", "Number not hidden");
						int callType;
						// Maps the platform call type to the codes CallLogObject is built with:
						// missed 0, outgoing 1, incoming 2, anything else 3.
						switch (cursor.getInt(typeColumn))
						{
							case CallLog.Calls.INCOMING_TYPE:
								callType = 2;
								break;
							case CallLog.Calls.OUTGOING_TYPE:
								callType = 1;
								break;
							case CallLog.Calls.MISSED_TYPE:
								callType = 0;
								break;
							default:
								callType = 3;
								break;
						}

						name = cursor.getString(nameColumn);

						callLogsList.add(new CallLogObject(name, callType, number));

						// The whole list is rescanned for each row, and CallLogObject.equals
						// decides duplicates, so the first (newest) occurrence keeps its place.
						for (CallLogObject call : callLogsList)
						{
							if (!uniqueCalls.contains(call))
							{
								uniqueCalls.add(call);
							}
						}
					}

				} while (cursor.moveToNext() && uniqueCalls.size() < 20);
			}


			cursor.close();
		}
		// The raw rows are swapped for the deduplicated ones, so the caller only sees unique
		// entries.
		callLogsList.clear();

		callLogsList.addAll(uniqueCalls);

		AppLog.logDebug("BlockFromCallLogActivity", "CallLogList size = " + callLogsList.size());
		return callLogsList;
	}

	/**
	 * True for null, empty, and exactly "-1", "(-1)", "-2" or "(-2)"; there is no trimming, so "
	 * -1" counts as a real number.
	 */
	public static boolean isHiddenNumber(String phonenumber)
	{
		if (phonenumber == null ||
				phonenumber.length() == 0 ||
				phonenumber.compareTo("-1") == 0 ||
				phonenumber.compareTo("(-1)") == 0 ||
				phonenumber.compareTo("-2") == 0 ||
				phonenumber.compareTo("(-2)") == 0)
		{
			AppLog.logDebug("BlockFromCallLogActivity", "phone is hidden");
			return true;

		} else
		{
			AppLog.logDebug("BlockFromCallLogActivity", "phone is not hidden");

			return false;
		}
	}
}
