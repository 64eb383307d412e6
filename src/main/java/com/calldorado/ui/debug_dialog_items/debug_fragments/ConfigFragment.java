/*
 * Shows one configuration section at a time as text for debugging. A spinner lists a placeholder
 * followed by every ConfigType name. Picking a real entry maps the name back to its enum and fills
 * a bold underlined title and a body with that section's description. The views sit in a vertical
 * layout wrapped in a scroll view, so long dumps can be scrolled.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.PrefsUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.configs.ConfigList;

import java.util.ArrayList;
import java.util.List;

public class ConfigFragment extends BaseDebugFragment
{
	/**
	 * Set when the view is built and used later by showConfigDetails, so selections rely on
	 * getView having run first.
	 */
	private Context context;

	@Override
	protected int setLayout() {
		return LinearLayout.LayoutParams.MATCH_PARENT;
	}

	@Override
	protected View getView(View view) {
		context = getContext();
		Configs config = CalldoradoApplication.getInstance(context).getConfigs();

		final LinearLayout fragmentView = new LinearLayout(context);
		LinearLayout.LayoutParams fragParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		fragmentView.setOrientation(LinearLayout.VERTICAL);
		fragmentView.setLayoutParams(fragParams);

		List<String> configNames = new ArrayList<>();
		// The placeholder takes position 0, so each ConfigType sits one position after its
		// ordinal.
		configNames.add("---------- Select Config ----------");
		for(ConfigList.ConfigType type : ConfigList.ConfigType.values())
		{
			// Spinner items are exact enum names, which lets the listener turn a label back into
			// the enum with valueOf.
			configNames.add(type.name());
		}

		//Spinner dropdown
		final Spinner configSpinner = new Spinner(context);
		final ArrayAdapter<String> spinnerArrayAdapter =
				new ArrayAdapter<>(context,
						android.R.layout.simple_spinner_dropdown_item, configNames);

		configSpinner.setAdapter(spinnerArrayAdapter);



		// The spinner is 100 pixels high with 20 pixels of side margin and 50 pixels above and
		// below.
		LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
		spinnerParams.setMargins(20,50,20,50);

		configSpinner.setLayoutParams(spinnerParams);
		configSpinner.setBackgroundColor(Color.DKGRAY);




		final TextView titleText = new TextView(context);
		titleText.setTextColor(Color.BLACK);
		titleText.setTypeface(null, Typeface.BOLD);
		titleText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		final TextView contentText = new TextView(context);
		contentText.setTextColor(Color.BLACK);

		fragmentView.addView(configSpinner);
		// The title and body come after the spinner and stay empty until a real entry is picked.
		fragmentView.addView(titleText);
		fragmentView.addView(contentText);


		configSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 is the "Select Config" placeholder
				if (position > 0)
				{
					// Choosing "WicConfig" yields the string "WicConfig", and valueOf turns it
					// into ConfigType.WicConfig, which then shows the title "Wic Configs".
					String configType = spinnerArrayAdapter.getItem(position);
					showConfigDetails(ConfigList.ConfigType.valueOf(configType), titleText, contentText);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});




		ScrollView scrollView = PrefsUtil.createScrollView(context);
		scrollView.addView(fragmentView);



		return scrollView;
	}

	/**
	 * Looks up the configs again on each selection, so the text reflects the values current at
	 * that moment rather than when the view was built.
	 */
	private void showConfigDetails(ConfigList.ConfigType configType, TextView titleText, TextView contentText)
	{
		Configs config = CalldoradoApplication.getInstance(context).getConfigs();

		// A type with no case here leaves both texts as they were.
		switch (configType) {
			case AdConfig:

				titleText.setText("Ad Configs");
				contentText.setText(config.getAdConfig().toString());
				break;
			case AftercallConfig:
				titleText.setText("Aftercall Configs");
				contentText.setText(config.getAftercallConfig().toString());
				break;
			case ClientConfig:
				titleText.setText("Client Configs");
				// Client configs are shown through describeConfig, while every other section uses
				// toString.
				contentText.setText(config.getClientConfig().describeConfig());
				break;
			case CommunicationConfig:
				titleText.setText("Communication Configs");
				contentText.setText(config.getCommunicationConfig().toString());
				break;
			case DebugConfig:
				titleText.setText("Debug Configs");
				contentText.setText(config.getDebugConfig().toString());
				break;
			case FeaturesConfig:
				titleText.setText("Features Configs");
				contentText.setText(config.getFeaturesConfig().toString());
				break;
			case HostAppConfig:
				titleText.setText("Host App Configs");
				contentText.setText(config.getHostAppConfig().toString());
				break;
			case PermissionsConfig:
				titleText.setText("Permissions Configs");
				contentText.setText(config.getPermissionsConfig().toString());
				break;
			case WicConfig:
				titleText.setText("Wic Configs");
				contentText.setText(config.getWicConfig().toString());
				break;
		}
	}

	public static ConfigFragment newInstance() {
		Bundle args = new Bundle();
		// The page name is passed as an argument under "PAGE_NAME_KEY".
		args.putString("PAGE_NAME_KEY", "Configs");

		ConfigFragment configFragment = new ConfigFragment();
		configFragment.setArguments(args);
		return configFragment;
	}

	@Override
	public void onPageSelected() {

	}

	@Override
	protected void layoutReady(View view) {

	}

	@Override
	public String getFragmentName() {
		return "Configs";
	}
}
