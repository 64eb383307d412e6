/*
 * Builds the ordered list of pages for the WIC pager or the aftercall pager from comma-separated
 * tags in the features config. Both addWicPages and addAftercallPages clear the featureViews list
 * and map each tag through PageType.fromTag. They create and configure the matching page and keep
 * it only if its shouldShow returns true. resumeViews, updateViews and updateMorePage then run
 * over whatever that list holds, so before a build call they do nothing. Setting reads and writes
 * go straight to the features config.
 */
package com.calldorado.ui.shared_wic_aftercall;

import android.content.Context;

import core.AppLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.search.Search;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalendarLauncherViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.BrowserLauncherViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.ContactLauncherViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.EmailLauncherViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MuteMicViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MuteRingtoneViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.SmsMessageViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderViewPage;
import com.calldorado.ui.wic.WicLayoutBase;

import java.util.ArrayList;
import java.util.Arrays;

public class FeatureViews
{
	private Context context;
	private Search search;
	/**
	 * Holds the pages from the latest add call in tag order; it is cleared and refilled rather
	 * than reassigned, so the reference from getPageViews always shows the latest build.
	 */
	private ArrayList<CalldoradoFeatureView> featureViews;
	private WicLayoutBase.FocusListener focusListener;

	/**
	 * Maps the lower-case tags in the pager config strings to page kinds. SMS_LAUNCHER has no case
	 * in either builder. CARDS_PAGE and the email, browser and contact launchers are built only
	 * for aftercall, and the two mute pages only for WIC.
	 */
	public enum PageType
	{
		MORE_PAGE("more"),
		REMINDER_PAGE("reminder"),
		SMS_PAGE("sms"),
		CARDS_PAGE("cards"),
		NATIVE_PAGE("native"),
		RINGTONE_MUTE_PAGE("muteringtone"),
		MIC_MUTE_PAGE("mutemic"),
		CALENDAR_PAGE("calendarlauncher"),
		EMAIL_LAUNCHER("emaillauncher"),
		SMS_LAUNCHER("smslauncher"),
		BROWSER_LAUNCHER("browserlauncher"),
		CONTACT_LAUNCHER("contactlauncher");

		final String tag;

		PageType(String tag)
		{
			this.tag = tag;
		}

		/**
		 * Matching ignores case, so "Cards" and "cards" both give CARDS_PAGE; an unknown, blank or
		 * null tag returns null, since equalsIgnoreCase(null) is false, and both builders skip
		 * null.
		 */
		public static PageType fromTag(String tag)
		{
			for (PageType pageType : values())
			{
				if (pageType.tag.equalsIgnoreCase(tag))
				{
					return pageType;
				}
			}
			return null;
		}

		public String getTag()
		{
			return tag;
		}
	}

	public FeatureViews(Context context, Search search, WicLayoutBase.FocusListener focusListener)
	{
		this.featureViews = new ArrayList<>();
		this.context = context;
		this.search = search;
		this.focusListener = focusListener;
	}

	/**
	 * Delegates to the features config through the application singleton; no copy of the value is
	 * kept here.
	 */
	public void setSetting(String value)
	{
		CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().setSetting(value);
	}

	public String getSetting()
	{
		return CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getSetting();
	}

	/**
	 * Only MoreViewPage entries react; every other page kind in the list is passed over.
	 */
	public void updateMorePage()
	{
		for (CalldoradoFeatureView page : featureViews)
		{
			if (page instanceof MoreViewPage)
			{
				((MoreViewPage) page).changeViewIfNumberAdded();
			}
		}
	}

	public void resumeViews()
	{
		for (CalldoradoFeatureView page : featureViews)
		{
			page.onResume();
		}
	}

	/**
	 * Passes the same Search to every page; the base update does nothing, so only subclasses that
	 * override it react.
	 */
	public void updateViews(Search search)
	{
		for (CalldoradoFeatureView page : featureViews)
		{
			page.update(search);
		}
	}

