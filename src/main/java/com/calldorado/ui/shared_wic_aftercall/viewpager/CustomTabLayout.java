package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab row of WicAftercallViewPager: a TabLayout built in code, whose selected-tab indicator the
 * pager takes away until a tab is chosen and then puts back.
 */
public class CustomTabLayout extends TabLayout
{
	public CustomTabLayout(Context context)
	{
		super(context);
	}

	public CustomTabLayout(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}
}
