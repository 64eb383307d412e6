package com.calldorado.blocking;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityBlockedNumbersBinding;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.ViewUtil;

import java.util.List;

/**
 * Lists the stored blocked entries with a search box that filters them.
 */
public class BlockedNumberActivity extends BaseActivity
{

	private BlockedNumbersAdapter adapter;
	private CalldoradoApplication application;
	private CdoActivityBlockedNumbersBinding binding;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		application = CalldoradoApplication.getInstance(this);

		binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_blocked_numbers);

		binding.toolbar.setNavigationOnClickListener(v ->
		{
			goBack();
		});

		binding.toolbar.setBackgroundColor(application.getColorCustomization().getNavigationColor(this));

		setSupportActionBar(binding.toolbar);

		binding.toolbarIcBack.setOnClickListener(v ->
		{
			goBack();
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
				// Queries arriving before the adapter exists are ignored.
				if (adapter != null) adapter.getFilter().filter(newText);
				return false;
			}
		});

		// Read once when the screen is created; later database changes show only after it is
		// opened again.
		List<BlockObject> blockList = BlockDbHandler.getInstance(this).getAll();

		adapter = new BlockedNumbersAdapter(this, blockList);
		binding.recyclerView.setAdapter(adapter);
	}

	public void goBack()
	{
		finish();
	}
}