	public void addWicPages()
	{
		// Clearing first means a second call replaces the pages of an earlier build instead of
		// appending to them.
		featureViews.clear();
		String[] wicPagerList;
		wicPagerList = CalldoradoApplication.getInstance(context)
			.getConfigs()
			.getFeaturesConfig()
			.getWicPagerItems()
			.split(",");
		// split drops trailing empty strings, so a value made only of commas gives zero entries
		// and returns here with an empty list; "more,,sms" keeps an empty middle entry, which
		// fromTag rejects.
		if (wicPagerList.length < 1)
		{
			return;
		}
		AppLog.logDebug("FeatureViews", "wicPagerList = " + Arrays.toString(wicPagerList));


		// Pages are added in the order their tags appear; each non-native tag builds a fresh
		// instance, so a repeated tag yields two pages of that kind.
		for (String tab : Arrays.asList(wicPagerList))
		{
			PageType type = PageType.fromTag(tab);
			if (type == null)
			{
				continue;
			}
			AppLog.logDebug("FeatureViews", "addPagesForWic: " + type.getTag());
			switch (type)
			{
				case MORE_PAGE:
					MoreViewPage moreViewPage = new MoreViewPage(context);
					// WIC pages get the focus listener so getKeyboard can call onFocusGained, and
					// the raw tag, so getTabTag returns it exactly as written in the config.
					moreViewPage.setFocusListener(focusListener);
					moreViewPage.setAftercall(false);
					moreViewPage.setTabTag(tab);
					if (moreViewPage.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForWic: adding page " + type);
						featureViews.add(moreViewPage);
					}
					break;
				case REMINDER_PAGE:

					ReminderViewPage reminderDialog = new ReminderViewPage(context);
					reminderDialog.setFocusListener(focusListener);
					reminderDialog.setAftercall(false);
					reminderDialog.setTabTag(tab);
					if (reminderDialog.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForWic: adding page " + type);
						featureViews.add(reminderDialog);
					}
					break;
				case SMS_PAGE:
					SmsMessageViewPage smsMessageViewPage = new SmsMessageViewPage(context);
					AppLog.logDebug("FeatureViews", smsMessageViewPage.toString());
					smsMessageViewPage.setFocusListener(focusListener);
					smsMessageViewPage.setAftercall(false);
					smsMessageViewPage.setTabTag(tab);
					if (smsMessageViewPage.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForWic: adding page " + type);
						featureViews.add(smsMessageViewPage);
					}
					break;
					case CALENDAR_PAGE:
						CalendarLauncherViewPage calendarLauncherViewPage = new CalendarLauncherViewPage(context);
						calendarLauncherViewPage.setFocusListener(focusListener);
						calendarLauncherViewPage.setAftercall(false);
						calendarLauncherViewPage.setTabTag(tab);
						if (calendarLauncherViewPage.shouldShow())
						{
							AppLog.logDebug("FeatureViews", "addPagesForWic: adding page " + type);
							featureViews.add(calendarLauncherViewPage);
						}
					break;
				// The two mute pages get a tab tag but no focus listener, so getKeyboard does
				// nothing for them.
				case RINGTONE_MUTE_PAGE:
					MuteRingtoneViewPage muteRingtone = new MuteRingtoneViewPage(context);
					muteRingtone.setAftercall(false);
					muteRingtone.setTabTag(tab);
					if (muteRingtone.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForWic: adding page " + type);
						featureViews.add(muteRingtone);
					}
					break;
				case MIC_MUTE_PAGE:
					MuteMicViewPage muteMic = new MuteMicViewPage(context);
					muteMic.setAftercall(false);
					muteMic.setTabTag(tab);
					if (muteMic.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForWic: adding page " + type);
						featureViews.add(muteMic);
					}
					break;
				case NATIVE_PAGE:

					// The native page is the object supplied by the application rather than one
					// built here; it is flagged with isNativeView and set up like the other pages,
					// and a null result skips just this tag.
					CalldoradoFeatureView nativeFeature = CalldoradoApplication.getInstance(context)
						.getFeatureView();
					if (nativeFeature == null)
					{
						nativeFeature = CalldoradoApplication.getInstance(context)
							.getFeatureView();
					}
					if (nativeFeature == null)
					{
						// With nothing after the switch, continue here has the same effect as
						// break.
						continue;
					}
					nativeFeature.setAftercall(false);
					nativeFeature.setTabTag(tab);
					nativeFeature.setFocusListener(focusListener);
					nativeFeature.isNativeView = true;
					if (nativeFeature.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForWic: adding app native feature");
						featureViews.add(nativeFeature);
					}
					else
					{
						// Reached when the page exists but its shouldShow returned false, so it is
						// left out.
						AppLog.logDebug("FeatureViews", "addPagesForWic: Native feature is null");
					}
					break;

			}
		}
	}


	/**
	 * Returns the internal list itself, so a later add call clears and refills what the caller
	 * holds.
	 */
	public ArrayList<CalldoradoFeatureView> getPageViews()
	{
		return featureViews;
	}

