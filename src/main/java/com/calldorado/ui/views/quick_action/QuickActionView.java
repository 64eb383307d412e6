/*
 * Builds a horizontal strip of equally wide icon buttons from a list of menu items, one child view
 * per item. The constructor stores its inputs, sets the strip height and background from the spam
 * flag, copies the item list and then calls setView. setView maps each known item id to an icon, a
 * text colour and a click handler that forwards to the QuickActionListener. The MENU_BLOCK icon is
 * dimmed when the current number is already in the blocked number map. setSpamIcons forces the
 * spam state and rebuilds every child by running setView again, which reuses the fields set in
 * init.
 */
package com.calldorado.ui.views.quick_action;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.core.Dimens;
import core.MenuItem;
import core.AppLog;
import app.core.NumberMapStore;
import app.core.PackageFilter;
import app.core.ViewPropertyCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.search.Search;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;

public class QuickActionView extends LinearLayout
{

	/**
	 * Ids matched against MenuItem.getId() in setView's switch. An id outside 0 to 10 still gets a
	 * weighted SvgFontView, but with no icon and no click handler.
	 */
	public static final int MENU_CALL = 0;
	public static final int MENU_SMS = 1;
	public static final int MENU_SAVE = 2;
	public static final int MENU_EDIT = 3;
	public static final int MENU_BLOCK = 4;
	public static final int MENU_WIC_SMS = 5;
	public static final int MENU_WIC_MUTE = 6;
	public static final int MENU_WIC_REMINDER = 7;
	public static final int MENU_WIC_HANGUP = 8;
	public static final int MENU_WIC_RECORD = 9;
	public static final int MENU_WIC_CUSTOM = 10;

	private static final String TAG = "QuickActionView";


	/**
	 * Private copy of the items: init clears it and then adds the caller's items, so adding to or
	 * removing from the caller's list later does not change the strip.
	 */
	private ArrayList<MenuItem> menuList = new ArrayList<>();

	private  Context context;
	/**
	 * Reassigned on every pass of setView's loop, so afterwards it holds the view made for the
	 * last item. For a trailing MENU_WIC_CUSTOM item, that view is never added to the strip.
	 */
	private  SvgFontView svgFontView;

	private QuickActionListener quickActionListener;

	private boolean isSpam = false;
	/**
	 * Built only on the first MENU_WIC_CUSTOM pass. When setSpamIcons rebuilds the strip, this
	 * same wrapper is added again instead of being recreated.
	 */
	private LinearLayout customViewLayout;
	private boolean isNativeActionAdded = false;
	private Search search;
	private Configs cfg;

	/**
	 * Only changes the flag; backgrounds and colours already drawn stay as they are until setView
	 * runs again.
	 */
	public void setIsSpam(boolean isSpam)
	{
		this.isSpam = isSpam;
	}

	private boolean shouldShowRecordIcon = false;
	/**
	 * Alias of the record item's view, so its click handler can recolour and disable the button it
	 * belongs to.
	 */
	private SvgFontView recordingFontView;

	public QuickActionView(Context context, ArrayList<MenuItem> menuList, QuickActionListener quickActionListener, boolean isSpam, Search search, boolean shouldShowRecordIcon)
	{
		super(context);
		init(context, menuList, search, quickActionListener, isSpam, shouldShowRecordIcon);
	}

