/*
 * Full-screen dialog that lists the countries from TelephonyUtil.getAllCountries in a RecyclerView
 * through CountryAdapter, sorted in onCreate. Typing in the toolbar search view passes the text to
 * the adapter's filter, and tapping a row calls the CountrySelectedListener given at construction.
 * The toolbar navigation and back icon dismiss it; a selection does not, so each listener
 * dismisses it itself.
 */
package com.calldorado.blocking;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoDialogSelectCountryBinding;
import com.calldorado.data.Country;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.util.Collections;
import java.util.List;

public class CountrySelectorDialog extends Dialog {

	private CdoDialogSelectCountryBinding binding;
	private List countries;
	private CountrySelectedListener listener;

	private Context context;
	private CountryAdapter adapter;
	private CalldoradoApplication appInstance;

protected CountrySelectorDialog(@NonNull Context context, CountrySelectedListener listener) {
	super(context);
	this.context = context;
	appInstance = CalldoradoApplication.getInstance(context);
		this.listener = listener;
		countries = TelephonyUtil.getAllCountries();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.cdo_dialog_select_country, null, false);
		setContentView(binding.getRoot());

		binding.toolbar.setNavigationOnClickListener(view -> dismiss());
		binding.toolbar.setBackgroundColor(appInstance.getColorCustomization().getNavigationColor(context));

		binding.toolbarIcBack.setOnClickListener(v -> dismiss());

		ViewUtil.setRipple(getContext(), binding.toolbarIcBack, true, getContext().getResources().getColor(R.color.greish));

		binding.toolbarSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String s) {
				// Returning false lets the SearchView run its default submit action; filtering
				// already happens on every text change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {

				// The search listener is attached before the adapter is created further down, so
				// this check ignores any query change that arrives first.
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
				return false;
			}
		});


		// Sorts the raw list in place by natural order, which requires the elements to be
		// Comparable, or Collections.sort throws ClassCastException.
		Collections.sort(countries);
		adapter = new CountryAdapter(getContext(), countries, country -> listener.onCountrySelected(country));
		binding.recyclerView.setAdapter(adapter);

		try {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	public interface CountrySelectedListener {
		void onCountrySelected(Country country);
	}
}
