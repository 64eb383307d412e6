package com.calldorado.blocking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;

import core.AppLog;
import core.LocalizedStrings;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityBlockContactsBinding;
import com.calldorado.blocking.data_models.BlockContactObject;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.blocking.data_models.CallLogObject;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.constants.PhoneCountryCodeHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Lists every contact with a block checkbox; contacts load in a background task and a loading
 * layout covers the list meanwhile.
 */
public class BlockFromContactsActivity extends BaseActivity
{

	private static final String TAG = BlockFromContactsActivity.class.getSimpleName();


	/**
	 * Static, so it outlives one instance; onDestroy cancels and clears it.
	 */
	private static AsyncTask<Void, Void, ArrayList<CallLogObject>> contactsTask;
	private CalldoradoApplication application;
	private BlockFromContactsAdapter adapter;
	private CdoActivityBlockContactsBinding binding;

	/**
	 * Returns true while the load is running, so callers refuse to leave; otherwise cancels any
	 * leftover task and returns false.
	 */
	private boolean cancelContactsTask()
	{
		if (contactsTask != null)
		{
			if (contactsTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				AppLog.logDebug(TAG, "onBackPressed: getContactsTask running...not backing");
				return true;
			} else
			{
				contactsTask.cancel(true);
			}
		}
		return false;
	}

	/**
	 * Tells the user to wait while the contacts are still loading.
	 */
	private void showWaitingToast()
	{
		Toast.makeText(this, LocalizedStrings.getInstance(this).loadingText, Toast.LENGTH_SHORT).show();
	}

	private void populateContacts(ArrayList<CallLogObject> contactslist)
	{

		AppLog.logDebug(TAG, "init: 1");

		List<BlockObject> dbBlockList;
		ArrayList<BlockContactObject> blockContactList = new ArrayList<>();

		dbBlockList = BlockDbHandler.getInstance(this).getAll();

		ArrayList<String> blockObjectString = new ArrayList<String>();

		for (int i = 0; i < dbBlockList.size(); i++)
		{
			// Each key is the stored entry's id followed by its name, compared below as one whole
			// string.
			blockObjectString.add("" + dbBlockList.get(i).getId() + dbBlockList.get(i).getName());

		}

		// Holds the device's country prefix, not a number; null if the lookup threw.
		String phoneNumber = getDevicePhonePrefix(this);
		for (int i = 0; i < contactslist.size(); i++)
		{
			String number;
			boolean selected;
			boolean update;

			AppLog.logDebug(TAG, "init: 2");


			// Whitespace is dropped first: "+45 12 34" becomes "+451234".
			number = contactslist.get(i).getNumber().replaceAll("\\s+", "");


			if (!number.isEmpty())
			{
				AppLog.logDebug(TAG, "init: 3");

				selected = false;
				update = false;
				// Loads only on the first call; later calls find the table set.
				loadCountryCodes();


				// First match: the number without non-word characters ("+4512-34" gives "451234")
				// equals a stored key.
				if (blockObjectString.contains(number.replaceAll("\\W+", "")))
				{
					selected = true;
				} else if (number.length() > 2)
				{

					// Second match, only for local numbers (no leading '+' or "00"): device prefix
					// plus number equals a key. The length check keeps substring(0, 2) in range.
					if (number.charAt(0) != '+' && !number.substring(0, 2).equals("00"))
					{

						for (int q = 0; q < blockObjectString.size(); q++)
						{

							AppLog.logDebug(TAG, "init: 4");


							if (blockObjectString.get(q).equals(phoneNumber + number.replaceAll("\\W+", "")))
							{

								update = true;
								break;
							}
						}

					}
				}
				AppLog.logDebug(TAG, "init: 5");


				// Matched rows are split into number and prefix, with the device prefix standing
				// in when none is parsed; a failed split drops the row. Unmatched numbers of two
				// characters or fewer are dropped too.
				if (selected)
				{
					String[] phonelist;
					phonelist = TelephonyUtil.splitPhoneNumber(this, number);
					if (phonelist != null && phonelist[0] != null && !phonelist[0].isEmpty())
					{
						if (phonelist[1] == null || phonelist[1].isEmpty())
						{
							phonelist[1] = phoneNumber;
						}
						blockContactList.add(new BlockContactObject(phonelist[1], phonelist[0], contactslist.get(i).getName(), true));
					} else
					{
						AppLog.logDebug(TAG, "Failed to add contact to list due to number parsing     number = " + number);
					}
				} else if (update)
				{
					blockContactList.add(new BlockContactObject(phoneNumber, number, contactslist.get(i).getName(), true));
				} else if (number.length() > 2)
				{
					blockContactList.add(new BlockContactObject("", number, contactslist.get(i).getName(), false));
				}
			} else
			{
				AppLog.logDebug(TAG, "Failed to add contact to list due to number parsing     number = " + number);
			}

		}
		AppLog.logDebug(TAG, "init: 5");

		adapter = new BlockFromContactsAdapter(this, blockContactList);
		binding.recyclerView.setAdapter(adapter);

		// Hidden only once the adapter is in place, so an empty list never shows before the data.
		binding.loadingLayout.setVisibility(View.GONE);

	}

