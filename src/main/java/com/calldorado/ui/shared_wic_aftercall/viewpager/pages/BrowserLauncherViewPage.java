package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import core.AppLog;

import com.calldorado.android.R;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.ViewUtil;

/**
 * Action tab with no content view; selecting it opens the device web browser.
 */
public class BrowserLauncherViewPage extends CalldoradoFeatureView
{
	private static final String TAG = "BrowserLauncherViewPage";

	public BrowserLauncherViewPage(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public void onSelected()
	{
		try
		{
			AppLog.logDebug(TAG, "onSelected: ");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_APP_BROWSER);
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

	@Override
	public Drawable getIcon()
	{
		return ViewUtil.convertViewToDrawable(context, ViewUtil.getIconSmall(context, R.font.globe, "#000000"));
	}
}
