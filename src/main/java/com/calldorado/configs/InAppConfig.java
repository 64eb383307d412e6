/*
 * Keeps the host app's in-app options (caller-ID, badge, delete-my-data visibility, support
 * e-mail, custom colour, icon and top-bar JSON, host-app data, package info and change list) in
 * memory and mirrors each change to the "cdo_config_in_app" preferences. The constructor sets
 * defaults and then calls loadFromPreferences, so every getter returns a stored value or its
 * default. Each setter updates the field first and then writes through saveToPreferences. Host-app
 * data goes to the inherited fallbackPrefs; everything else goes to prefs. Call-screen settings
 * are not kept here but are read from and written to SettingsHandler.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.core.ApiPackage;
import app.core.ClientPackages;
import app.core.Logger;
import app.core.SettingType;
import app.core.SettingsHandler;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.crypt.CalldoradoPreferences;
import com.calldorado.util.crypt.SecurePreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppConfig extends ConfigBase {

	private static final String TAG = "Xjk";

	private boolean showSettingsNoteDialog;
	private boolean backFromAppSettings;
	private String customColorJson = null;
	private String customIconJson = null;
	private String customTopbarAppNameText;
	private boolean isSupportEmailServerEnabled = false;
	private boolean isSupportEmailPublisherEnabled = false;
	private String supportEmailAddress = "support@app.example";
	private boolean badgeEnable;
	private boolean deleteMyDataVisible;

	private boolean callerIdEnabled;

	private HostAppDataConfig hostAppDataConfig;
	private HostAppDataConfig tempHostAppDataConfig;

	/**
	 * Package info and change list each have their own lock, so loading or saving one never waits
	 * on the other.
	 */
	private Object packageInfoLock = new Object();
	private ApiPackage packageInfo = null;
	private Object changeListLock = new Object();
	private ClientPackages changeList = null;

	private Setting setting = null;

	/**
	 * The defaults must be set before loadFromPreferences runs, because the support e-mail flags
	 * and address fall back to the current field values when their keys are absent.
	 */
	public InAppConfig(Context context) {
		super(context);
		showSettingsNoteDialog = true;
		backFromAppSettings = false;
		prefs = context.getSharedPreferences("cdo_config_in_app", Context.MODE_PRIVATE);
		isSupportEmailPublisherEnabled = false;
		isSupportEmailServerEnabled = false;
		supportEmailAddress = "support@app.example";

		badgeEnable = true;
		deleteMyDataVisible = true;
		callerIdEnabled = true;

		loadFromPreferences();
	}

	/**
	 * Builds a Setting from the older CalldoradoPreferences store and is used only by
	 * importSecurePrefs. Every key defaults to true when it is missing. The "wic" flag is read
	 * only to adjust the call flags and is never passed into the Setting.
	 */
	private Setting loadSettings(Context context) {
		CalldoradoPreferences pref = new CalldoradoPreferences(context);
		Logger.logDebug("ServerConfig", "getting Settings from shared preferences.. ");
		boolean wic = pref.getBoolean("wic", true);
		boolean redial = pref.getBoolean("redial", true);
		boolean redialInContacts = pref.getBoolean("redial_in_contacts", true);
		boolean missedCall = pref.getBoolean("missed_call", true);
		boolean missedCallInContacts = pref.getBoolean("missed_call_in_contacts", true);
		boolean completedCall = pref.getBoolean("completed_call", true);
		boolean completedCallInContacts = pref.getBoolean("completed_call_in_contacts", true);
		boolean unknownCaller = pref.getBoolean("unknown_caller", true);
		boolean locationEnabled = pref.getBoolean("location_enabled", true);
		boolean tutorialsEnabled = pref.getBoolean("tutorials_enabled", true);
		boolean notificationsEnabled = pref.getBoolean("notifications_enabled", true);

		int vc = CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().getLastUpgradeVersion();

        // Runs only when the client's last upgrade version is below 6000. Once it has run, "wic"
        // is forced to true, so later calls skip the remapping.
        if (vc < 6000) {

        	// With "wic" off, re-enable the call screens that the old settings left switched off
        	if (!wic) {

				// Example: wic=false, missedCall=true and redial, completedCall, unknownCaller all
				// false turns all four on. If all four are false, missedCall stays false and the
				// other three are turned on. Any other mix is left as stored.
				if (missedCall && !redial && !completedCall && !unknownCaller) {
					redial = true;
					missedCall = true;
					completedCall = true;
					unknownCaller = true;
				} else if (!missedCall && !redial && !completedCall && !unknownCaller)  {
					redial = true;
					completedCall = true;
					unknownCaller = true;
				}

			}

			// commit() writes synchronously, so the reset "wic" value is on disk before the
			// Setting is returned.
			pref.edit().putBoolean("wic", true).commit();
		}

		Setting setting = new Setting(
				redial,
				redialInContacts,
				missedCall,
				missedCallInContacts,
				completedCall,
				completedCallInContacts,
				unknownCaller,
				locationEnabled,
				tutorialsEnabled,
				notificationsEnabled);

		return setting;
	}

	/**
	 * Chooses the target store: useFallback=true writes to the inherited fallbackPrefs, false
	 * writes to this class's prefs. usePrefs is passed through unchanged to ConfigBase.putValue.
	 */
	void saveToPreferences(String key, Object value, boolean usePrefs, boolean useFallback) {
		SharedPreferences prefToUse = useFallback ? fallbackPrefs : prefs;
		ConfigBase.putValue(key, value, usePrefs, prefToUse);
	}

	/**
	 * Copies stored values into the fields. Missing keys keep the defaults set in the constructor,
	 * or the literal defaults given here.
	 */
	void loadFromPreferences() {
		showSettingsNoteDialog = prefs.getBoolean("cfgShowSettingsNoteDialog", true);
		backFromAppSettings = prefs.getBoolean("cfgBackFromAppSettings", false);
		customColorJson = prefs.getString("customColorJson", null);
		customIconJson = prefs.getString("customIconJson", null);
		customTopbarAppNameText = prefs.getString("customTopbarAppNameText", null);
		isSupportEmailPublisherEnabled = prefs.getBoolean("isSupportEmailPubliserEnabled",
				isSupportEmailPublisherEnabled);
		isSupportEmailServerEnabled = prefs.getBoolean("isSupportEmailServerEnabled",
				isSupportEmailServerEnabled);
		supportEmailAddress = prefs.getString("supportEmailAddress", supportEmailAddress);

		// Host-app data is read from fallbackPrefs because setHostAppDataConfig and
		// importSecurePrefs write it there with useFallback=true. A missing, empty or unparsable
		// value gives an empty HostAppDataConfig rather than null.
		String hostAppDataConfigDec = fallbackPrefs.getString("HostAppDataConfig","");
		Logger.logDebug(TAG, "hostAppDataConfig = " + hostAppDataConfigDec);
		try {
			if (TextUtils.isEmpty(hostAppDataConfigDec)) {
				hostAppDataConfig = new HostAppDataConfig();
			} else {
				hostAppDataConfig = HostAppDataConfig.create(new JSONObject(hostAppDataConfigDec));
			}
		} catch (Exception e) {
			hostAppDataConfig = new HostAppDataConfig();
		}

		// Unlike the main config, the temporary host-app data becomes null when it is empty or
		// fails to parse. Callers of getTempHostAppDataConfig must therefore handle null.
		String tempHostAppDataConfigDec = fallbackPrefs.getString("TempHostAppDataList","");
		Logger.logDebug(TAG, "tempHostAppDataConfig = " + tempHostAppDataConfigDec);
		try {
			if (TextUtils.isEmpty(tempHostAppDataConfigDec)) {
				tempHostAppDataConfig = null;
			} else {
				tempHostAppDataConfig = HostAppDataConfig.create(new JSONObject(tempHostAppDataConfigDec));
			}
		}
		catch (Exception e) {
			tempHostAppDataConfig = null;
		}

		callerIdEnabled = prefs.getBoolean("callerIdEnabled", true);
		badgeEnable = prefs.getBoolean("badgeEnable", true);
		deleteMyDataVisible = prefs.getBoolean("deleteMyDataVisible", true);
	}

	@Override
	void importSecurePrefs(SecurePreferences securePreferences, int fromVersion) {
		if (fromVersion == 1) {
			// Settings come from CalldoradoPreferences rather than securePreferences and are
			// pushed into SettingsHandler with a flag built from -1.
			Setting setting = loadSettings(context);
			SettingFlag flag = new SettingFlag(-1);
			saveSettings(setting, flag);

			// Each value goes through its setter, so the field and the preference are both
			// updated. The current field values, already loaded from prefs, serve as defaults for
			// keys that securePreferences lacks.
			setShowSettingsNoteDialog(securePreferences.getBoolean("cfgShowSettingsNoteDialog", true));
			setCustomColorJson(securePreferences.getString("customColorJson", null));
			setCustomIconJson(securePreferences.getString("customIconJson", null));
			setCustomTopbarAppNameText(securePreferences.getString("customTopbarAppNameText", null));
			setSupportEmailPublisherEnabled(securePreferences.getBoolean("isSupportEmailPubliserEnabled", isSupportEmailPublisherEnabled));
			setSupportEmailServerEnabled(securePreferences.getBoolean("isSupportEmailServerEnabled", isSupportEmailServerEnabled));
			setSupportEmailAddress(securePreferences.getString("supportEmailAddress", supportEmailAddress));

			// The raw strings are copied unparsed into fallbackPrefs. The in-memory host-app
			// fields are not refreshed until loadFromPreferences runs again.
			saveToPreferences("HostAppDataConfig", securePreferences.getString("HostAppDataConfig", ""), true, true);

			saveToPreferences("TempHostAppDataList", securePreferences.getString("TempHostAppDataList", ""), true, true);
		}
	}

	public String getSupportEmailAddress() {
		return supportEmailAddress;
	}

	public void setSupportEmailAddress(String supportEmailAddress) {
		this.supportEmailAddress = supportEmailAddress;
		saveToPreferences("supportEmailAddress", supportEmailAddress, true, false);
	}

	public void setSupportEmailPublisherEnabled(boolean isSupportEmailPublisherEnabled) {
		this.isSupportEmailPublisherEnabled = isSupportEmailPublisherEnabled;
		saveToPreferences("isSupportEmailPubliserEnabled",
				isSupportEmailPublisherEnabled, true, false);
	}

	public boolean isSupportEmailPublisherEnabled() {
		return isSupportEmailPublisherEnabled;
	}

	public void setSupportEmailServerEnabled(boolean isSupportEmailServerEnabled) {
		this.isSupportEmailServerEnabled = isSupportEmailServerEnabled;
		saveToPreferences("isSupportEmailServerEnabled", isSupportEmailServerEnabled, true, false);
	}

	public HostAppDataConfig getHostAppDataConfig() { return hostAppDataConfig; }

	/**
	 * A null config is stored as an empty string. loadFromPreferences reads that back as an empty
	 * HostAppDataConfig, not null, while this call leaves the field itself null.
	 */
	public void setHostAppDataConfig(HostAppDataConfig hostAppDataConfig) {
		this.hostAppDataConfig = hostAppDataConfig;
		String enc = hostAppDataConfig == null? "" : HostAppDataConfig.toJson(hostAppDataConfig).toString();
		saveToPreferences("HostAppDataConfig", enc, true, true);
	}

	public HostAppDataConfig getTempHostAppDataConfig() { return tempHostAppDataConfig; }

	/**
	 * A null config is stored as an empty string, which loadFromPreferences reads back as null,
	 * matching the field.
	 */
	public void setTempHostAppDataConfig(HostAppDataConfig tempHostAppDataConfig) {
		this.tempHostAppDataConfig = tempHostAppDataConfig;
		String enc = tempHostAppDataConfig == null? "" : HostAppDataConfig.toJson(tempHostAppDataConfig).toString();
		saveToPreferences("TempHostAppDataList", enc, true, true);
	}

	public boolean isShowSettingsNoteDialog() {
		return showSettingsNoteDialog;
	}

	public void setShowSettingsNoteDialog(boolean showSettingsNoteDialog) {
		this.showSettingsNoteDialog = showSettingsNoteDialog;
		saveToPreferences("cfgShowSettingsNoteDialog", showSettingsNoteDialog, true, false);
	}

	/**
	 * Loads lazily: the first call parses the "packageInfo" JSON and caches it. An empty value or
	 * a JSONException leaves the cache null, so later calls try to parse again.
	 */
	public ApiPackage getPackageInfo() {
		synchronized (packageInfoLock) {
			if (packageInfo == null) {
				try {
					String pInfo = prefs.getString("packageInfo", "");
					if (pInfo != null && !pInfo.isEmpty()) {
						packageInfo = ApiPackage.fromJson(new JSONObject(pInfo));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					packageInfo = null;
				}
			}
		}
		return packageInfo;
	}

	/**
	 * A null argument stores an empty string, which getPackageInfo treats as "no package info" and
	 * does not try to parse.
	 */
	public void setPackageInfo(ApiPackage packageInfo) {
		synchronized (packageInfoLock) {
			this.packageInfo = packageInfo;
			if (packageInfo != null) {
				saveToPreferences("packageInfo", String.valueOf(ApiPackage.toJson(packageInfo)), true, false);
			} else {
				saveToPreferences("packageInfo", "", true, false);
			}
		}
	}

	/**
	 * Loads lazily under changeListLock, in the same way as getPackageInfo: empty or unparsable
	 * JSON leaves the cache null, so the next call parses again.
	 */
	public ClientPackages getChangeList() {
		synchronized (changeListLock) {
			if (changeList == null) {
				try {
					String changeListStr = prefs.getString("changeList", "");
					if (changeListStr != null && !changeListStr.isEmpty()) {
						changeList = ClientPackages.fromJson(new JSONObject(changeListStr));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					changeList = null;
				}
			}
		}
		return changeList;
	}

	public void setChangeList(ClientPackages changeList) {
		synchronized (changeListLock) {
			this.changeList = changeList;
			if (changeList != null) {
				saveToPreferences("changeList", String.valueOf(ClientPackages.toJson(changeList)), true, false);
			} else {
				saveToPreferences("changeList", "", true, false);
			}
		}
	}

	/**
	 * Builds a fresh Setting from SettingsHandler on every call. Each "in contacts" value is the
	 * category flag ANDed with the contacts flag. For example, missed calls on and contacts off
	 * gives missedCallInContacts=false.
	 */
	public Setting getSettings() {
		SettingsHandler handler = SettingsHandler.getInstance(context);

		boolean redial = handler.isDismissedCallsEnabled();
		boolean redialInContacts = handler.isDismissedCallsEnabled() && handler.isContactsEnabled();
		boolean missedCall = handler.isMissedCallsEnabled();
		boolean missedCallInContacts = handler.isMissedCallsEnabled() && handler.isContactsEnabled();
		boolean completedCall = handler.isCompletedCallsEnabled();
		boolean completedCallInContacts = handler.isCompletedCallsEnabled() && handler.isContactsEnabled();
		boolean unknownCaller = handler.isUnknownCallsEnabled();
		boolean locationEnabled = handler.isYourLocationEnabled();
		boolean tutorialsEnabled = handler.isTutorialsEnabled();
		boolean notificationsEnabled = handler.isShowReminderEnabled();

		Setting setting = new Setting(
				redial,
				redialInContacts,
				missedCall,
				missedCallInContacts,
				completedCall,
				completedCallInContacts,
				unknownCaller,
				locationEnabled,
				tutorialsEnabled,
				notificationsEnabled);

		// The result is kept in the setting field as well as returned.
		this.setting = setting;
		return setting;
	}

	/**
	 * Writes the eight enabled states into SettingsHandler first and then records the flag for
	 * each matching SettingType.
	 */
	public void saveSettings(Setting setting, SettingFlag flag) {

		SettingsHandler sh = SettingsHandler.getInstance(context);
		sh.setDismissedCallsEnabled(setting.isNoAnswer());
		sh.setMissedCallsEnabled(setting.isMissedCall());
		sh.setCompletedCallsEnabled(setting.isCompletedCall());
		sh.setUnknownCallsEnabled(setting.isUnknownCaller());
		sh.setContactsEnabled(setting.isContactEnabled());
		sh.setYourLocationEnabled(setting.isLocationEnabled());
		sh.setTutorialsEnabled(setting.isTutorialsEnabled());
		sh.setShowReminderEnabled(setting.isNotificationsEnabled());

		// The same pattern repeats for every type: a disabled option passes the flag through
		// setFlags as a one-element array, while an enabled one uses setFlag.
		if (!setting.isNoAnswer()) {
			sh.setFlags(new SettingType("DismissedCalls"), new SettingFlag[]{flag});
		} else {
			sh.setFlag(new SettingType("DismissedCalls"), flag);
		}
		if (!setting.isMissedCall()) {
			sh.setFlags(new SettingType("MissedCalls"), new SettingFlag[]{flag});
		} else {
			sh.setFlag(new SettingType("MissedCalls"), flag);
		}
		if (!setting.isCompletedCall()) {
			sh.setFlags(new SettingType("CompletedCalls"), new SettingFlag[]{flag});
		} else {
			sh.setFlag(new SettingType("CompletedCalls"), flag);
		}
		if (!setting.isUnknownCaller()) {
			sh.setFlags(new SettingType("UnknownCalls"), new SettingFlag[]{flag});
		} else {
			sh.setFlag(new SettingType("UnknownCalls"), flag);
		}
		// Contacts has one switch here, taken from isContactEnabled. getSettings later rebuilds
		// the three "in contacts" values from it.
		if (!setting.isContactEnabled()) {
			sh.setFlags(new SettingType("Contacts"), new SettingFlag[]{flag});
		} else {
			sh.setFlag(new SettingType("Contacts"), flag);
		}
		if (!setting.isLocationEnabled()) {
			sh.setFlags(new SettingType("YourLocation"), new SettingFlag[]{flag});
		} else {
			sh.setFlag(new SettingType("YourLocation"), flag);
		}
		if (!setting.isTutorialsEnabled()) {
			sh.setFlags(new SettingType("tutorials"), new SettingFlag[]{flag});
		} else {
			sh.setFlag(new SettingType("tutorials"), flag);
		}
		if (!setting.isNotificationsEnabled()) {
			sh.setFlags(new SettingType("ShowReminder"), new SettingFlag[]{flag});
		} else {
			sh.setFlag(new SettingType("ShowReminder"), flag);
		}
	}

	public String getCustomTopbarAppNameText() {
		return customTopbarAppNameText;
	}

	public void setCustomTopbarAppNameText(String customTopbarAppNameText) {
		this.customTopbarAppNameText = customTopbarAppNameText;
		saveToPreferences("customTopbarAppNameText", customTopbarAppNameText, true, false);
	}

	public String getCustomColorJson() {
		return customColorJson;
	}

	public void setCustomColorJson(String customColorJson) {
		this.customColorJson = customColorJson;
		saveToPreferences("customColorJson", customColorJson, true, false);
	}

	public String getCustomIconJson() {
		Logger.logDebug(TAG, "getCustomIconJson()");
		return customIconJson;
	}

	public void setCustomIconJson(String customIconJson) {
		this.customIconJson = customIconJson;
		saveToPreferences("customIconJson", customIconJson, true, false);
	}

	public boolean isBadgeEnabled() {
		return badgeEnable;
	}

	public void setBadgeEnabled(boolean value) {
		this.badgeEnable = value;
		saveToPreferences("badgeEnable", value, true, false);
	}

	public boolean isDeleteMyDataVisible() {
		return deleteMyDataVisible;
	}

	/**
	 * Writes the value only to preferences; this class keeps no field for it and has no getter for
	 * it.
	 */
	public void setHostAppTag(String value) {
		saveToPreferences("hostAppTag", value, true, false);
	}

	/**
	 * Writes the value only to preferences; this class keeps no field for it and has no getter for
	 * it.
	 */
	public void setSupportVisible(boolean value) {
		saveToPreferences("supportVisible", value, true, false);
	}

	public void setDeleteMyDataVisible(boolean value) {
		this.deleteMyDataVisible = value;
		saveToPreferences("deleteMyDataVisible", value, true, false);
	}

	public void setCallerIdEnabled(boolean value) {
		this.callerIdEnabled = value;
		saveToPreferences("callerIdEnabled", value, true, false);
	}

	public boolean isCallerIdEnabled() {
		return callerIdEnabled;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("cfgShowSettingsNoteDialog = " + showSettingsNoteDialog).append("\n");
		builder.append("cfgBackFromAppSettings = " + backFromAppSettings).append("\n");
		builder.append("customColorJson = " + customColorJson).append("\n");
		builder.append("customIconJson = " + customIconJson).append("\n");
		builder.append("customTopbarAppNameText = " + customTopbarAppNameText).append("\n");
		builder.append("isSupportEmailPublisherEnabled = " + isSupportEmailPublisherEnabled).append("\n");
		builder.append("isSupportEmailServerEnabled = " + isSupportEmailServerEnabled).append("\n");
		builder.append("supportEmailAddress = " + supportEmailAddress).append("\n");
		return builder.toString();
	}

	public boolean isSupportEmailServerEnabled() {
		return isSupportEmailServerEnabled;
	}

	/**
	 * Reads prefs on every call with a default of true. There is no cached field for it and no
	 * setter in this class.
	 */
	public boolean showCallerImage() {
		return prefs.getBoolean("showCallerImage", true);
	}
}
