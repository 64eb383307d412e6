/*
 * A PagerAdapter that shows each CalldoradoFeatureView's root view as one page. Each item is the
 * View itself, so isViewFromObject compares identity. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged, called by setFeatureViews, destroys and re-creates every page.
 * setPrimaryItem reports the current page to the WrapContentViewPager whenever it changes.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import core.AppLog;

import com.calldorado.ui.views.custom.WrapContentViewPager;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter
{
	public static final String TAG = ViewPagerAdapter.class.getSimpleName();
	private Context context;
	private ArrayList<Bundle> savedStates;
	private ArrayList<CalldoradoFeatureView> featureViews;

	/**
	 * -1 means no page has been reported yet, so the first setPrimaryItem call always passes its
	 * check.
	 */
	private int selectedPosition = -1;

	public ViewPagerAdapter(
		Context context,
		ArrayList<CalldoradoFeatureView> featureViews,
		WrapContentViewPager viewpager
	)
	{
		this.context = context;
		this.featureViews = featureViews;
		this.savedStates = new ArrayList<>();
		for (int i = 0; i < featureViews.size(); i++)
		{
			savedStates.add(null);
		}

		viewpager.setOnDragListener(new View.OnDragListener()
		{
			@Override
			public boolean onDrag(View v, DragEvent event)
			{
				AppLog.logDebug(TAG, "onDrag: ");
				return false;
			}
		});
	}

	public void setFeatureViews(ArrayList<CalldoradoFeatureView> featureViews)
	{
		this.featureViews = featureViews;
		// Reset so the new list's current page is reported even when its position equals the old
		// one.
		this.selectedPosition = -1;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(@NonNull Object object)
	{
		return POSITION_NONE;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		AppLog.logDebug(TAG, "instantiateItem: ");
		View rootView = featureViews.get(position)
				.getRootView();

		// Pages with no view, such as action tabs, get an empty 10 by 10 pixel LinearLayout so the
		// pager still has an item at that position.
		if (rootView == null) {
			rootView = new LinearLayout(context);
			rootView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
		}

		// Check if this view has already been added to a container
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		// A page's view can still have a parent when pages are re-created, and adding a view that
		// already has a parent throws, which is why it is detached first.
		container.addView(rootView);

		return rootView;
	}

	@Override
	public int getCount()
	{
		return featureViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		AppLog.logDebug(TAG, "destroyItem: ");
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object)
	{
		super.setPrimaryItem(container, position, object);

		// Check if the primary item has changed
		if (position != selectedPosition)
		{
			ViewGroup mCurrentObject = (ViewGroup) object;
			// The container must be a WrapContentViewPager and the page view a ViewGroup, or these
			// casts throw ClassCastException.
			WrapContentViewPager pager = (WrapContentViewPager) container;
			if (mCurrentObject != null)
			{
				selectedPosition = position;
				pager.setTargetView(mCurrentObject);
			}
		}
	}

	@Override
	public void startUpdate(@NonNull ViewGroup container)
	{
		super.startUpdate(container);
	}
}
