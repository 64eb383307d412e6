/*
 * An action tab that opens the device calendar app when selected rather than showing content;
 * getRootView returns null, so the pager adapter puts a small empty placeholder in its slot.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import core.AppLog;

import com.calldorado.android.R;

public class CalendarLauncherViewPage extends CalldoradoFeatureView
{
	private static final String TAG = "CalendarLauncherViewPag";
	Context context;

	public CalendarLauncherViewPage(Context context)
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
			intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
			// Outside the aftercall screen the new-task flag lets startActivity run from a context
			// that is not an Activity.
			if (!isAftercall)
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// If no app handles the intent, the exception is logged and minimizeWic is skipped,
			// since it follows in the same try.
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
		return null;
	}

	@Override
	public Drawable getIcon()
	{
		return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_calendar);
	}
}
