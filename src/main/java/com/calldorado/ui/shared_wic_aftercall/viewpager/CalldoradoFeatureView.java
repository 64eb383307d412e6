/*
 * Base class for every page in the WIC and aftercall pagers. Subclasses supply a root view, an
 * icon and the action-tab flag. The other hooks are no-ops or defaults (shouldShow is true) that
 * subclasses override as needed. The page builder sets isAftercall, the tab tag and the focus
 * listener after construction. The helpers here read shared state through the
 * CalldoradoApplication singleton: phone state, the cached Search, dark mode and the WIC
 * controller.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import core.LocalizedStrings;
import core.AppLog;
import app.core.PhoneState;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.search.CallData;
import com.calldorado.search.Search;
import com.calldorado.ui.wic.WicLayoutBase;

@SuppressLint("AndroidLogDetector")
public abstract class CalldoradoFeatureView
{

	private static final String TAG = "CalldoradoFeatureView";
	public Rect visibleRect;
	protected boolean isAftercall;
	public boolean isNativeView;
	protected Context context;
	protected WicLayoutBase.FocusListener focusListener;
	private String tabTag = "";


	public CalldoradoFeatureView(Context context)
	{
		this.context = context;
	}


	/**
	 * With permission the layout is inflated with attachToRoot false, leaving it for the caller or
	 * pager to add; without it a GONE FrameLayout stands in, so the page takes no space.
	 */
	protected static View getRootView(Context aftercallView, ViewGroup rootView,
									  LayoutInflater inflater, int layoutID, boolean userpermission)
	{
		if (userpermission)
		{
			return inflater.inflate(layoutID, rootView, false);
		}
		else
		{
			FrameLayout rView = new FrameLayout(aftercallView);
			rView.setVisibility(View.GONE);

			return rView;
		}
	}

	public void onDarkModeChanged(boolean isDark)
	{

	}


	public void setAftercall(boolean isAftercall)
	{
		this.isAftercall = isAftercall;
		AppLog.logDebug(TAG , " STATE  : "+this.isAftercall);
	}

	public boolean isDarkMode()
	{
		return CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI();
	}

	public void onResume()
	{
	}

	public boolean shouldShow()
	{
		return true;
	}

	/**
	 * A failure, such as no app for the intent, shows a short toast; an Exception from the toast
	 * is swallowed too, so neither step's Exception reaches the caller.
	 */
	public void startActivity(Intent intent)
	{
		try
		{
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			try
			{
				Toast.makeText(context, "No supported app found.", Toast.LENGTH_SHORT)
					.show();
			}
			catch (Exception ignored)
			{
			}
		}
	}

	public void setTabTag(String tabTag)
	{
		this.tabTag = tabTag;
	}

	public String getTabTag()
	{
		return tabTag;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * Builds a CallData snapshot at call time from phone state and the cached Search; a null
	 * Search becomes Search.createEmpty so the getters below still have an object, and the Context
	 * parameter, not the field, picks the application instance.
	 */
	public CallData getCallData(Context context)
	{
		PhoneState phoneState = CalldoradoApplication.getInstance(context)
			.getPhoneState();

		Search search = CalldoradoApplication.getInstance(context)
			.getConfigs()
			.getCommunicationConfig()
			.getSearch();
		if (search == null)
		{
			Log.d(TAG, "getCallData: search is null, creating empty");
			search = Search.createEmpty();
		}


		String phoneNumber = phoneState.getPhoneNumber();
		String formattedPhonenumber = phoneState.getFormattedNumber();
		int searchTypeInt = search.getSearchType(phoneState.isIncomingCall(), phoneState.isLastCallCompleted());
		String zipCode = search.getCountryZipCode();
		boolean showAnalyzeItem = search.isFirstItemSpam();
		boolean isBusiness = search.isBusiness();
		boolean isCalledBack = phoneState.isLastCallCompleted();
		// Uses the first contact's lookup key, or the localized default contact name when the
		// search has no first contact.
		String firstContext = search.getFirstContact() == null ? LocalizedStrings.getInstance(context)
			.defaultContactName : search.getFirstContact()
			.getLookupKey();
		// False when the search has no first item.
		boolean firstContactIsBusiness =
			Search.getFirstItem(search) == null ? false : Search.getFirstItem(search)
				.getBusiness();
		CallData callData = new CallData(
			phoneNumber,
			formattedPhonenumber,
			searchTypeInt,
			zipCode,
			showAnalyzeItem,
			isBusiness,
			isCalledBack,
			firstContext,
			firstContactIsBusiness,
			phoneState.isIncomingCall(),
			search.isContactSearch(),
			phoneState.getPhoneState()
		);

		return callData;
	}


	public void setPhoneNumberCallback(Calldorado.OnPhoneReadyCallback onPhoneReadyCallback)
	{
		CalldoradoApplication.getInstance(context).getPhoneState()
				.setPhoneReadyCallback(onPhoneReadyCallback);
	}

	public void setFocusListener(WicLayoutBase.FocusListener focusListener)
	{
		AppLog.logDebug(TAG, "setFocusListener: " + focusListener);
		this.focusListener = focusListener;
	}

	/**
	 * Does nothing without a focus listener, and any exception thrown by onFocusGained is
	 * swallowed.
	 */
	public void getKeyboard()
	{
		AppLog.logDebug(TAG, "getKeyboard: " + focusListener);
		if (focusListener != null)
		{
			try
			{
				focusListener.onFocusGained();
			}
			catch (Exception e)
			{
			}
		}
	}


	public void update(Search search)
	{
	}


	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults)
	{

	}


	public abstract View getRootView();

	public abstract Drawable getIcon();

	public abstract boolean isActionTab();

	public void onSelected()
	{
	}

	public void onUnselected()
	{
	}

	public void aftercallPaused()
	{
	}

	public void aftercallDestroyed()
	{
	}

	/**
	 * This and minimizeWic act only while the WIC controller reports the aftercall screen as not
	 * shown.
	 */
	public void hideRevealView()
	{
		if (!CalldoradoApplication.getInstance(context)
			.getWicController()
			.isAcShown())
		{
			AppLog.logDebug(TAG, "AC not show yet");
			CalldoradoApplication.getInstance(context)
				.getWicController()
				.hideRevealView();
		}
	}

	public void minimizeWic()
	{
		if (!CalldoradoApplication.getInstance(context)
				.getWicController()
				.isAcShown())
		{
			AppLog.logDebug(TAG, "AC not show yet");
			CalldoradoApplication.getInstance(context)
					.getWicController()
					.minimizeOrExpand(true);
		}
	}

	public void onScrolled()
	{
	}

	public void setVisibleRect(Rect visibleRect)
	{
		// A null rect throws NullPointerException here, before the field is set.
		AppLog.logDebug(TAG, "setVisibleRect: " + visibleRect.top + ", " + visibleRect.left + ", " + visibleRect.bottom + ", " + visibleRect.right);
		this.visibleRect = visibleRect;
	}
}
