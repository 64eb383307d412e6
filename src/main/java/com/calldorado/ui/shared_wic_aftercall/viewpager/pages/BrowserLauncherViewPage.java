/*
 * Fills in the two hooks AppLauncherViewPage needs: the intent it starts when the tab is selected,
 * and the tab icon.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

/**
 * Action tab with no content view; selecting it opens the device web browser.
 */
public class BrowserLauncherViewPage extends AppLauncherViewPage
{
	public BrowserLauncherViewPage(Context context)
	{
		super(context);
	}

	@Override
	protected Intent getLaunchIntent()
	{
		// A main-launch intent with the browser category opens the browser itself, not a page; if
		// no app can take it, the parent's catch logs the failure.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER);
	}

	@Override
	public Drawable getIcon()
	{
		return ViewUtil.convertViewToDrawable(context, ViewUtil.getIconSmall(context, R.font.globe, "#000000"));
	}
}
