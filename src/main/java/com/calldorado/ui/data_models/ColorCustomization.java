/*
 * Holds per-element UI colours as four-slot int arrays and works out which slot a caller gets. The
 * constructor fills the custom slot from a JSON string in the host app config. Setters overwrite
 * that slot, and toJson writes the custom slots back out under the same keys. Most getters check
 * their branches in a fixed order: a light argument first where the getter takes one, then the
 * server force-default flag, then, in most getters, the dark-mode flag, then a non-zero custom
 * value, then a fallback. Several fallbacks call other getters, so an unset colour can take
 * another element's resolved value.
 */
package com.calldorado.ui.data_models;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import core.AppLog;

import com.calldorado.android.R;
import com.calldorado.configs.Configs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Throughout, 0 in slot [1] means no custom value. A custom colour of exactly 0 therefore behaves
 * like an unset one: getters fall back past it, and toJson writes 0 for every unset key.
 */
public class ColorCustomization
{

	// Each array holds: [0] default theme, [1] custom value (0 = unset), [2] light variant, [3] night theme
	private int[] acBgColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#121212")};
	/**
	 * Slot [3] stays 0 here, and getStatusBar never reads it, so dark mode does not change the
	 * status bar colour.
	 */
	private int[] statusBarColors = {
			Color.parseColor("#424242"), 0, Color.parseColor("#000000"), 0};

