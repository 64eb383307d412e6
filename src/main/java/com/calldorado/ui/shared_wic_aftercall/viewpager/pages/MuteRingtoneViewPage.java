package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import core.AppLog;
import app.core.CallController;

import com.calldorado.android.R;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.ViewUtil;

/**
 * Action tab with no content view; selecting it silences the ringtone of the ringing call and
 * selecting it again brings the saved ring volume back.
 */
public class MuteRingtoneViewPage extends CalldoradoFeatureView
{
	private static final String TAG = "MuteRingtoneViewPage";
	private boolean muted;

	public MuteRingtoneViewPage(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public void onSelected()
	{
		muted = !muted;
		AppLog.logDebug(TAG, "onSelected: muted = " + muted);
		CallController.getInstance(context).muteCall(muted);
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
		return ViewUtil.convertViewToDrawable(context, ViewUtil.getIconSmall(context, R.font.wic_mute, "#000000"));
	}
}