	public static HashMap<String, Integer> countryCodes;


	private static void loadCountryCodes()
	{
		if (countryCodes == null)
		{
			countryCodes = new PhoneCountryCodeHolder().getCountryCodeTable();

		}
	}

	/**
	 * Returns the phone country prefix of the device's network country, falling back to the
	 * locale's country.
	 */
	public static String getDevicePhonePrefix(Context context)
	{
		String phonePrefix = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(TELEPHONY_SERVICE);

			String countryCode = null;

			if (tm != null && tm.getNetworkCountryIso() != null)
			{
				countryCode = tm.getNetworkCountryIso().toUpperCase();
			}

			if (countryCode == null || countryCode.isEmpty())
			{
				countryCode = context.getResources().getConfiguration().locale
						.getCountry().toUpperCase();
				if (countryCode == null || countryCode.isEmpty())
				{
					countryCode = "US"; // Default to US if we have no clue
				}
			}
			phonePrefix = TelephonyUtil.getPhonePrefix(countryCode.toLowerCase());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return phonePrefix;

	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		application = CalldoradoApplication.getInstance(this);

		binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_block_contacts);

		binding.toolbar.setNavigationOnClickListener(v ->
		{
			// Leaving is refused with a toast while contacts are still loading.
			if (cancelContactsTask())
			{
				showWaitingToast();
			} else
			{
				finish();
			}
		});

		binding.toolbar.setBackgroundColor(application.getColorCustomization().getNavigationColor(this));

		setSupportActionBar(binding.toolbar);

		binding.toolbarIcBack.setOnClickListener(v ->
		{
			if (cancelContactsTask())
			{
				showWaitingToast();
			} else
			{
				finish();
			}
		});

		ViewUtil.setRipple(this, binding.toolbarIcBack, true, getResources().getColor(R.color.greish));

		binding.toolbarSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				if (adapter != null)
				{
					adapter.getFilter().filter(newText);
				}
				return false;
			}
		});

		fetchContacts();
	}

	public void fetchContacts()
	{
		// Each contact's lookup key goes into the name slot with call type 2.
		contactsTask = new AsyncTask<Void, Void, ArrayList<CallLogObject>>()
		{
			@Override
			protected void onPreExecute()
			{
				binding.loadingLayout.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected ArrayList<CallLogObject> doInBackground(Void... urls)
			{
				AppLog.logDebug(TAG, "fetchContactsTask()   doInBackground()");

				List<com.calldorado.search.data_models.Contact> contacts;
				ArrayList<CallLogObject> contactsList = new ArrayList<>();

				contacts = ContactApi.getApi().getAllContacts(BlockFromContactsActivity.this);

				if (contacts != null)
				{

					for (com.calldorado.search.data_models.Contact contact : contacts)
					{
						AppLog.logDebug(TAG, "doInBackground: processing contact");
						contactsList.add(new CallLogObject(contact.getLookupKey(), 2, contact.getPhoneNumber()));
					}
				}

				ArrayList<CallLogObject> uniqueContactsList = new ArrayList<>();
				// The HashSet removes duplicates through CallLogObject's equals and hashCode but
				// loses order, which the sorts restore.
				HashSet<CallLogObject> listContacts = new HashSet<CallLogObject>(contactsList);
				uniqueContactsList.clear();
				uniqueContactsList.addAll(listContacts);
				Collections.sort(uniqueContactsList, new Comparator<CallLogObject>()
				{
					public int compareByName(CallLogObject o1, CallLogObject o2)
					{
						return String.valueOf(o1.getName()).compareTo(o2.getName());
					}

					@Override
					public int compare(CallLogObject o1, CallLogObject o2)
					{
						return compareByName(o1, o2);
					}
				});
				// Collections.sort is stable, so entries that NAME_ORDER ranks equal keep the
				// order from the sort above.
				Collections.sort(uniqueContactsList, CallLogObject.NAME_ORDER);
				return uniqueContactsList;
			}

			@Override
			protected void onPostExecute(ArrayList<CallLogObject> contactToShow)
			{
				super.onPostExecute(contactToShow);
				AppLog.logDebug(TAG, "onPostExecute: DONE!");
				// Runs on the main thread, so views may be touched; a cancelled task never gets
				// here.
				populateContacts(contactToShow);
			}
		};
		contactsTask.execute();
	}

	@Override
	public void onBackPressed()
	{
		if (cancelContactsTask())
		{
			showWaitingToast();
		} else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (contactsTask != null)
		{
			contactsTask.cancel(true);
			contactsTask = null;
		}
		super.onDestroy();
	}


}
