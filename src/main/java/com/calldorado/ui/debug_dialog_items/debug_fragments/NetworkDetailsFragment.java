/*
 * Shows the recorded network calls in a list, with newest-first handling by a reversed layout
 * manager, and offers buttons to clear or e-mail them. From Lollipop onward the list is loaded
 * from saved preferences; on older versions the fragment binds to the ad loading service, and
 * NetworkServiceConnection then hooks the network manager's callbacks so that live events flow
 * into updateNetworkLogs. Updates are applied on the UI thread and only while the fragment is
 * resumed. Clearing both saves an empty list and shows it.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.AppLog;
import app.core.NetworkDebugAdapter;
import app.core.PrefsUtil;

import com.calldorado.ad.AdLoadingService;
import com.calldorado.android.R;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;
import com.calldorado.util.CdoNetworkManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

/**
 * This fragment shows the network log and lets it be cleared or sent by e-mail
 */
public class NetworkDetailsFragment extends BaseDebugFragment
		implements CdoNetworkManager.CdoNetworkListener {
	static final String TAG = NetworkDetailsFragment.class.getSimpleName();
	/**
	 * Gates updateNetworkLogs, so events arriving while paused or before the first resume are
	 * dropped.
	 */
	private boolean resumed = false;
	/**
	 * Written by NetworkServiceConnection and read in onDestroy to decide whether to unbind.
	 */
	boolean serviceBound = false;
	private RecyclerView recyclerView;
	private NetworkDebugAdapter adapter;

	private ServiceConnection serviceConnection = new NetworkServiceConnection(this);


	private void emailLog() {
		// Returns without sending anything until layoutReady has built the adapter.
		if (getNetworkModels() == null) {
			return;
		}
		String recipient = "network-log@mail.example";
		String[] recipientCC = {"network-log-cc@mail.example"};
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipient});
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, recipientCC);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Network issue");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Describe the network problem or the scenario:\n\n\n" +
				" --------------------------------\nNetwork log: \n"
				+ getNetworkModels().toFormattedString());

		try {
			// A chooser is used, so with no app able to handle the send the catch shows a toast
			// instead.
			getDebugActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getDebugActivity(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.cdo_fragment_debug_network;
	}

	@Override
	protected View getView(View view) {
		// Only caches the list view here, because layoutReady configures it later and
		// onPageSelected may run before that.
		recyclerView = view.findViewById(R.id.fragment_debug_network_rv);

		return view;
	}

	@Override
	public void onPageSelected() {
		if (recyclerView != null && getNetworkModels() != null) {
			AppLog.logDebug(TAG, "smoothScrollToPosition " + getNetworkModels().size());
			// The position is the entry count, for example 12 for a 12-entry log, which is one
			// past the last index 11.
			recyclerView.smoothScrollToPosition(getNetworkModels().size());
		} else {
			AppLog.logDebug(TAG, "recyclerView=" + recyclerView + ", networkModelsList=" + getNetworkModels());
		}
	}

	@Override
	public String getFragmentName() {
		return "Network";
	}

	@Override
	protected void layoutReady(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			adapter = new NetworkDebugAdapter(getDebugActivity(), PrefsUtil.loadNetworkList(getDebugActivity()));
		} else {
			// On older versions the list starts empty and is filled once the service connection
			// delivers the manager's current list.
			bindAdService();
			adapter = new NetworkDebugAdapter(getDebugActivity(), new NetworkModelList());
		}
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getDebugActivity());
		// The layout is reversed so items are laid out from the bottom of the list.
		mLayoutManager.setReverseLayout(true);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView.setAdapter(adapter);

		FloatingActionButton fabClear = view.findViewById(R.id.fab_clear);
		FloatingActionButton fabEmail = view.findViewById(R.id.fab_email);

		int states[][] = {{android.R.attr.state_enabled}, {android.R.attr.state_pressed}};
		// Both the enabled and the pressed state use the same orange, so the buttons do not change
		// tint when pressed.
		int colors[] = {ContextCompat.getColor(getDebugActivity(), R.color.cdo_orange), ContextCompat.getColor(getDebugActivity(), R.color.cdo_orange)};
		ColorStateList colorStateList = new ColorStateList(states, colors);

		fabClear.setBackgroundTintList(colorStateList);
		fabClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View fabView) {
				final AlertDialog alertDialog = new AlertDialog.Builder(getDebugActivity()).create();
				final View dialogView = getLayoutInflater().inflate(R.layout.cdo_list, null);
				alertDialog.setView(dialogView);
				alertDialog.setTitle("Clear all network logs");

				final ListView listView1 = dialogView.findViewById(R.id.listView1);
				listView1.setAdapter(new ArrayAdapter<>(getDebugActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.network_items)));
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						NetworkModelList networkModelList = new NetworkModelList();
						if (getDebugActivity() != null) {
							// The empty list is saved so the log stays cleared when it is next
							// loaded from preferences.
							PrefsUtil.saveNetworkList(getDebugActivity(), networkModelList);
						}
						// The adapter is updated only if the fragment is resumed, which holds
						// while its button is being tapped.
						updateNetworkLogs(networkModelList);
						alertDialog.dismiss();
						Snackbar.make(fabView, "Cleared logs", Snackbar.LENGTH_SHORT).show();
					}
				});
				alertDialog.show();
			}
		});

		fabEmail.setBackgroundTintList(colorStateList);
		fabEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				emailLog();
			}
		});
	}


	/**
	 * Can be called from the network callback; the change is posted to the UI thread because the
	 * adapter drives the list view.
	 */
	final void updateNetworkLogs(final NetworkModelList networkModels) {
		if (resumed) {
			getDebugActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Guards against callbacks that arrive before layoutReady has created the
					// adapter.
					if (adapter != null) {
						adapter.setNetworkModels(networkModels);
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause so that no update is queued once pausing starts.
		resumed = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unbinds only after a connection was reported, and not after onServiceDisconnected has
		// cleared the flag.
		if (serviceBound) {
			getDebugActivity().unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	@Override
	public void onNetworkAvailable() {
		AppLog.logDebug(TAG, "onNetworkAvailable!");
	}

	private NetworkModelList getNetworkModels() {
		if (adapter != null) {
			return adapter.getNetworkModels();
		}
		return null;
	}

	/**
	 * BIND_AUTO_CREATE starts the service if it is not already running, and the result arrives
	 * later in NetworkServiceConnection.
	 */
	public void bindAdService() {
		Intent intent = new Intent(getDebugActivity(), AdLoadingService.class);
		((AppCompatActivity) getDebugActivity()).bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

}
