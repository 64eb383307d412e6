/*
 * Supplies the e-mail intent and the tab icon to AppLauncherViewPage, which starts the intent when
 * the tab is selected.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.calldorado.android.R;

/**
 * Action tab with no content view; selecting it opens the device e-mail app.
 */
public class EmailLauncherViewPage extends AppLauncherViewPage
{
	public EmailLauncherViewPage(Context context)
	{
		super(context);
	}

	@Override
	protected Intent getLaunchIntent()
	{
		// Main-launch with the e-mail category opens the default mail app's main screen.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL);
	}

	@Override
	public Drawable getIcon()
	{
		// Loaded as a drawable resource, not built from a font glyph as the browser and contacts
		// tabs do.
		return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_email);
	}
}