	/**
	 * The fields must be assigned before setView runs, because setView reads isSpam, search,
	 * shouldShowRecordIcon, context and the listener from them.
	 */
	private void init(final Context context, ArrayList<MenuItem> menuList, Search search, final QuickActionListener quickActionListener, boolean isSpam, boolean shouldShowRecordIcon)
	{
		this.context = context;
		this.quickActionListener = quickActionListener;
		this.isSpam = isSpam;
		this.search = search;
		this.shouldShowRecordIcon = shouldShowRecordIcon;


		// The strip is the large icon size plus 2 dp, converted to pixels, while each child is
		// just the icon size. For example, a 40 dp icon gives a 42 dp strip.
		setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel((Dimens.getIconSizeLarge() + 2), context)));

		setOrientation(LinearLayout.HORIZONTAL);

		// The two background colours chosen here are reused, at 80% alpha, as the pressed-state
		// selector of each icon in setView.
		if (isSpam)
		{
			setBackgroundColor(Color.parseColor("#AA000000"));
		}
		else
		{
			setBackgroundColor(Color.parseColor("#d4dce4"));
		}
		// Clearing first keeps a repeated init from appending a second set of items.
		this.menuList.clear();

		this.menuList.addAll(menuList);

		cfg = CalldoradoApplication.getInstance(context).getConfigs();


		setView();
	}

	private void setView()
	{
		LinearLayout.LayoutParams params;
		// Each child gets width 0 and weight 1, so the items share the width equally; with four
		// items, each takes a quarter of the strip.
		for(MenuItem menuItem : menuList) {
			svgFontView = new SvgFontView(context);
		    params = new LinearLayout.LayoutParams(0, CustomizationUtil
				.convertDpToPixel(Dimens.getIconSizeLarge(), context));
			params.weight = 1;
		    svgFontView.setLayoutParams(params);
			svgFontView.setClickable(true);
			svgFontView.setTag(menuItem.getId());
			svgFontView.setSize(30);
			svgFontView.setGravity(Gravity.CENTER);

			if(isSpam) {
				// The selector uses the strip's own background colour at 0.8 alpha, so buttons
				// match the spam or normal background.
				ViewUtil.setBackground(svgFontView, ViewUtil.setSelector(ViewUtil.adjustAlpha(Color.parseColor("#AA000000"), 0.8f),0));
			}else {
				ViewUtil.setBackground(svgFontView, ViewUtil.setSelector(ViewUtil.adjustAlpha(Color.parseColor("#d4dce4"), 0.8f),0));
			}

			AppLog.logDebug("QAV" ,"setView() isSpam = " + isSpam);
			switch (menuItem.getId())
			{
				case MENU_CALL:
					svgFontView.setIcon(context, R.font.call);
					svgFontView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{

							if (quickActionListener != null)
							{
								quickActionListener.onCallClicked();
							}
						}
					});
					// Colour rule repeated in most cases below: in spam mode, a caller-id package
					// gets #44444f and any other package gets the app's customised text colour.
					// Outside spam mode the colour is always #44444f.
					if (isSpam) {
					        if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
					                svgFontView.setTextColor(Color.parseColor("#44444f"));
					        } else {
					                svgFontView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
					        }
					} else {
					        svgFontView.setTextColor(Color.parseColor("#44444f"));
					}
					break;
				case MENU_SMS:
					svgFontView.setIcon(context, R.font.wic_message);
					svgFontView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							if (quickActionListener != null)
							{
								quickActionListener.onSmsClicked();
							}

						}
					});
					if (isSpam) {
					        if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
					                svgFontView.setTextColor(Color.parseColor("#44444f"));
					        } else {
					                svgFontView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
					        }
					} else {
					        svgFontView.setTextColor(Color.parseColor("#44444f"));
					}
					break;
				case MENU_SAVE:
					svgFontView.setIcon(context, R.font.aftercall_save);
					svgFontView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View view)
						{
							if (quickActionListener != null)
							{
								quickActionListener.onSaveClicked(view);
							}

						}
					});
					if (isSpam) {
					        if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
					                svgFontView.setTextColor(Color.parseColor("#44444f"));
					        } else {
					                svgFontView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
					        }
					} else {
					        svgFontView.setTextColor(Color.parseColor("#44444f"));
					}
					break;
				case MENU_EDIT:
					svgFontView.setIcon(context, R.font.aftercall_edit);
					svgFontView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{

							if (quickActionListener != null)
							{
								quickActionListener.onEditClicked();
							}
						}
					});

					if (isSpam) {
					        if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
					                svgFontView.setTextColor(Color.parseColor("#44444f"));
					        } else {
					                svgFontView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
					        }
					} else {
					        svgFontView.setTextColor(Color.parseColor("#44444f"));
					}
					break;
				case MENU_BLOCK:
					svgFontView.setIcon(context, R.font.wic_block);
					svgFontView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{

							// Unlike the other handlers, this one also requires a non-null view,
							// because onBlockClicked receives the clicked view.
							if (quickActionListener != null && view != null)
							{
								quickActionListener.onBlockClicked(view);
							}
						}
					});

					if (isSpam) {
					        if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
					                svgFontView.setTextColor(Color.parseColor("#44444f"));
					        } else {
					                svgFontView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
					        }
					} else {
					        svgFontView.setTextColor(Color.parseColor("#44444f"));
					}

					// Dim the block icon when the number is already in the blocked map
					NumberMapStore numberMapStore = CalldoradoApplication.getInstance(context).getNumberMapStore();
					boolean isBlocked;
					// With a Search, the number is normalised through TelephonyUtil.getPhoneNo
					// before the lookup; without one, the raw phone-state number is used. The
					// lookup is an exact key match, so a number stored in a different format reads
					// as not blocked.
					if(search != null)
					{
						isBlocked = numberMapStore.getNumberMap().containsKey(TelephonyUtil.getPhoneNo(context, CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber(), search, null, false));
					} else {
						isBlocked = numberMapStore.getNumberMap().containsKey(CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber());
					}
					AppLog.logDebug(TAG, "isBlocked = " + isBlocked + ",        phoneNo = " + CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber());
					// Both branches set alpha explicitly, at 0.5 for blocked and 1 otherwise, so
					// the icon shows the current state each time setView builds it.
					if (isBlocked)
					{
						ViewPropertyCompat.setAlpha(svgFontView, 0.5f);
					}
					else
					{
						ViewPropertyCompat.setAlpha(svgFontView, 1f);
					}
					break;
				case MENU_WIC_SMS:
					svgFontView.setIcon(context, R.font.wic_message);
					svgFontView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (quickActionListener != null)
							{
								quickActionListener.onSmsClicked();
								// The stats event is sent only when a listener exists, right after
								// the listener has been told.
								StatsReceiver.broadCastWicClickEvent(context, "wic_click_sms");
							}
						}
					});
					if (isSpam) {
					        if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
					                svgFontView.setTextColor(Color.parseColor("#44444f"));
					        } else {
					                svgFontView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
					        }
					} else {
					        svgFontView.setTextColor(Color.parseColor("#44444f"));
					}
					break;
				case MENU_WIC_MUTE:
					svgFontView.setIcon(context, R.font.wic_mute);
					svgFontView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (quickActionListener != null)
							{
								quickActionListener.onMuteClicked();
								StatsReceiver.broadCastWicClickEvent(context, "wic_click_silent");
							}
						}
					});

					if (isSpam) {
					        if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
					                svgFontView.setTextColor(Color.parseColor("#44444f"));
					        } else {
					                svgFontView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
					        }
					} else {
					        svgFontView.setTextColor(Color.parseColor("#44444f"));
					}
					break;
				case MENU_WIC_REMINDER:
					svgFontView.setIcon(context, R.font.wic_reminder);
					svgFontView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (quickActionListener != null)
							{
								quickActionListener.onReminderClicked();
							}
						}
					});

					if (isSpam) {
					        if (PackageFilter.isCallerIdPackage(context.getPackageName())) {
					                svgFontView.setTextColor(Color.parseColor("#44444f"));
					        } else {
					                svgFontView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
					        }
					} else {
					        svgFontView.setTextColor(Color.parseColor("#44444f"));
					}
					break;
				case MENU_WIC_HANGUP:
					svgFontView.setIcon(context, R.font.wic_end_call);
					svgFontView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (quickActionListener != null)
							{
								quickActionListener.onHangupClicked();
							}
						}
					});
					// The hangup icon is always red, whatever the spam state, and it skips the
					// shared colour rule.
					svgFontView.setTextColor(Color.RED);

					break;
				case MENU_WIC_RECORD:

					// The alias is set even when recording is hidden. In that case the view is
					// still added further down, taking an equal slot with no icon and no handler.
					recordingFontView = svgFontView;

					if(shouldShowRecordIcon) {

						AppLog.logDebug(TAG, "Clicked record icon");
						svgFontView.setIcon(context, R.font.native_recorder);
						svgFontView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The first click turns the icon green and makes it unclickable,
								// so onRecordClicked is reached once per build of the strip.
								recordingFontView.setTextColor(Color.parseColor("#6CF70E"));
								recordingFontView.setClickable(false);
								if (quickActionListener != null) {
									quickActionListener.onRecordClicked();
								}
							}
						});
					}
					break;



				case MENU_WIC_CUSTOM:

					if(customViewLayout == null) {

						int padding = CustomizationUtil.convertDpToPixel(5, context);

						customViewLayout = new LinearLayout(context);
						customViewLayout.setGravity(Gravity.CENTER);
						customViewLayout.setPadding(padding, padding, padding, padding);
						// Reuses the weight-1 params made on this pass, so the custom wrapper
						// takes an equal share like the icons do.
						customViewLayout.setLayoutParams(params);
						customViewLayout.addView(menuItem.getView());
					}
					break;

			}


			// Custom items add only their wrapper and skip applyStyle and the ripple. Every other
			// item gets applyStyle after the switch, on top of the icon and colour chosen there.
			if(menuItem.getId() == MENU_WIC_CUSTOM){
				addView(customViewLayout);
			} else {
				menuItem.applyStyle(svgFontView);
				ViewUtil.setSelectorOrRipple(context, svgFontView, true);
				addView(svgFontView);
			}
		}

	}
	/**
	 * removeAllViews must come before setView; without it, a second full set of icons would be
	 * appended after the old ones. New click listeners are created in the process.
	 */
	public void setSpamIcons(){
		isSpam = true;
		setBackgroundColor(Color.parseColor("#AA000000"));
		removeAllViews();
		setView();
	}

	/**
	 * Returns the view created for the last menu item in the most recent setView pass, or null if
	 * the list was empty.
	 */
	public SvgFontView getSvgFontView()
	{
		return svgFontView;
	}

	/**
	 * Callbacks run from the icon click handlers. onSaveClicked and onBlockClicked get the clicked
	 * view, and the others take no arguments.
	 */
	public interface QuickActionListener
	{
		void onCallClicked();

		void onSmsClicked();

		void onSaveClicked(View v);

		void onEditClicked();

		void onBlockClicked(View v);

		void onMuteClicked();

		void onReminderClicked();

		void onHangupClicked();

		void onRecordClicked();
	}



}
