package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import core.AppLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoViewpageMoreBinding;
import com.calldorado.search.Search;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.ViewUtil;

/**
 * Page of shortcuts: call back, contacts, message, e-mail, calendar, web and settings. The call-back
 * button shows only while the call has a phone number.
 */
public class MoreViewPage extends CalldoradoFeatureView
{
	private static final String TAG = "MoreViewPage";
	private CdoViewpageMoreBinding binding;

	public MoreViewPage(Context context)
	{
		super(context);
		this.context = context;
	}

	private String getPhoneNumber()
	{
		return CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber();
	}

	/**
	 * Shows the call-back button once the call has a number, for example after it was typed into
	 * the search field.
	 */
	public void changeViewIfNumberAdded()
	{
		if (binding == null)
		{
			return;
		}
		binding.buttonCallback.setVisibility(TextUtils.isEmpty(getPhoneNumber()) ? View.GONE : View.VISIBLE);
	}

	/**
	 * A WIC context is not an Activity, so it needs FLAG_ACTIVITY_NEW_TASK; the page is minimised
	 * once the app was started.
	 */
	private void launch(Intent intent)
	{
		AppLog.logDebug(TAG, "launch: " + intent);
		if (!isAftercall)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
		minimizeWic();
	}

	public void onCallBackClicked()
	{
		String number = getPhoneNumber();
		if (TextUtils.isEmpty(number))
		{
			return;
		}
		try
		{
			IntentUtil.callIntent(context, number, null);
			minimizeWic();
		}
		catch (Exception e)
		{
			AppLog.logDebug(TAG, "onCallBackClicked: " + e);
		}
	}

	public void onContactClicked()
	{
		launch(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
	}

	public void onSmsClicked()
	{
		String number = getPhoneNumber();
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + (number == null ? "" : number))));
	}

	public void onEmailClicked()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_EMAIL);
		launch(intent);
	}

	public void onCalendarClicked()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
		launch(intent);
	}

	public void onBrowserClicked()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_BROWSER);
		launch(intent);
	}

	public void onSettingsClicked()
	{
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.putExtra("isFromAftercall", isAftercall);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		launch(intent);
	}

	@Override
	public void update(Search search)
	{
		changeViewIfNumberAdded();
	}

	@Override
	public View getRootView()
	{
		if (binding == null)
		{
			binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.cdo_viewpage_more, null, false);
			binding.setOnClickClass(this);
		}
		changeViewIfNumberAdded();
		return binding.getRoot();
	}

	@Override
	public void onDarkModeChanged(boolean isDark)
	{
		// Forces the next getRootView to inflate the layout again.
		binding = null;
	}

	@Override
	public Drawable getIcon()
	{
		return ViewUtil.convertViewToDrawable(context, ViewUtil.getIconSmall(context, R.font.settings, "#000000"));
	}

	@Override
	public boolean isActionTab()
	{
		return false;
	}
}