	public void addAftercallPages()
	{
		featureViews.clear();
		String[] aftercallPagerList;
		// When the server forces the default UI, the configured list is ignored and a fixed
		// native, cards, more list is used.
		if (CalldoradoApplication.getInstance(context)
			.getConfigs()
			.getCommunicationConfig()
			.isServerForceDefaultUI())
		{
			aftercallPagerList = new String[3];
			aftercallPagerList[0] = "native";
			aftercallPagerList[1] = "cards";
			aftercallPagerList[2] = "more";
		}
		else
		{
			aftercallPagerList = CalldoradoApplication.getInstance(context)
				.getConfigs()
				.getFeaturesConfig()
				.getAftercallPagerItems()
				.split(",");
		}

		// Fewer than two entries leave nothing to build, because the loop starts at the second
		// entry.
		if (aftercallPagerList.length < 2)
		{
			return;
		}
		AppLog.logDebug("FeatureViews", "aftercallPagerList = " + Arrays.toString(aftercallPagerList));


		// The first entry is never built into a page. For the forced default, "native" is passed
		// over and the result is cards then more, each only if its shouldShow allows.
		for (String tab : Arrays.asList(aftercallPagerList).subList(1, aftercallPagerList.length))
		{
			PageType type = PageType.fromTag(tab);
			if (type == null)
			{
				continue;
			}
			// Aftercall pages get no focus listener or tab tag, so getTabTag stays "" and
			// getKeyboard does nothing for them.
			switch (type)
			{
				case MORE_PAGE:
					MoreViewPage moreViewPage = new MoreViewPage(context);
					moreViewPage.setAftercall(true);
					if (moreViewPage.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForAftercall: " + type);
						featureViews.add(moreViewPage);
					}
					break;
				case REMINDER_PAGE:
					ReminderViewPage reminderDialog = new ReminderViewPage(context);
					reminderDialog.setAftercall(true);
					if (reminderDialog.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForAftercall: " + type);
						featureViews.add(reminderDialog);
					}
					break;
				case SMS_PAGE:
						SmsMessageViewPage smsMessageViewPage = new SmsMessageViewPage(context);
					AppLog.logDebug("FeatureViews", smsMessageViewPage.toString());
						smsMessageViewPage.setAftercall(true);
					if (smsMessageViewPage.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForAftercall: " + type);
						featureViews.add(smsMessageViewPage);
					}
					break;

					case CALENDAR_PAGE:
						CalendarLauncherViewPage calendarLauncherViewPage = new CalendarLauncherViewPage(context);
						calendarLauncherViewPage.setAftercall(true);
						if (calendarLauncherViewPage.shouldShow())
						{
							AppLog.logDebug("FeatureViews", "addPagesForAftercall: " + type);
							featureViews.add(calendarLauncherViewPage);
						}
					break;
					case BROWSER_LAUNCHER:
						BrowserLauncherViewPage browserLauncherViewPage = new BrowserLauncherViewPage(context);
						browserLauncherViewPage.setAftercall(true);
						if (browserLauncherViewPage.shouldShow())
						{
							AppLog.logDebug("FeatureViews", "addPagesForAftercall: " + type);
							featureViews.add(browserLauncherViewPage);
						}
					break;
				case NATIVE_PAGE:
					// The host's feature view (Calldorado.setFeatureView, showLastCallScreen).
					CalldoradoFeatureView nativeFeature = CalldoradoApplication.getInstance(context)
						.getFeatureView();
					if (nativeFeature == null)
					{
						continue;
					}
					nativeFeature.setAftercall(true);
					nativeFeature.isNativeView = true;
					if (nativeFeature.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForAftercall: " + type);
						featureViews.add(nativeFeature);
					}
					break;
				case CARDS_PAGE:
					// Only the cards page receives the Search given to the constructor; later
					// changes reach it through updateViews.
					CardsViewPage cardsViewPage = new CardsViewPage(context, search);
					cardsViewPage.setAftercall(true);
					if (cardsViewPage.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForAftercall: " + type);
						featureViews.add(cardsViewPage);
					}
					break;
				case EMAIL_LAUNCHER:
                	EmailLauncherViewPage emailLauncherViewPage = new EmailLauncherViewPage(context);
					emailLauncherViewPage.setAftercall(true);
					if (emailLauncherViewPage.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForAftercall: " + type);
						featureViews.add(emailLauncherViewPage);
					}
					break;
				case CONTACT_LAUNCHER:
					ContactLauncherViewPage contactLauncherViewPage = new ContactLauncherViewPage(context);
					contactLauncherViewPage.setAftercall(true);
					if (contactLauncherViewPage.shouldShow())
					{
						AppLog.logDebug("FeatureViews", "addPagesForAftercall: " + type);
						featureViews.add(contactLauncherViewPage);
					}
					break;
			}
		}
	}
}
