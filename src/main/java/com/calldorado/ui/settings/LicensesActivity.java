/*
 * Shows the list of third-party licenses on a toolbar screen styled with the app's color
 * customization. Tapping an entry opens a dialog with that license's full text.
 */
package com.calldorado.ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import core.LicenseList;
import app.core.LicensesAdapter;
import core.LocalizedStrings;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityLicensesBinding;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.AppUtils;
import com.calldorado.util.ViewUtil;

public class LicensesActivity extends BaseActivity {
	private CdoActivityLicensesBinding binding;
	private CalldoradoApplication application;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_licenses);
		application = CalldoradoApplication.getInstance(this);

		// Both the toolbar navigation and the separate back icon close the screen.
		binding.toolbar.toolbar.setNavigationOnClickListener(v -> finish());

		binding.toolbar.toolbar.setBackgroundColor(application.getColorCustomization().getToolbarColor());
		setSupportActionBar(binding.toolbar.toolbar);

		binding.toolbar.icBack.setOnClickListener(v -> finish());
		// The back icon gets a ripple in the greish color resource, and the header text comes from
		// the localized strings.
		ViewUtil.setRipple(this, binding.toolbar.icBack, true, getResources().getColor(R.color.greish));
		binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));
		binding.toolbar.tvHeader.setText(LocalizedStrings.getInstance(this).licensesHeader);
		binding.toolbar.tvHeader.setTextColor(application.getColorCustomization().getTextColor());

		// The click position is used as an index into LicenseList.licenses, which is the same list
		// handed to the adapter below.
		LicensesAdapter.ItemClickListener itemClickListener = (view, position) ->
				new AlertDialog.Builder(this, R.style.SettingsNoteDialogTheme).setMessage(LicenseList.licenses.get(position).getLicenseText()).show();

		LicensesAdapter licensesAdapter = new LicensesAdapter(this, LicenseList.licenses, itemClickListener);
		binding.licensesList.setAdapter(licensesAdapter);
	}
}
