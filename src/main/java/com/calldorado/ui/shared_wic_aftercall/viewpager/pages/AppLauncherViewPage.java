package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import core.AppLog;

import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;

/**
 * Action tab with no content view; selecting it opens the app that {@link #getLaunchIntent()} names.
 */
public abstract class AppLauncherViewPage extends CalldoradoFeatureView
{
	private static final String TAG = "AppLauncherViewPage";

	public AppLauncherViewPage(Context context)
	{
		super(context);
	}

	protected abstract Intent getLaunchIntent();

	@Override
	public void onSelected()
	{
		try
		{
			AppLog.logDebug(TAG, "onSelected: " + getClass().getSimpleName());
			Intent intent = getLaunchIntent();
			// A WIC context is not an Activity, so it needs FLAG_ACTIVITY_NEW_TASK.
			if (!isAftercall)
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			minimizeWic();
		}
		catch (Exception e)
		{
			AppLog.logDebug(TAG, "e: " + e);
		}
	}

	@Override
	public boolean isActionTab()
	{
		return true;
	}

	@Override
	public View getRootView()
	{
		// Null makes ViewPagerAdapter insert a small placeholder view for this page.
		return null;
	}
}
