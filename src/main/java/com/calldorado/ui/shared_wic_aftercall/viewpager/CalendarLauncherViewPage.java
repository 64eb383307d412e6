package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.calldorado.android.R;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.AppLauncherViewPage;

/**
 * Action tab with no content view; selecting it opens the device calendar app.
 */
public class CalendarLauncherViewPage extends AppLauncherViewPage
{
	public CalendarLauncherViewPage(Context context)
	{
		super(context);
	}

	@Override
	protected Intent getLaunchIntent()
	{
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR);
	}

	@Override
	public Drawable getIcon()
	{
		return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_calendar);
	}
}
