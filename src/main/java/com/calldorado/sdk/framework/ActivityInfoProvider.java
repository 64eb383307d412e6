/*
 * Lazily creates one shared provider, always an ExitInfoProvider, and returns that same instance
 * on later calls; subclasses report process exit records, using the context read from AppConfig at
 * construction.
 */
package com.calldorado.sdk.framework;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;

abstract class ActivityInfoProvider
{
	protected final Context context;
	protected ActivityManager activityManager = null;

	private static ActivityInfoProvider instance;

	ActivityInfoProvider()
	{
		this.context = AppConfig.getContext();
	}

	static ActivityInfoProvider getInstance()
	{
		if (instance == null)
		{
			instance = new ExitInfoProvider();
		}

		return instance;
	}
	
	abstract ArrayList<ApplicationExitInfoRecord> getProcessExitInfos();
}
