/*
 * Supplies the contacts intent and the tab icon that AppLauncherViewPage starts and shows;
 * selection, task flags and minimising stay in the parent.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;

import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

/**
 * Action tab with no content view; selecting it opens the device contacts app.
 */
public class ContactLauncherViewPage extends AppLauncherViewPage
{
	public ContactLauncherViewPage(Context context)
	{
		super(context);
	}

	@Override
	protected Intent getLaunchIntent()
	{
		// Viewing the contacts directory URI opens the contact list, the same intent the contacts
		// button on MoreViewPage sends.
		return new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
	}

	@Override
	public Drawable getIcon()
	{
		return ViewUtil.convertViewToDrawable(context, ViewUtil.getIconSmall(context, R.font.add_contact, "#000000"));
	}
}
