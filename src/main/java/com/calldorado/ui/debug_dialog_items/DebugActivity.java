/*
 * Hosts the debug screen as a swipeable pager whose pages are tabs in the action bar. Swiping
 * selects the matching tab and tells that page's fragment it was selected, and tapping a tab moves
 * the pager, so both stay in step. onCreate builds the pager before the tabs and the layout, and
 * handles launch extras last. An intent can pick the opening tab and report a provider's network
 * failure in a toast.
 */
package com.calldorado.ui.debug_dialog_items;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.core.DebugPagerAdapter;

import com.calldorado.ui.BaseActivity;

import java.text.SimpleDateFormat;

public class DebugActivity extends BaseActivity {

	private DebugPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private ActionBar actionBar;

	public static boolean debugEnabled = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar is fetched first because both the pager's page listener and setupTabs use
		// it.
		actionBar = getSupportActionBar();

		// The pager must exist before setupTabs, which reads the adapter's page count, and before
		// buildContentLayout and handleDeepLink, which use the pager.
		setupViewPager();
		setupTabs();

		setContentView(buildContentLayout());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		handleDeepLink();
	}

	private void handleDeepLink() {
		if (getIntent() != null && viewPager != null) {

			if (getIntent().hasExtra("DEEPLINK_TAB_KEY")) {
				// The extra is used as a page index, with 0 if it has no int value.
				viewPager.setCurrentItem(getIntent()
						.getIntExtra("DEEPLINK_TAB_KEY", 0));
			}

			if (getIntent().hasExtra("DEEPLINK_PROVIDER_FAIL_KEY") &&
					getIntent().hasExtra("DEEPLINK_TIMESTAMP_KEY")) {

				// The long extra is read as epoch milliseconds and shown as hours and minutes, so
				// a failure at 14:05 shows "Network error from <provider> at 14:05".
				String timestamp = new SimpleDateFormat("HH:mm")
						.format(getIntent().getLongExtra("DEEPLINK_TIMESTAMP_KEY", 0));

				Toast.makeText(this, "Network error from " +
						getIntent().getStringExtra("DEEPLINK_PROVIDER_FAIL_KEY") +
						" at " + timestamp
						, Toast.LENGTH_LONG).show();
			}
		}
	}


	private View buildContentLayout() {
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		relativeLayout.setBackgroundColor(Color.WHITE);
		relativeLayout.addView(viewPager);
		return relativeLayout;
	}

	private void setupViewPager() {
		viewPager = new ViewPager(this);
		// The pager is created in code, so it is given a generated id for the fragment adapter to
		// attach its page fragments under.
		viewPager.setId(View.generateViewId());

		pagerAdapter = new DebugPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);

				// The page's fragment is notified on each selection so it can refresh, for example
				// by scrolling its list.
				pagerAdapter.getFragment(position).onPageSelected();


			}
		});
	}

	private void setupTabs() {
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);

		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
			}
		};

		// Tab i moves to page i through tab.getPosition(), so the adapter's count decides how many
		// pages the tabs can reach.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(pagerAdapter.getPageTitle(i))
					.setTabListener(tabListener));
		}
	}

}