	private int[] cardBgColors = {
			Color.parseColor("#fafafa"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#121212")};
	private int[] cardHeaderTextColors = {
			Color.parseColor("#212121"), 0, Color.parseColor("#000000"), Color.parseColor("#e0e0e0")};
	private int[] cardSecondaryColors = {
			Color.parseColor("#CCCCCC"), 0, Color.parseColor("#000000"), Color.parseColor("#6C6C6C")};

	/**
	 * The three dialog arrays leave slot [3] at 0. Their getters have no dark-mode branch, so
	 * these colours follow only the force-default flag and custom values.
	 */
	private int[] dialogBgColors = {
			Color.parseColor("#FFFCF5"), 0, Color.parseColor("#FFFCF5"), 0};
	private int[] dialogHeaderTextColors = {
			Color.parseColor("#000000"), 0, Color.parseColor("#000000"), 0};
	private int[] dialogSummaryTextColors = {
			Color.parseColor("#000000"), 0, Color.parseColor("#000000"), 0};

	/**
	 * getAdSeparatorColor has no dark-mode or light branch, so slots [2] and [3] here are never
	 * returned.
	 */
	private int[] adSeparatorColors = {
			Color.parseColor("#40000000"), 0, Color.parseColor("#A0000000"), 0};
	private int[] infoTopTextIconColors = {
			Color.parseColor("#000000"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#e0e0e0")};
	private int[] infoTopBgColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#484848")};
	private int[] infoBottomTextIconColors = {
			Color.parseColor("#000000"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#e0e0e0")};
	private int[] infoBottomRightBgColors = {
			Color.parseColor("#E5E5E5"), 0, Color.parseColor("#E42D29"), Color.parseColor("#121212")};
	private int[] infoBottomLeftBgColors = {
			Color.parseColor("#E5E5E5"), 0, Color.parseColor("#B61318"), Color.parseColor("#121212")};
	private int[] infoCircleBorderColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#121212")};
	private int[] infoCircleBgColors = {
			Color.parseColor("#424242"), 0, Color.parseColor("#E42D29"), Color.parseColor("#484848")};
	/**
	 * getInfoCircleImage checks light and force-default but not dark mode, so slot [3] stays 0 and
	 * is never read.
	 */
	private int[] infoCircleImageColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), 0};
	/**
	 * Only slots [0], [2] and [3] are read, all by getSecondaryColor. That method takes its custom
	 * value from wicTextAndIconColors rather than from slot [1] here.
	 */
	private int[] secondaryColors = {
			Color.parseColor("#59595a"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#e0e0e0")};

	/**
	 * Only slot [1] is read in this class, as the custom value inside getSecondaryColor. No getter
	 * returns slots [0], [2] or [3] of this array.
	 */
	private int[] wicTextAndIconColors = {
			Color.parseColor("#979797"), 0, Color.parseColor("#FFFFFF"), 0};
	/**
	 * Feeds the fallback of getMainColor, getToolbarColor, getBackgroundColor and
	 * getTabIconButtonTextColor. A custom value here therefore also recolours those elements while
	 * their own custom slots stay 0.
	 */
	private int[] wicBgColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#e42d29"),
			Color.parseColor("#121212")};

	private int[] dialogButtonTextColors = {
			Color.parseColor("#039BE5"), 0, Color.parseColor("#039BE5"), 0};
	/**
	 * Slot [0] is also the fallback of getFeatureButtonsColor, read directly rather than through
	 * getMainAccentColor.
	 */
	private int[] mainAccentColors = {
			Color.parseColor("#4585DF"), 0, Color.parseColor("#4585DF"), Color.parseColor("#d66386")};
	private int[] tabIconColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#d66386")};
	private int[] defaultColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#d66386")};

	private int[] mainColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#484848")};
	private int[] toolbarColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#121212")};
	private int[] backgroundColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#121212")};
	private int[] textColors = {
			Color.parseColor("#212121"), 0, Color.parseColor("#000000"), Color.parseColor("#e0e0e0")};
	private int[] navigationColors = {
			Color.parseColor("#212121"), 0, Color.parseColor("#4d9b2c"), Color.parseColor("#121212")};
	/**
	 * setAccentDarkColor overwrites slot [3]. That slot is returned in dark mode both by
	 * getAccentColor and by getSelectedTabIconColor.
	 */
	private int[] accentColors = {
			Color.parseColor("#212121"), 0, Color.parseColor("#dd7a08"), Color.parseColor("#4585DF")};

	private int[] tabIconButtonTextColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#e0e0e0")};
	private int[] selectedTabIconColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#badb84"), Color.parseColor("#e0e0e0")};
	private int[] featureViewCloseColors = {
			Color.parseColor("#212121"), 0, Color.parseColor("#ab975d"), Color.parseColor("#e0e0e0")};
	private int[] nativeFieldToolbarColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#badb84"), Color.parseColor("#121212")};
	private int[] nativeFieldCloseColors = {
			Color.parseColor("#212121"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#e0e0e0")};

	private int[] featureButtonsColors = {
			Color.parseColor("#FFFFFF"), 0, Color.parseColor("#FFFFFF"), Color.parseColor("#e0e0e0")};

	/**
	 * Queried on every getter call, so the force-default and dark-mode flags are read at the time
	 * of each call and not cached in this object.
	 */
	private Configs configs;

	/**
	 * The colour JSON is read only once, here. An empty or null string leaves every custom slot at
	 * 0. A string that JSONObject cannot parse throws before loadFromJson runs; the exception is
	 * caught and printed, with the same result.
	 */
	public ColorCustomization(Configs configs)
	{
		// A null configs throws NullPointerException here, before this object is usable.
		String json = configs.getHostAppConfig().getCustomColorJson();
		if (!TextUtils.isEmpty(json))
		{
			try
			{
				loadFromJson(new JSONObject(json));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// Assigned after loading. loadFromJson never reads configs, but any getter called from it
		// before this line would dereference a null field.
		this.configs = configs;
	}

	/**
	 * Each key has its own try block, so a value that getInt cannot convert skips only that key.
	 * For example, {"CardBg": "x", "DialogBg": -1} leaves cardBgColors[1] at 0 and sets
	 * dialogBgColors[1] to -1. Absent keys leave their slot unchanged. A numeric string such as
	 * "-1" is accepted, since JSONObject.getInt converts strings that parse as numbers.
	 */
	private void loadFromJson(JSONObject json)
	{
		try
		{
			if (json.has("AcBg"))
			{
				// The value is read twice, once for the log and once for the slot. If it is not an
				// integer, the log call throws first, so nothing is stored.
				AppLog.logError("ColorCustomization", "" + "AcBG = " + json.getInt("AcBg"));
				acBgColors[1] = json.getInt("AcBg");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			// Key names are matched exactly and case-sensitively, and their styles vary
			// ("TabIconColor", "mainAccentColor", "main"). A host JSON must use each spelling as
			// written here.
			if (json.has("TabIconColor"))
			{
				tabIconColors[1] = json.getInt("TabIconColor");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("CardBg"))
			{
				cardBgColors[1] = json.getInt("CardBg");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("CardHeaderText"))
			{
				cardHeaderTextColors[1] = json.getInt("CardHeaderText");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("CardSecondaryColor"))
			{
				cardSecondaryColors[1] = json.getInt("CardSecondaryColor");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("DialogBg"))
			{
				dialogBgColors[1] = json.getInt("DialogBg");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("DialogHeaderText"))
			{
				dialogHeaderTextColors[1] = json.getInt("DialogHeaderText");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("DialogSummaryText"))
			{
				dialogSummaryTextColors[1] = json.getInt("DialogSummaryText");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("AcAdSeparatorColor"))
			{
				adSeparatorColors[1] = json.getInt("AcAdSeparatorColor");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("InfoTopTextIcon"))
			{
				infoTopTextIconColors[1] = json.getInt("InfoTopTextIcon");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("InfoTopBg"))
			{
				infoTopBgColors[1] = json.getInt("InfoTopBg");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("InfoBottomTextIcon"))
			{
				infoBottomTextIconColors[1] = json.getInt("InfoBottomTextIcon");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("InfoBottomRightBg"))
			{
				infoBottomRightBgColors[1] = json.getInt("InfoBottomRightBg");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("InfoBottomLeftBg"))
			{
				infoBottomLeftBgColors[1] = json.getInt("InfoBottomLeftBg");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("InfoCircleBorder"))
			{
				infoCircleBorderColors[1] = json.getInt("InfoCircleBorder");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("InfoCircleBg"))
			{
				infoCircleBgColors[1] = json.getInt("InfoCircleBg");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("InfoCircleImage"))
			{
				infoCircleImageColors[1] = json.getInt("InfoCircleImage");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("AcStatusBar"))
			{
				statusBarColors[1] = json.getInt("AcStatusBar");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("WICTextAndIconColor"))
			{
				wicTextAndIconColors[1] = json.getInt("WICTextAndIconColor");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("WICBgColor"))
			{
				wicBgColors[1] = json.getInt("WICBgColor");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("DialogButtonTextColor"))
			{
				dialogButtonTextColors[1] = json.getInt("DialogButtonTextColor");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			// From this key on, names start with a lower-case letter, unlike the keys above. A
			// capitalised "MainAccentColor" would be ignored.
			if (json.has("mainAccentColor"))
			{
				mainAccentColors[1] = json.getInt("mainAccentColor");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("main"))
			{
				mainColors[1] = json.getInt("main");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("toolbar"))
			{
				toolbarColors[1] = json.getInt("toolbar");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("background"))
			{
				backgroundColors[1] = json.getInt("background");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("textColor"))
			{
				textColors[1] = json.getInt("textColor");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("navigation"))
			{
				navigationColors[1] = json.getInt("navigation");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("accent"))
			{
				accentColors[1] = json.getInt("accent");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("tabIconButtonText"))
			{
				tabIconButtonTextColors[1] = json.getInt("tabIconButtonText");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("selectedTabIcon"))
			{
				selectedTabIconColors[1] = json.getInt("selectedTabIcon");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("featureViewClose"))
			{
				featureViewCloseColors[1] = json.getInt("featureViewClose");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("nativeFieldToolbar"))
			{
				nativeFieldToolbarColors[1] = json.getInt("nativeFieldToolbar");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("nativeFieldClose"))
			{
				nativeFieldCloseColors[1] = json.getInt("nativeFieldClose");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (json.has("featureButtonsColor"))
			{
				featureButtonsColors[1] = json.getInt("featureButtonsColor");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes slot [1] of each listed array, so unset colours appear as 0 and forced or dark-mode
	 * values are never written. The key names match those loadFromJson reads, so loading the
	 * output restores each written slot.
	 */
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("AcBg", acBgColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("CardBg", cardBgColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("CardHeaderText", cardHeaderTextColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("CardSecondaryColor", cardSecondaryColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("DialogBg", dialogBgColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("DialogHeaderText", dialogHeaderTextColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("DialogSummaryText", dialogSummaryTextColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("AcAdSeparatorColor", adSeparatorColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("InfoTopTextIcon", infoTopTextIconColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("InfoTopBg", infoTopBgColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("InfoBottomTextIcon", infoBottomTextIconColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("InfoBottomRightBg", infoBottomRightBgColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("InfoBottomLeftBg", infoBottomLeftBgColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("InfoCircleBorder", infoCircleBorderColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("InfoCircleBg", infoCircleBgColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("InfoCircleImage", infoCircleImageColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("AcStatusBar", statusBarColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("WICTextAndIconColor", wicTextAndIconColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("WICBgColor", wicBgColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("DialogButtonTextColor", dialogButtonTextColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("mainAccentColor", mainAccentColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("main", mainColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("toolbar", toolbarColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("background", backgroundColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("textColor", textColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("navigation", navigationColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("accent", accentColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("tabIconButtonText", tabIconButtonTextColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("selectedTabIcon", selectedTabIconColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("featureViewClose", featureViewCloseColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("nativeFieldToolbar", nativeFieldToolbarColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("nativeFieldClose", nativeFieldCloseColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			json.put("featureButtonsColor", featureButtonsColors[1]);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * The Integer setters unbox their argument, so passing null throws NullPointerException.
	 * Passing 0 clears the custom value, since getters treat 0 as unset.
	 */
	public void setAcBg(Integer color)
	{
		acBgColors[1] = color;
	}

	/**
	 * Example: with force-default off and dark mode on, this returns slot [3] (#121212) even if
	 * setCardBg stored a custom colour. With both flags off and no custom value, it returns slot
	 * [0] (#fafafa).
	 */
	public int getCardBg()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return cardBgColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return cardBgColors[3];
		}
		else if (cardBgColors[1] != 0)
		{
			return cardBgColors[1];
		}
		else
		{
			return cardBgColors[0];
		}
	}

	public void setCardBg(Integer color)
	{
		cardBgColors[1] = color;
	}

	/**
	 * Same order as getCardBg: force-default, then dark mode, then the custom value, then slot
	 * [0].
	 */
	public int getCardHeaderText()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return cardHeaderTextColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return cardHeaderTextColors[3];
		}
		else if (cardHeaderTextColors[1] != 0)
		{
			return cardHeaderTextColors[1];
		}
		else
		{
			return cardHeaderTextColors[0];
		}
	}

	public void setCardHeaderText(Integer color)
	{
		cardHeaderTextColors[1] = color;
	}

	public void setCardSecondaryColor(Integer color)
	{
		cardSecondaryColors[1] = color;
	}

	/**
	 * There is no dark-mode branch. In dark mode this still returns the custom value if one is
	 * set, otherwise slot [0] (#FFFCF5).
	 */
	public int getDialogBg()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return dialogBgColors[0];
		}
		else if (dialogBgColors[1] != 0)
		{
			return dialogBgColors[1];
		}
		else
		{
			return dialogBgColors[0];
		}
	}

	public void setDialogBg(Integer color)
	{
		dialogBgColors[1] = color;
	}

	/**
	 * Follows getDialogBg's order: force-default, then the custom value, then slot [0].
	 */
	public int getDialogHeaderText()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return dialogHeaderTextColors[0];
		}
		else if (dialogHeaderTextColors[1] != 0)
		{
			return dialogHeaderTextColors[1];
		}
		else
		{
			return dialogHeaderTextColors[0];
		}
	}

	public void setDialogHeaderText(Integer color)
	{
		dialogHeaderTextColors[1] = color;
	}

	public int getDialogSummaryText()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return dialogSummaryTextColors[0];
		}
		else if (dialogSummaryTextColors[1] != 0)
		{
			return dialogSummaryTextColors[1];
		}
		else
		{
			return dialogSummaryTextColors[0];
		}
	}

	public void setDialogSummaryText(Integer color)
	{
		dialogSummaryTextColors[1] = color;
	}

	/**
	 * Force-default and the unset case both return slot [0], so only a non-zero custom value
	 * changes the result.
	 */
	public int getAdSeparatorColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return adSeparatorColors[0];
		}
		else if (adSeparatorColors[1] != 0)
		{
			return adSeparatorColors[1];
		}
		else
		{
			return adSeparatorColors[0];
		}
	}

	public void setAdSeparatorColor(Integer color)
	{
		adSeparatorColors[1] = color;
	}

	/**
	 * light=true short-circuits everything and returns slot [2], even when force-default or dark
	 * mode is on. For example, getInfoTopTextIcon(true) gives #FFFFFF, while
	 * getInfoTopTextIcon(false) with both flags off and no custom value gives #000000.
	 */
	public int getInfoTopTextIcon(boolean light)
	{
		if (light)
		{
			return infoTopTextIconColors[2];
		}
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return infoTopTextIconColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return infoTopTextIconColors[3];
		}
		else if (infoTopTextIconColors[1] != 0)
		{
			return infoTopTextIconColors[1];
		}
		else
		{
			return infoTopTextIconColors[0];
		}
	}

	public void setInfoTopTextIcon(Integer color)
	{
		infoTopTextIconColors[1] = color;
	}

	public void setInfoTopBg(Integer color)
	{
		infoTopBgColors[1] = color;
	}

	/**
	 * Same order as getInfoTopTextIcon. Slots [0] and [2] are both #FFFFFF, so with light=false
	 * only dark mode (#484848) or a custom value gives a different colour.
	 */
	public int getInfoTopBg(boolean light)
	{
		if (light)
		{
			return infoTopBgColors[2];
		}
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return infoTopBgColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return infoTopBgColors[3];
		}
		else if (infoTopBgColors[1] != 0)
		{
			return infoTopBgColors[1];
		}
		else
		{
			return infoTopBgColors[0];
		}
	}

	/**
	 * Same order as getInfoTopTextIcon, with the same values in slots [0], [2] and [3].
	 */
	public int getInfoBottomTextIcon(boolean light)
	{
		if (light)
		{
			return infoBottomTextIconColors[2];
		}
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return infoBottomTextIconColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return infoBottomTextIconColors[3];
		}
		else if (infoBottomTextIconColors[1] != 0)
		{
			return infoBottomTextIconColors[1];
		}
		else
		{
			return infoBottomTextIconColors[0];
		}
	}

	public void setInfoBottomTextIcon(Integer color)
	{
		infoBottomTextIconColors[1] = color;
	}

	/**
	 * Example: light=true gives #E42D29; light=false with force-default off and dark mode on gives
	 * #121212, whatever custom value is stored.
	 */
	public int getInfoBottomRightBg(boolean light)
	{
		if (light)
		{
			return infoBottomRightBgColors[2];
		}
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return infoBottomRightBgColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return infoBottomRightBgColors[3];
		}
		else if (infoBottomRightBgColors[1] != 0)
		{
			return infoBottomRightBgColors[1];
		}
		else
		{
			return infoBottomRightBgColors[0];
		}
	}

	public void setInfoBottomRightBg(Integer color)
	{
		infoBottomRightBgColors[1] = color;
	}

	/**
	 * Mirrors getInfoBottomRightBg; only slot [2] differs (#B61318 instead of #E42D29).
	 */
	public int getInfoBottomLeftBg(boolean light)
	{
		if (light)
		{
			return infoBottomLeftBgColors[2];
		}
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return infoBottomLeftBgColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return infoBottomLeftBgColors[3];
		}
		else if (infoBottomLeftBgColors[1] != 0)
		{
			return infoBottomLeftBgColors[1];
		}
		else
		{
			return infoBottomLeftBgColors[0];
		}
	}

	public void setInfoBottomLeftBg(Integer color)
	{
		infoBottomLeftBgColors[1] = color;
	}

	public void setInfoCircleBorder(Integer color)
	{
		infoCircleBorderColors[1] = color;
	}

	/**
	 * Takes no light argument, so unlike most of the info getters it never returns slot [2].
	 */
	public int getInfoCircleBorder()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return infoCircleBorderColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return infoCircleBorderColors[3];
		}
		else if (infoCircleBorderColors[1] != 0)
		{
			return infoCircleBorderColors[1];
		}
		else
		{
			return infoCircleBorderColors[0];
		}
	}

	/**
	 * light=true returns slot [2] (#E42D29). Otherwise it follows force-default, then dark mode
	 * (#484848), then the custom value, then slot [0].
	 */
	public int getInfoCircleBg(boolean light)
	{
		if (light)
		{
			return infoCircleBgColors[2];
		}
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return infoCircleBgColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return infoCircleBgColors[3];
		}
		else if (infoCircleBgColors[1] != 0)
		{
			return infoCircleBgColors[1];
		}
		else
		{
			return infoCircleBgColors[0];
		}
	}

	public void setInfoCircleBg(Integer color)
	{
		infoCircleBgColors[1] = color;
	}

	/**
	 * Dark mode is not checked; slot [3] is 0 and is never read.
	 */
	public int getInfoCircleImage(boolean light)
	{
		if (light)
		{
			return infoCircleImageColors[2];
		}
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return infoCircleImageColors[0];
		}
		else if (infoCircleImageColors[1] != 0)
		{
			return infoCircleImageColors[1];
		}
		else
		{
			return infoCircleImageColors[0];
		}
	}

	public void setInfoCircleImage(Integer color)
	{
		infoCircleImageColors[1] = color;
	}

	/**
	 * With light=false, force-default and the unset case both give slot [0]. The only other
	 * outcomes are the light value or a non-zero custom value.
	 */
	public int getStatusBar(boolean light)
	{
		if (light)
		{
			return statusBarColors[2];
		}
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return statusBarColors[0];
		}
		else if (statusBarColors[1] != 0)
		{
			return statusBarColors[1];
		}
		else
		{
			return statusBarColors[0];
		}
	}

	public void setStatusBar(Integer color)
	{
		statusBarColors[1] = color;
	}

	/**
	 * The WIC's text colour: its custom value is the one setWicTextAndIconColor sets. With neither
	 * theme flag set and no custom value, this returns textColors[0] (#212121), not
	 * secondaryColors[0].
	 */
	public int getSecondaryColor(boolean light)
	{
		if (light)
		{
			return secondaryColors[2];
		}

		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return secondaryColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			// Dark mode uses secondaryColors[3] and ignores any custom WIC text colour.
			return secondaryColors[3];
		}
		else if (wicTextAndIconColors[1] != 0)
		{
			return wicTextAndIconColors[1];
		}
		else
		{
			return textColors[0];
		}
	}

	/**
	 * Returns whatever getAccentColor returns. It therefore needs a non-null context only when
	 * getAccentColor reaches its resource fallback.
	 */
	public int getThemeAccentColor(Context context)
	{
		return getAccentColor(context);
	}

	/**
	 * Takes a primitive int, so unlike the Integer setters it cannot receive null.
	 */
	public void setMainAccentColor(int color)
	{
		mainAccentColors[1] = color;
	}

	/**
	 * The same value is not used by getFeatureButtonsColor, which reads mainAccentColors[0]
	 * itself.
	 */
	public int getMainAccentColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return mainAccentColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return mainAccentColors[3];
		}
		else if (mainAccentColors[1] != 0)
		{
			return mainAccentColors[1];
		}
		else
		{
			return mainAccentColors[0];
		}
	}

	/**
	 * The value set here is returned by getSecondaryColor. When textColors and
	 * featureViewCloseColors have no custom value, it also reaches getTextColor,
	 * getFeatureViewCloseColor and getNativeFieldCloseColor.
	 */
	public void setWicTextAndIconColor(Integer color)
	{
		wicTextAndIconColors[1] = color;
	}

	/**
	 * Shared fallback for four other getters. When they call it with light=false after their own
	 * flag checks have failed, it checks the flags again and ends at the custom value or slot [0]
	 * (#FFFFFF).
	 */
	public int getWicBgColor(boolean light)
	{
		if (light)
		{
			return wicBgColors[2];
		}
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return wicBgColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return wicBgColors[3];
		}
		else if (wicBgColors[1] != 0)
		{
			return wicBgColors[1];
		}
		else
		{
			return wicBgColors[0];
		}
	}

	public void setWicBgColor(Integer color)
	{
		// Logs on every call, including calls from the host that set the same colour again.
		AppLog.logDebug("ColorCustomization", "setting wic bg color");
		wicBgColors[1] = color;
	}

	public void setDialogButtonTextColor(Integer color)
	{
		dialogButtonTextColors[1] = color;
	}

	/**
	 * No dark-mode branch, so the custom value, or slot [0] (#039BE5), is also used in dark mode.
	 */
	public int getDialogButtonTextColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return dialogButtonTextColors[0];
		}
		else if (dialogButtonTextColors[1] != 0)
		{
			return dialogButtonTextColors[1];
		}
		else
		{
			return dialogButtonTextColors[0];
		}
	}

	public void setTabIconColor(Integer color)
	{
		tabIconColors[1] = color;
	}

	/**
	 * Standard order: force-default, then dark mode (#d66386), then the custom value, then slot
	 * [0].
	 */
	public int getTabIconColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return tabIconColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return tabIconColors[3];
		}
		else if (tabIconColors[1] != 0)
		{
			return tabIconColors[1];
		}
		else
		{
			return tabIconColors[0];
		}
	}

	public void setDefaultColor(Integer color)
	{
		defaultColors[1] = color;
	}

	public void setMainColor(Integer color)
	{
		mainColors[1] = color;
	}

	/**
	 * Example: with both flags off and mainColors[1] at 0, a custom WIC background set by
	 * setWicBgColor is returned. With neither set, the result is wicBgColors[0] (#FFFFFF), which
	 * equals mainColors[0].
	 */
	public int getMainColor(boolean light)
	{
		if (light)
		{
			return mainColors[2];
		}
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return mainColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return mainColors[3];
		}
		else if (mainColors[1] != 0)
		{
			return mainColors[1];
		}
		else
		{
			return getWicBgColor(false); // no custom color set -> fall back to the WIC background
		}
	}

	public void setToolbarColor(Integer color)
	{
		toolbarColors[1] = color;
	}

	/**
	 * Its fallback is also reached through getNativeFieldToolbarColor, so a custom WIC background
	 * can colour both toolbars when neither has its own custom value.
	 */
	public int getToolbarColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return toolbarColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return toolbarColors[3];
		}
		else if (toolbarColors[1] != 0)
		{
			return toolbarColors[1];
		}
		else
		{
			return getWicBgColor(false); // no custom color set -> fall back to the WIC background
		}
	}

	public void setBackgroundColor(Integer color)
	{
		backgroundColors[1] = color;
	}

	/**
	 * With both flags off, the priority is the custom background, then a custom WIC background,
	 * then wicBgColors[0].
	 */
	public int getBackgroundColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return backgroundColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return backgroundColors[3];
		}
		else if (backgroundColors[1] != 0)
		{
			return backgroundColors[1];
		}
		else
		{
			return getWicBgColor(false); // no custom color set -> fall back to the WIC background
		}
	}

	public void setTextColor(Integer color)
	{
		textColors[1] = color;
	}

	/**
	 * With both flags off and no custom text colour, getSecondaryColor(false) returns a custom WIC
	 * text colour if one is set. Otherwise it returns textColors[0] (#212121), the same as this
	 * array's slot [0].
	 */
	public int getTextColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return textColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return textColors[3];
		}
		else if (textColors[1] != 0)
		{
			return textColors[1];
		}
		else
		{
			return getSecondaryColor(false); // no custom color set -> fall back to the secondary color
		}
	}

	public void setNavigationColor(Integer color)
	{
		navigationColors[1] = color;
	}

	/**
	 * context is dereferenced only in the final branch, so a null context works while
	 * force-default, dark mode or a custom value applies.
	 */
	public int getNavigationColor(Context context)
	{

		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return navigationColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return navigationColors[3];
		}
		else if (navigationColors[1] != 0)
		{
			return navigationColors[1];
		}
		else
		{
			// no custom color set -> fall back to the primary color resource
			return context.getResources().getColor(R.color.colorPrimary);
		}
	}

	public void setAccentColor(Integer color)
	{
		accentColors[1] = color;
	}

	/**
	 * Replaces the built-in dark slot, not the custom one. The value applies only while dark mode
	 * is on and force-default is off, and toJson does not write it.
	 */
	public void setAccentDarkColor(Integer color)
	{
		accentColors[3] = color;
	}

	/**
	 * Slot [2] is not consulted here. The colour resource is used only when both flags are off and
	 * no custom accent is stored.
	 */
	public int getAccentColor(Context context)
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return accentColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return accentColors[3];
		}
		else if (accentColors[1] != 0)
		{
			return accentColors[1];
		}
		else
		{
			// no custom color set -> fall back to the accent color resource
			return context.getResources().getColor(R.color.colorAccent);
		}
	}

	public void setTabIconButtonTextColor(Integer color)
	{
		tabIconButtonTextColors[1] = color;
	}

	public void setFeatureButtonsColor(Integer color)
	{
		featureButtonsColors[1] = color;
	}

	/**
	 * The fallback reads mainAccentColors[0] directly, so a custom main accent colour does not
	 * reach feature buttons. With nothing custom and both flags off, this gives #4585DF.
	 */
	public int getFeatureButtonsColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return featureButtonsColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return featureButtonsColors[3];
		}
		else if (featureButtonsColors[1] != 0)
		{
			return featureButtonsColors[1];
		}
		else
		{
			return mainAccentColors[0];
		}
	}

	/**
	 * Example: with both flags off, no custom value here and a custom WIC background set, this
	 * returns that background colour. getSelectedTabIconColor also returns it when its own slot is
	 * 0.
	 */
	public int getTabIconButtonTextColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return tabIconButtonTextColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return tabIconButtonTextColors[3];
		}
		else if (tabIconButtonTextColors[1] != 0)
		{
			return tabIconButtonTextColors[1];
		}
		else
		{
			return getWicBgColor(false); // no custom color set -> fall back to the WIC background
		}
	}

	public void setInfoTopTextIconTint(Integer color)
	{
		tabIconColors[1] = color;
	}

	public void setSelectedTabIconColor(Integer color)
	{
		selectedTabIconColors[1] = color;
	}

	/**
	 * In dark mode this returns accentColors[3], not selectedTabIconColors[3], so
	 * setAccentDarkColor also changes the selected tab icon.
	 */
	public int getSelectedTabIconColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return selectedTabIconColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return accentColors[3];
		}
		else if (selectedTabIconColors[1] != 0)
		{
			return selectedTabIconColors[1];
		}
		else
		{
			return getTabIconButtonTextColor(); // no custom color set -> fall back to the tab icon button text color
		}
	}

	public void setFeatureViewCloseColor(Integer color)
	{
		featureViewCloseColors[1] = color;
	}

	/**
	 * Falls back through getSecondaryColor(false) to a custom WIC text colour or textColors[0]
	 * (#212121), not to this array's slot [0].
	 */
	public int getFeatureViewCloseColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return featureViewCloseColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return featureViewCloseColors[3];
		}
		else if (featureViewCloseColors[1] != 0)
		{
			return featureViewCloseColors[1];
		}
		else
		{
			return getSecondaryColor(false); // no custom color set -> fall back to the secondary color
		}
	}

	public void setNativeFieldToolbarColor(Integer color)
	{
		nativeFieldToolbarColors[1] = color;
	}

	/**
	 * Falls back to getToolbarColor, which may itself fall back to getWicBgColor. With nothing
	 * custom and both flags off, that ends at wicBgColors[0].
	 */
	public int getNativeFieldToolbarColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return nativeFieldToolbarColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return nativeFieldToolbarColors[3];
		}
		else if (nativeFieldToolbarColors[1] != 0)
		{
			return nativeFieldToolbarColors[1];
		}
		else
		{
			return getToolbarColor(); // no custom color set -> fall back to the toolbar color
		}
	}

	public void setNativeFieldCloseColor(Integer color)
	{
		nativeFieldCloseColors[1] = color;
	}

	/**
	 * Fallback order when both flags are off: its own custom slot, then a custom feature-view
	 * close colour, then a custom WIC text colour, then textColors[0] (#212121).
	 */
	public int getNativeFieldCloseColor()
	{
		if (configs.getCommunicationConfig().isServerForceDefaultUI())
		{
			return nativeFieldCloseColors[0];
		}
		else if (configs.getCommunicationConfig().isDarkModeUI())
		{
			return nativeFieldCloseColors[3];
		}
		else if (nativeFieldCloseColors[1] != 0)
		{
			return nativeFieldCloseColors[1];
		}
		else
		{
			return getFeatureViewCloseColor(); // no custom color set -> fall back to the feature view close color
		}
	}

}
