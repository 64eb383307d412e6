package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.View;

import core.AppLog;

import com.calldorado.android.R;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.ViewUtil;

/**
 * Action tab with no content view; selecting it turns the microphone of the ongoing call off, or
 * on again when it is already off.
 */
public class MuteMicViewPage extends CalldoradoFeatureView
{
	private static final String TAG = "MuteMicViewPage";

	public MuteMicViewPage(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public void onSelected()
	{
		try
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			boolean mute = !audioManager.isMicrophoneMute();
			AppLog.logDebug(TAG, "onSelected: microphone mute = " + mute);
			audioManager.setMicrophoneMute(mute);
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
		return ViewUtil.convertViewToDrawable(context, ViewUtil.getIconSmall(context, R.font.wic_mute, "#000000"));
	}
}
