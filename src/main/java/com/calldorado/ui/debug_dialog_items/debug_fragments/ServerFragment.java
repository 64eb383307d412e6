/*
 * Builds a debug page entirely in code: a scrollable vertical list of buttons, checkboxes and text
 * rows that show and change the SDK's server, ad and debug settings. getView assigns the shared
 * context field first and then calls each private builder in a fixed order, adding separators
 * between rows. Most toggles read their starting state from the shared configs object and write
 * changes back to it from their listeners. Switching between staging and production goes through a
 * password dialog that reports back through ResultCallback. The demo-mode toggle may hold a
 * service binding, which is stored in a field so it can be released in onDestroy.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import core.AppLog;
import app.core.PrefsUtil;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdLoadingService;
import com.calldorado.configs.Configs;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.PermissionsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerFragment extends BaseDebugFragment
{
	/**
	 * Used as the log tag for the service-binding messages in the demo-mode toggle.
	 */
	public static final String TAG = ServerFragment.class.getSimpleName();
	/**
	 * The five fan buttons are stored in fields so a click on any one can reset all of them to
	 * white before marking itself green; createFanButton fills them.
	 */
	private Button fanButton0;
	private Button fanButton1;
	private Button fanButton2;
	private Button fanButton3;
	private Button fanButton4;
	/**
	 * The seven zone buttons work the same way for the click-zone selector; createZoneButton fills
	 * them.
	 */
	private Button zoneButton0;
	private Button zoneButton1;
	private Button zoneButton2;
	private Button zoneButton3;
	private Button zoneButton4;
	private Button zoneButton5;
	private Button zoneButton6;

	/**
	 * Holds the binding made by the demo-mode toggle, or null if none is held; it is replaced
	 * before each new bind and released in onDestroy.
	 */
	private ServiceConnection adLoadingConnection;

	/**
	 * Set at the start of getView; the builders and onDestroy read it, so none of them should run
	 * before getView has assigned it.
	 */
	Context context;
	/**
	 * Resolved once when the fragment is constructed; configs is the one settings object that
	 * every toggle below reads and writes.
	 */
	final CalldoradoApplication application = CalldoradoApplication.getInstance(context);
	final Configs configs = application.getConfigs();

	/**
	 * Reads the server config text each time the button is clicked, not when the button is built,
	 * so the dialog shows the value current at that moment.
	 */
	private View createServerReplyButton()
	{
		Button button = new Button(context);
		button.setText("Get full server reply");
		button.setOnClickListener(view -> {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle("Server Reply");
			dialog.setMessage(CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().getServerConfigForDebug());
			dialog.setPositiveButton("Close", (dialogInterface, i) -> dialogInterface.dismiss());
			dialog.setCancelable(true);
			dialog.show();
		});
		return button;
	}

	/**
	 * The listener flips the stored flag instead of writing the checked value, so the box and the
	 * flag stay matched only while nothing else changes the flag.
	 */
	private View createDelayedResponseToggle()
	{
		LinearLayout lLayout = new LinearLayout(getContext());
		lLayout.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox checkbox = new CheckBox(getContext());
		checkbox.setChecked(configs.getDebugConfig().isDelayedResponseMode());
		checkbox.setText("Delayed response ");
		checkbox.setTextColor(Color.BLACK);
		// setButtonTintList exists only from Lollipop on; on older devices the box keeps its
		// default tint.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int[][] states = new int[][]{
					new int[]{0},
					new int[]{1}
			};

			// Both entries are the same colour, so the box looks dark gray in either state.
			int[] colors = new int[]{
					Color.DKGRAY,
					Color.DKGRAY
			};

			checkbox.setButtonTintList(new ColorStateList(states, colors));
		}
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
			{
				configs.getDebugConfig().setDelayedResponseMode(!configs.getDebugConfig().isDelayedResponseMode());
			}
		});

		lLayout.addView(checkbox);

		return lLayout;
	}


	/**
	 * The starting state comes from the aftercall config, but a change goes to the default shared
	 * preferences under "forceAftercallLayout", so the two can disagree until something else syncs
	 * them.
	 */
	private View createAftercallLayoutToggle()
	{
		LinearLayout lLayout = new LinearLayout(getContext());
		lLayout.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox checkbox = new CheckBox(getContext());
		checkbox.setChecked(configs.getAftercallConfig().isNewAftercallLayout());
		checkbox.setText("New Aftercall Layout ");
		checkbox.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int[][] states = new int[][]{
					new int[]{0},
					new int[]{1}
			};

			int[] colors = new int[]{
					Color.DKGRAY,
					Color.DKGRAY
			};

			checkbox.setButtonTintList(new ColorStateList(states, colors));
		}
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
			{
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("forceAftercallLayout", checked).apply();
			}
		});

		lLayout.addView(checkbox);

		return lLayout;
	}

	/**
	 * The starting state comes from the host app config; each change calls
	 * Calldorado.enableSettingsSupport with the new checked value and a fixed address.
	 */
	private View createSupportEmailToggle() {

		LinearLayout lLayout = new LinearLayout(getContext());
		lLayout.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox checkbox = new CheckBox(getContext());
		checkbox.setChecked(configs.getHostAppConfig().isSupportEmailServerEnabled());
		checkbox.setText("Support Email enabled");
		checkbox.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int[][] states = new int[][]{
					new int[]{0},
					new int[]{1}
			};

			int[] colors = new int[]{
					Color.DKGRAY,
					Color.DKGRAY
			};

			checkbox.setButtonTintList(new ColorStateList(states, colors));
		}
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
			{
				Calldorado.enableSettingsSupport(context,checked,"test@mail.example");
			}
		});

		lLayout.addView(checkbox);

		return lLayout;
	}


	/**
	 * Checking turns demo mode on, sets the debug ad timeout to -1 and reapplies the config to the
	 * ad priority queue at once. Unchecking sets the timeout to 0 and, only below Lollipop, binds
	 * to AdLoadingService so that the queue is cleared and rebuilt once the connection is up.
	 */
	private View createDemoModeToggle()
	{
		LinearLayout lLayout = new LinearLayout(getContext());
		lLayout.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox checkbox = new CheckBox(getContext());
		checkbox.setChecked(configs.getDebugConfig().isDemoMode());
		checkbox.setText("Demo mode ");
		checkbox.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int[][] states = new int[][]{
					new int[]{0},
					new int[]{1}
			};

			int[] colors = new int[]{
					Color.DKGRAY,
					Color.DKGRAY
			};

			checkbox.setButtonTintList(new ColorStateList(states, colors));
		}
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
			{
				configs.getDebugConfig().setDemoMode(checked);
				if (checked)
				{
					configs.getDebugConfig().setDebugAdTimeout(-1);
					CalldoradoApplication.getInstance(context).getAdPriorityQueue().applyConfig(configs);
				}
				else
				{
					configs.getDebugConfig().setDebugAdTimeout(0);
					// On Lollipop and later, unchecking only writes the flag and timeout and logs;
					// no queue work is done here.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					{
						Intent adLoadingIntent = new Intent(context, AdLoadingService.class);
						ServiceConnection cs;
						cs = new ServiceConnection()
						{
							@Override
							public void onServiceConnected(ComponentName componentName, IBinder iBinder)
							{
								AppLog.logDebug(TAG, "binding to AdLoadingService to set debug time");
								DebugActivity.debugEnabled = true;
								CalldoradoApplication.getInstance(context).getAdPriorityQueue().clear();
								CalldoradoApplication.getInstance(context).getAdPriorityQueue().applyConfig(configs);
							}

							@Override
							public void onServiceDisconnected(ComponentName componentName)
							{
								DebugActivity.debugEnabled = false;
								AppLog.logDebug(TAG, "unbinding from AdLoadingService");
							}
						};
						// Releases any earlier binding first, so repeated unchecking does not pile
						// up connections; at most one is held in adLoadingConnection.
						if (adLoadingConnection != null)
						{
							context.unbindService(adLoadingConnection);
							adLoadingConnection = null;
						}
						// The connection is kept only when bindService reports success, so
						// onDestroy never unbinds a connection that was never bound.
						if (context.bindService(adLoadingIntent, cs, Context.BIND_AUTO_CREATE))
						{
							adLoadingConnection = cs;
						}
					}
					else
					{
						AppLog.logDebug(TAG, "Nothing in demo-mode when above lollipop here");
					}
				}
			}
		});

		lLayout.addView(checkbox);

		return lLayout;
	}

	/**
	 * The label names the environment a click would switch to: "Switch to production" while
	 * staging is set. A click has already changed the box before the listener runs, so the
	 * listener asks for the password and then either commits the new state or puts the box back.
	 */
	private View createStagingToggle()
	{
		LinearLayout lLayout = new LinearLayout(getContext());
		lLayout.setOrientation(LinearLayout.HORIZONTAL);

		CheckBox checkbox = new CheckBox(getContext());
		checkbox.setChecked(configs.getCommunicationConfig().isStaging());
		checkbox.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int[][] states = new int[][]{
					new int[]{0},
					new int[]{1}
			};

			int[] colors = new int[]{
					Color.DKGRAY,
					Color.DKGRAY
			};

			checkbox.setButtonTintList(new ColorStateList(states, colors));
		}
		checkbox.setText(checkbox.isChecked() ? "Switch to production" : "Switch to staging");
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				// Keeps a reference to this listener so onFailure can detach it and attach it
				// again.
				final CompoundButton.OnCheckedChangeListener self = this;
				showPasswordDialog(new ResultCallback()
				{
					@Override
					public void onSuccess()
					{
						// On success the new value b sets the staging flag, the global server URL
						// and the stats URL together. Example: b true selects the staging host for
						// both URLs, b false selects the production URLs.
						checkbox.setChecked(b);
						checkbox.setText(b ? "Switch to production" : "Switch to staging");
						configs.getCommunicationConfig().setStaging(b);
						CalldoradoApplication.serverUrl = b
								? "https://staging-traffic.example"
								: "https://traffic.example";

						configs.getCommunicationConfig().setStatsUrl(b
								? "https://staging-traffic.example/r/Report.ashx"
								: "https://stats.example/r/Report.ashx");

						// Called after both URLs are set, so the reset works from the new values.
						configs.getCommunicationConfig().resetServerAddress(false);
					}

					@Override
					public void onFailure()
					{
						// The listener is detached while the box is put back to the stored staging
						// value, so the revert does not start a second password dialog. Example:
						// staging off, the user ticks the box, then cancels; the box goes back to
						// unticked with no new prompt.
						checkbox.setOnCheckedChangeListener(null);
						checkbox.setChecked(configs.getCommunicationConfig().isStaging());
						checkbox.setOnCheckedChangeListener(self);
					}
				});
			}
		});

		lLayout.addView(checkbox);

		return lLayout;
	}

	/**
	 * An empty entry and a wrong entry both end in onFailure, each with its own toast. Cancelling
	 * through back or a tap outside also ends in onFailure, so each OK press or cancel reports
	 * exactly one result.
	 */
	private void showPasswordDialog(final ResultCallback resultCallback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Restricted");
		builder.setMessage("Enter the password");
		final EditText passwordField = new EditText(getContext());
		builder.setView(passwordField);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String password = passwordField.getText().toString();

				if (!TextUtils.isEmpty(password))
				{
					// The expected password is derived from today's date
					StringBuilder expectedPass = new StringBuilder();
					Date date = new Date();
					// The pattern is formatted with the device's default locale, and the match
					// below is exact and case-sensitive.
					expectedPass.append(new SimpleDateFormat("ddMMEyy").format(date));

					if (expectedPass.toString().equals(password))
					{
						Toast.makeText(getContext(), "Match!", Toast.LENGTH_SHORT).show();
						if (resultCallback != null)
						{
							resultCallback.onSuccess();
						}
					}
					else
					{
						Toast.makeText(getContext(), "Wrong no match", Toast.LENGTH_SHORT).show();

						if (resultCallback != null)
						{
							resultCallback.onFailure();
						}
					}
				}
				else
				{
					Toast.makeText(getContext(), "Wrong empty", Toast.LENGTH_SHORT).show();
					if (resultCallback != null)
					{
						resultCallback.onFailure();
					}
				}
			}
		});

		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (resultCallback != null)
				{
					resultCallback.onFailure();
				}
			}
		});
		builder.show();
	}

	/**
	 * Puts the page name "Server" in the arguments under PAGE_NAME_KEY; getFragmentName returns
	 * the same string.
	 */
	public static ServerFragment newInstance()
	{
		Bundle args = new Bundle();
		args.putString("PAGE_NAME_KEY", "Server");
		ServerFragment fragment = new ServerFragment();
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * The checkbox is added before its label, so the box appears on the left. Toggling it writes
	 * the new state straight to the debug config.
	 */
	private View createDebugConfigRow()
	{
		LinearLayout lLayout = new LinearLayout(getContext());
		lLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView view = new TextView(context);
		view.setTextColor(Color.BLACK);
		view.setText(" Debug config");


		CheckBox configCheck = new CheckBox(getContext());
		configCheck.setChecked(configs.getDebugConfig().isDebugConfig());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int[][] states = new int[][]{
					new int[]{0},
					new int[]{1}
			};

			int[] colors = new int[]{
					Color.DKGRAY,
					Color.DKGRAY
			};

			configCheck.setButtonTintList(new ColorStateList(states, colors));
		}
		configCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				configs.getDebugConfig().setDebugConfig(isChecked);
			}
		});

		// The button is prepared but not added to the layout
		Button updateConfigButton = new Button(getContext());
		updateConfigButton.setText("Update config");
		updateConfigButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				PrefsUtil.registerListener(getContext(), new PrefsUtil.Listener()
				{
				});
			}
		});
		lLayout.addView(configCheck);
		lLayout.addView(view);
		return lLayout;
	}

	/**
	 * Shows three sections for the same three third-party services: the remote on/off switches
	 * from config, whether the user accepted each service's conditions, and the install-protection
	 * result.
	 */
	private View createConditionsView() {

		TextView view = new TextView(context);
		view.setTextColor(Color.BLACK);

		StringBuilder sb = new StringBuilder();

		// True only when this app's package name equals the first-app package name stored in the
		// communication config.
		boolean packageMatch = context.getPackageName().equals(configs.getCommunicationConfig().getFirstAppPackageName());

		sb.append("3rd party default conditions:");
		sb.append("\n\nFROM SERVER (remote switch)");
		sb.append("\nTutela: ").append(configs.getPermissionsConfig().getTutelaEnabled());
		sb.append("\nTenjin: ").append(configs.getCommunicationConfig().isTenjinEnabled());
		sb.append("\nUmlaut: ").append(configs.getCommunicationConfig().isUmlautEnabled());

		sb.append("\n\nFROM CLIENT (accepted by user)");
		sb.append("\nTutela: ").append(PermissionsUtil.conditionsAccepted(configs.getPermissionsConfig().getAcceptedConditions(), configs.getPermissionsConfig().getTutelaConditions()));
		sb.append("\nTenjin: ").append(PermissionsUtil.conditionsAccepted(configs.getPermissionsConfig().getAcceptedConditions(), configs.getCommunicationConfig().getTenjinConditions()));
		sb.append("\nUmlaut: ").append(PermissionsUtil.conditionsAccepted(configs.getPermissionsConfig().getAcceptedConditions(), configs.getPermissionsConfig().getP3Conditions()));

		sb.append("\n\nFROM INSTALL PROTECTION (first wins)");
		// In the install-protection section the first and third services show packageMatch, while
		// the second is always shown as true.
		sb.append("\nTutela: ").append(packageMatch);
		sb.append("\nTenjin: ").append(true);
		sb.append("\nUmlaut: ").append(packageMatch);

		view.setText(sb.toString());

		return view;
	}

	/**
	 * Adds a label and then buttons for layouts 0 to 4; the loop bound matches the five fanButton
	 * fields.
	 */
	private LinearLayout createFanLayoutRow()
	{
		LinearLayout fanLayoutLayout = new LinearLayout(context);
		fanLayoutLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		fanLayoutLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView fanLayoutText = new TextView(context);
		fanLayoutText.setLayoutParams(params);
		fanLayoutText.setText("FAN Layout: ");
		fanLayoutText.setTextColor(Color.BLACK);
		fanLayoutLayout.addView(fanLayoutText);

		for (int layout = 0; layout < 5; layout++)
		{
			fanLayoutLayout.addView(createFanButton(layout));
		}

		return fanLayoutLayout;
	}

	/**
	 * Each button is 40dp wide and labelled with its number. It starts green if its number equals
	 * the stored fan number, otherwise white. A click stores its number and turns only itself
	 * green.
	 */
	private Button createFanButton(final int layoutId)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CustomizationUtil.dpToPx(context, 40), LinearLayout.LayoutParams.WRAP_CONTENT);

		int uiLayout = CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getFanNumber();

		final Button button = new Button(context);
		button.setLayoutParams(params);
		button.setText("" + layoutId);

		if (uiLayout == layoutId)
		{
			button.setTextColor(Color.GREEN);
		}
		else
		{
			button.setTextColor(Color.WHITE);
		}

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The null checks cover fields that are not yet filled, for example a click before
				// every button has been built.
				if (fanButton0 != null)
				{
					fanButton0.setTextColor(Color.WHITE);
				}
				if (fanButton1 != null)
				{
					fanButton1.setTextColor(Color.WHITE);
				}
				if (fanButton2 != null)
				{
					fanButton2.setTextColor(Color.WHITE);
				}
				if (fanButton3 != null)
				{
					fanButton3.setTextColor(Color.WHITE);
				}
				if (fanButton4 != null)
				{
					fanButton4.setTextColor(Color.WHITE);
				}

				button.setTextColor(Color.GREEN);
				CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().setFanNumber(layoutId);
			}
		});

		// Stores the button in the field for its number, so later clicks can reset it; ids outside
		// 0 to 4 are not stored.
		switch (layoutId)
		{
			case 0:
				fanButton0 = button;
				break;
			case 1:
				fanButton1 = button;
				break;
			case 2:
				fanButton2 = button;
				break;
			case 3:
				fanButton3 = button;
				break;
			case 4:
				fanButton4 = button;
				break;
		}

		return button;
	}

	/**
	 * A label on top and a horizontal row of buttons for zones 0 to 6 below it; the loop bound
	 * matches the seven zoneButton fields.
	 */
	private LinearLayout createFanZonesRow()
	{
		LinearLayout fanZonesLayout = new LinearLayout(context);
		fanZonesLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		fanZonesLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView fanLayoutText = new TextView(context);
		fanLayoutText.setLayoutParams(params);
		fanLayoutText.setText("FAN Zones: ");
		fanLayoutText.setTextColor(Color.BLACK);
		fanZonesLayout.addView(fanLayoutText);

		LinearLayout fanZonesButtonsLayout = new LinearLayout(context);
		fanZonesButtonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		fanZonesButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);

		for (int zone = 0; zone < 7; zone++)
		{
			fanZonesButtonsLayout.addView(createZoneButton(zone));
		}

		fanZonesLayout.addView(fanZonesButtonsLayout);

		return fanZonesLayout;
	}

	/**
	 * Works like createFanButton but reads and writes the click zone. Example: if the stored zone
	 * is 3, button 3 starts green and the other six start white.
	 */
	private Button createZoneButton(final int zoneId)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CustomizationUtil.dpToPx(context, 40), LinearLayout.LayoutParams.WRAP_CONTENT);

		int zone = CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getFbClickZone();

		final Button button = new Button(context);
		button.setLayoutParams(params);
		button.setText("" + zoneId);

		if (zone == zoneId)
		{
			button.setTextColor(Color.GREEN);
		}
		else
		{
			button.setTextColor(Color.WHITE);
		}

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (zoneButton0 != null)
				{
					zoneButton0.setTextColor(Color.WHITE);
				}
				if (zoneButton1 != null)
				{
					zoneButton1.setTextColor(Color.WHITE);
				}
				if (zoneButton2 != null)
				{
					zoneButton2.setTextColor(Color.WHITE);
				}
				if (zoneButton3 != null)
				{
					zoneButton3.setTextColor(Color.WHITE);
				}
				if (zoneButton4 != null)
				{
					zoneButton4.setTextColor(Color.WHITE);
				}
				if (zoneButton5 != null)
				{
					zoneButton5.setTextColor(Color.WHITE);
				}
				if (zoneButton6 != null)
				{
					zoneButton6.setTextColor(Color.WHITE);
				}

				button.setTextColor(Color.GREEN);
				CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().setFbClickZone(zoneId);
			}
		});

		// Ids 1 to 6 go to their own fields, and any other id, including 0, goes to zoneButton0.
		switch (zoneId)
		{
			case 1:
				zoneButton1 = button;
				break;
			case 2:
				zoneButton2 = button;
				break;
			case 3:
				zoneButton3 = button;
				break;
			case 4:
				zoneButton4 = button;
				break;
			case 5:
				zoneButton5 = button;
				break;
			case 6:
				zoneButton6 = button;
				break;
			default:
				zoneButton0 = button;
				break;
		}

		return button;
	}

	@Override
	protected void layoutReady(View parent)
	{

	}

	@Override
	protected int setLayout()
	{
		return -1;
	}

	@Override
	protected View getView(View parent)
	{
		// Must come first: every builder called below reads the context field.
		context = getContext();
		// The scroll view comes from PrefsUtil; the single vertical layout below holds every row,
		// so a long page can scroll.
		ScrollView sv = PrefsUtil.createScrollView(context);

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);


		// The order of these calls sets the order of rows on screen; separators are added between
		// rows.
		mainLayout.addView(createServerReplyButton());

		mainLayout.addView(createConditionsView());
		mainLayout.addView(drawSeparator());
		mainLayout.addView(drawSeparator());
		mainLayout.addView(drawSeparator());

		mainLayout.addView(createDebugConfigRow());
		mainLayout.addView(drawSeparator());

		mainLayout.addView(createAftercallLayoutToggle());
		mainLayout.addView(drawSeparator());

		mainLayout.addView(createSupportEmailToggle());
		mainLayout.addView(drawSeparator());

		mainLayout.addView(createStagingToggle());

		mainLayout.addView(drawSeparator());

		mainLayout.addView(createDemoModeToggle());
		mainLayout.addView(drawSeparator());

		mainLayout.addView(createDelayedResponseToggle());
		mainLayout.addView(drawSeparator());

		mainLayout.addView(createFanLayoutRow());
		mainLayout.addView(drawSeparator());

		mainLayout.addView(createFanZonesRow());


		sv.addView(mainLayout);

		return sv;
	}

	@Override
	public void onPageSelected()
	{

	}

	/**
	 * Releases the binding kept by the demo-mode toggle. context is checked because it stays null
	 * if getView never ran.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (adLoadingConnection != null && context != null)
		{
			context.unbindService(adLoadingConnection);
			adLoadingConnection = null;
		}
	}

	/**
	 * Lets showPasswordDialog report the result to its caller: onSuccess when the entry matches,
	 * onFailure for an empty or wrong entry or a cancel.
	 */
	interface ResultCallback
	{
		void onSuccess();

		void onFailure();
	}

	@Override
	public String getFragmentName()
	{
		return "Server";
	}
}
