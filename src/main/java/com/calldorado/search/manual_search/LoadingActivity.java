/*
 * Full-screen translucent loading overlay for a manual search. onCreate first registers a listener
 * with the ManualSearchManager singleton that finishes the activity on either a success or a
 * failure callback. It then builds the whole view tree in code: a progress layout above a row of
 * localized text and dots. When the starting intent carries LOCAL_CONTACT set to true, the
 * activity itself reports a sent search and then a successful one through the same manager, after
 * the listener is already in place.
 */
package com.calldorado.search.manual_search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import core.AppLog;
import core.LocalizedStrings;
import app.core.ManualSearchManager;

import com.calldorado.android.R;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.wic.dancing_dots.DotsTextView;

/**
 * Loading UI shown while a manual search is running.
 * Finishes as soon as the search succeeds or fails.
 */

public class LoadingActivity extends BaseActivity {
	private static final String TAG = LoadingActivity.class.getSimpleName();

	/**
	 * Boolean intent extra key; a missing extra reads as false.
	 */
	public static final String LOCAL_CONTACT = "LOCAL_CONTACT";

	/**
	 * Copied from the LOCAL_CONTACT extra at the start of onCreate and checked again at its end to
	 * decide whether to report success at once.
	 */
	private boolean hasContactLocally;

	//region setup
	private final int SEARCH_TEXT_SIZE_DP = 20;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		hasContactLocally = i.getBooleanExtra(LOCAL_CONTACT, false);

		AppLog.logDebug(TAG, "hasContactLocally = " + hasContactLocally);

		// Registered before the view is built and before the local-contact branch at the end,
		// which relies on this listener to close the activity.
		ManualSearchManager.getInstance(this).setSearchProcessListener(new CDOSearchProcessListener() {
			/** listener for receiving search success / failed callbacks from ManualSearchManager **/

			@Override
			public void onSearchSent() {

				AppLog.logDebug(TAG, "onSearchSent");
			}

			@Override
			public void onTextChanged(String text) {
				// unused here
			}

			// The empty flag is ignored, so a success with or without results closes the overlay.
			@Override
			public void onSearchSuccess(boolean empty) {

				AppLog.logDebug(TAG, "onSearchSuccess");
				LoadingActivity.this.finish();

			}

			@Override
			public void onSearchFailed(String sreason) {
				AppLog.logError(TAG, "onSearchFailed with " + sreason);

				// The exception is thrown and caught only so its printed stack trace records where
				// the failure callback arrived; it never propagates.
				try {
					throw new Exception("onSearchFailed with " + sreason);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LoadingActivity.this.finish();

			}
		});

		// setup view
		ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout root = new FrameLayout(this);
		{
			// ARGB colour with partial alpha, so the screen behind shows through dimmed.
			root.setBackgroundColor(Color.parseColor("#88000000"));
			FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			{
				centerParams.gravity = Gravity.CENTER;
				LinearLayout contentLayout = new LinearLayout(this);
				{
					contentLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					{
						cp.gravity = Gravity.CENTER_HORIZONTAL;
						// Inflated without a parent and added with contentLayout's default params,
						// above the text row.
						LinearLayout progressLayout = (LinearLayout) View.inflate(this, R.layout.cdo_progress_bar, null);
						{
							progressLayout.setBackgroundColor(Color.TRANSPARENT);
							contentLayout.addView(progressLayout);
						}

						LinearLayout loadingTextRow = new LinearLayout(this);
						{
							loadingTextRow.setOrientation(LinearLayout.HORIZONTAL);
							{
								TextView loadingTextView = new TextView(this);
								{
									loadingTextView.setTextColor(getResources().getColor(R.color.white_translucid));
									loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEARCH_TEXT_SIZE_DP);
									// Every "..." is stripped because dotsTextView supplies the dots, so
									// "Loading..." is shown as "Loading".
									String search = LocalizedStrings.getInstance(this).loadingText.replace("...", "");
									loadingTextView.setText(search);

									loadingTextRow.addView(loadingTextView);
								}

								TextView dotsTextView;
								// The animated DotsTextView is used only above API 10; older
								// devices get a plain TextView with a static "...", so the row
								// still reads as "Loading" followed by dots.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
									dotsTextView = new DotsTextView(this);
									((DotsTextView) dotsTextView).setPeriod(1000);
								} else {
									dotsTextView = new TextView(this);
									dotsTextView.setText("...");
								}

								{
									dotsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEARCH_TEXT_SIZE_DP);
									dotsTextView.setTextColor(getResources().getColor(R.color.white_translucid));
									// cp is shared with loadingTextRow below, so changing it affects both
									// views.
									dotsTextView.setLayoutParams(cp);
									loadingTextRow.addView(dotsTextView);
								}
							}
							// cp centres the text row horizontally inside the vertical
							// contentLayout.
							contentLayout.addView(loadingTextRow, cp);
						}

					}

					root.addView(contentLayout, centerParams);
				}

			}
			setContentView(root, rootParams);
		}

		AppLog.logDebug(TAG, "hasContactLocally=" + hasContactLocally);
		// With a local contact, a sent-then-success pair is reported through the manager so the
		// listener set above can finish this activity without waiting for a server reply.
		if (hasContactLocally) {
			ManualSearchManager.getInstance(this).notifySearchSent();
			ManualSearchManager.getInstance(this).handleSearchSuccess(false);
		}
	}

	//endregion

}
