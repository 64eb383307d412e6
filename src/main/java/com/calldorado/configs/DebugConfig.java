/*
 * Holds debug and diagnostic settings and counters, each cached in a field and backed by Android
 * SharedPreferences. The constructor opens the "cdo_config_debug" file as prefs and calls
 * loadSettings to fill the fields; every setter then updates its field and writes through persist.
 * Most values go to prefs, while the QWCB flag, the CCPA debug flag, the debug-config flag and two
 * interstitial counters go to the inherited fallbackPrefs, and the getters for several of those
 * read storage on each call instead of the field. importSecurePrefs copies values from
 * SecurePreferences during migration 1 by calling the same setters, so imported values are written
 * to the new storage at once.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.Logger;

import com.calldorado.CalldoradoApplication;
import com.calldorado.util.crypt.SecurePreferences;

import java.util.concurrent.TimeUnit;

public class DebugConfig extends ConfigBase {

	/**
	 * Preference keys used by more than one method; the dispatch key is stored in the app's
	 * default SharedPreferences rather than in prefs or fallbackPrefs.
	 */
	private static final String SHARED_STATS_BYPASS_TIME = "bypassStatTime";
	private static final String SHARED_DISPATCH_EVERY_15_MIN = "dispatchEvery15Min";
	private static final String SHARED_IS_TEST_CARD_ADS = "isTestCardAds";

	/**
	 * The QWCB and CCPA flags are read from fallbackPrefs and IIFB from prefs; false is the
	 * default when nothing is stored.
	 */
	private boolean qwcbEnabled = false;
	private boolean ccpaDebug = false;
	private boolean iifbEnabled = false;

	/**
	 * Unlike the fields above, the counters and debugAdTimeout have no initializer, so they start
	 * at 0 and loadSettings uses that 0 as its fallback.
	 */
	private long debugAdTimeout;
	private boolean demoMode = false;
	private boolean delayedResponseMode = false;
	private int totalInterstitialControllerRequests;
	private int totalInterstitialDfpRequests;
	private int totalInterstitialsShown = 0;
	private int totalInterstitialSuccess;
	private int totalInterstitialFailed;
	private int totalLoadscreenStarted;
	private boolean bypassStatTime = false;
	private int totalTimeouts;
	private String callerIdCreatedTime;
	private String activeSubs;
	private String ownedItems;
	private String skuId;
	private boolean debugConfig;
	private String serverConfigForDebug = "";
	private String followUpReplyForDebug = "";
	private long lastCallCommitted = 0;
	private boolean debugHaltStats = false;
	private long debugAdRequestDelayInMs = 0;
	private boolean statsNotifications = false;
	private String countryCode = "";
	private String languageCode = "";
	/**
	 * Defaults to true, so test card ads stay on until false is stored under isTestCardAds.
	 */
	private boolean isTestCardAds = true;

	public DebugConfig(Context context) {
		super(context);
		// prefs must be assigned before loadSettings runs, because loadSettings reads every
		// prefs-backed field from it.
		this.prefs = context.getSharedPreferences("cdo_config_debug", Context.MODE_PRIVATE);

		loadSettings();
	}

	/**
	 * Static, so it can apply the stored QWCB flag to Logger without building a DebugConfig; it
	 * reads "cdo_prefs_unsec" directly and both enables and disables logging to match.
	 */
	public static void applyStoredQwcb(Context context) {
		boolean enabled =
				context.getSharedPreferences("cdo_prefs_unsec", 0).getBoolean("cfgQWCB", false);
		Logger.getInstance(context).setEnabled(enabled);
	}

	/**
	 * Chooses fallbackPrefs when isUnencrypted is true, otherwise prefs, and hands the key, value
	 * and isDebug flag on to ConfigBase.putValue.
	 */
	void persist(String key, Object value, boolean isDebug, boolean isUnencrypted) {
		SharedPreferences prefs = isUnencrypted ? this.fallbackPrefs : this.prefs;
		ConfigBase.putValue(key, value, isDebug, prefs);
	}

	/**
	 * Fields with initializers pass their current value as the default, so a missing key keeps the
	 * initializer's value, for example isTestCardAds stays true. totalInterstitialSuccess,
	 * totalLoadscreenStarted and debugConfig are not cached here; their getters read fallbackPrefs
	 * instead.
	 */
	void loadSettings() {
		debugAdTimeout = prefs.getLong("debugAdTimeout", 0);
		callerIdCreatedTime = prefs.getString("callerIdCreatedTime", "0");
		activeSubs = prefs.getString("activeSubs", "");
		ownedItems = prefs.getString("ownedItems", "");
		skuId = prefs.getString("skuID", "");
		demoMode = prefs.getBoolean("demoMode", demoMode);
		delayedResponseMode = prefs.getBoolean("delayedResponseMode", delayedResponseMode);
		totalInterstitialControllerRequests = prefs
				.getInt("totalInterstitialControllerRequestCounter",
						totalInterstitialControllerRequests);
		totalInterstitialDfpRequests = prefs
				.getInt("totalInterstitialDFPRequestCounter", totalInterstitialDfpRequests);
		totalInterstitialFailed = prefs.getInt("totalInterstitialFailed", totalInterstitialFailed);
		totalTimeouts = prefs.getInt("totalTimeouts", totalTimeouts);
		totalInterstitialsShown = prefs.getInt("totalInterstitialsShown", totalInterstitialsShown);

		qwcbEnabled = fallbackPrefs.getBoolean("cfgQWCB", qwcbEnabled);
		ccpaDebug = fallbackPrefs.getBoolean("isCCPADebug", ccpaDebug);
		iifbEnabled = prefs.getBoolean("cfgIIFB", iifbEnabled);

		// Logger is switched on only when a stored flag is true; a stored false leaves Logger's
		// current state untouched.
		if (iifbEnabled)
			Logger.getInstance(context).setFileLogging(iifbEnabled);

		if (qwcbEnabled)
			Logger.getInstance(context).setEnabled(qwcbEnabled);

		serverConfigForDebug = prefs.getString("serverConfigForDebug", "");
		followUpReplyForDebug = prefs.getString("followUpReplyForDebug", "");
		lastCallCommitted = prefs.getLong("lastCallCommited", 0);
		debugHaltStats = prefs.getBoolean("debugHaltStats", debugHaltStats);
		bypassStatTime = prefs.getBoolean(SHARED_STATS_BYPASS_TIME, bypassStatTime);
		debugAdRequestDelayInMs = prefs.getLong("debugAdRequestDelayInMs", debugAdRequestDelayInMs);
		statsNotifications = prefs.getBoolean("statsNotifications", statsNotifications);
		countryCode = prefs.getString("countryCode", countryCode);
		languageCode = prefs.getString("languageCode", languageCode);
		isTestCardAds = prefs.getBoolean(SHARED_IS_TEST_CARD_ADS, isTestCardAds);
	}

	public void setTestCardAds(boolean testCardAds) {
		this.isTestCardAds = testCardAds;
		persist(SHARED_IS_TEST_CARD_ADS, testCardAds, true, false);
	}

	public boolean isTestCardAds() {
		return isTestCardAds;
	}

	/**
	 * Only migration number 1 is handled; any other number copies nothing. Each value goes through
	 * its setter, so the field is updated and persisted, and the QWCB and IIFB setters also
	 * reconfigure Logger. Defaults taken from fields fall back to what loadSettings already read,
	 * so a key missing from the secure store keeps the current value.
	 */
	@Override
	void importSecurePrefs(SecurePreferences securePrefs, int migrationNum) {
		switch (migrationNum) {
			case 1:
				setDebugConfig(securePrefs.getBoolean("debugConfig", false));
				setDebugAdTimeout(securePrefs.getLong("debugAdTimeout", 0));
				setCallerIdCreatedTime(securePrefs.getString("callerIdCreatedTime", "0"));
				setActiveSubs(securePrefs.getString("activeSubs", ""));
				setOwnedItems(securePrefs.getString("ownedItems", ""));
				setSkuId(securePrefs.getString("skuID", ""));
				setDemoMode(securePrefs.getBoolean("demoMode", demoMode));
				setDelayedResponseMode(
						securePrefs.getBoolean("delayedResponseMode", delayedResponseMode));
				setTotalInterstitialControllerRequests(securePrefs
						.getInt("totalInterstitialControllerRequestCounter",
								totalInterstitialControllerRequests));
				setTotalInterstitialDfpRequests(securePrefs
						.getInt("totalInterstitialDFPRequestCounter", totalInterstitialDfpRequests));
				setTotalInterstitialFailed(
						securePrefs.getInt("totalInterstitialFailed", totalInterstitialFailed));
				setTotalInterstitialSuccess(
						securePrefs.getInt("totalInterstitialSuccess", totalInterstitialSuccess));
				setTotalLoadscreenStarted(
						securePrefs.getInt("totalLoadscreenStarted", totalLoadscreenStarted));
				setTotalTimeouts(securePrefs.getInt("totalTimeouts", totalTimeouts));
				setTotalInterstitialsShown(securePrefs.getInt("totalInterstitialsShown",totalInterstitialsShown));
				// Passing context lets the setter apply the imported flag to Logger immediately
				// instead of waiting for the next loadSettings.
				setQwcbEnabled(context, securePrefs.getBoolean("cfgQWCB", qwcbEnabled));
				setIifbEnabled(context, securePrefs.getBoolean("cfgIIFB", iifbEnabled));
				setServerConfigForDebug(securePrefs.getString("serverConfigForDebug", ""));
				setLastCallCommitted(securePrefs.getLong("lastCallCommited", 0));
				break;
		}
	}

	public String getCountryCode() {
		return countryCode;
	}

	public long getLastCallCommitted() {
		return lastCallCommitted;
	}

	public void setLastCallCommitted(long lastCallCommitted) {
		this.lastCallCommitted = lastCallCommitted;
		persist("lastCallCommited", lastCallCommitted, true, false);
	}

	/**
	 * A null context skips the Logger update but still stores the flag in prefs.
	 */
	public void setIifbEnabled(final Context context, boolean enabled) {
		this.iifbEnabled = enabled;
		if (context != null) {
			Logger.getInstance(context).setFileLogging(iifbEnabled);
		}

		persist("cfgIIFB", iifbEnabled, true, false);
	}

	/**
	 * Reads fallbackPrefs on every call, so a value written by persist is seen even if the field
	 * is stale; the field is only the default.
	 */
	public boolean isQwcbEnabled() {
		return fallbackPrefs.getBoolean("cfgQWCB", qwcbEnabled);
	}

	/**
	 * Stored in fallbackPrefs, the same store loadSettings and isQwcbEnabled read for cfgQWCB.
	 */
	public void setQwcbEnabled(Context context, boolean enabled) {
		this.qwcbEnabled = enabled;
		if (context != null) {
			Logger.getInstance(context).setEnabled(qwcbEnabled);
		}
		persist("cfgQWCB", qwcbEnabled, false, true);
	}

	/**
	 * Only updates the field and fallbackPrefs; the context argument is not used.
	 */
	public void setCcpaDebug(Context context, boolean enabled) {
		this.ccpaDebug = enabled;
		persist("isCCPADebug", ccpaDebug, false, true);
	}

	public boolean isCcpaDebug() {
		return this.ccpaDebug;
	}

	// Stored in seconds; defaults to one hour when unset
	public long getDebugAdTimeout() {
		if (debugAdTimeout == 0)
			return TimeUnit.HOURS.toMillis(1);
		return debugAdTimeout * 1000L;
	}

	/**
	 * Takes the value in seconds, the same unit getDebugAdTimeout multiplies by 1000.
	 */
	public void setDebugAdTimeout(long debugAdTimeout) {
		this.debugAdTimeout = debugAdTimeout;
		persist("debugAdTimeout", debugAdTimeout, true, false);
	}

	public String getCallerIdCreatedTime() {
		return callerIdCreatedTime;
	}

	public void setCallerIdCreatedTime(String callerIdCreatedTime) {
		this.callerIdCreatedTime = callerIdCreatedTime;
		persist("callerIdCreatedTime", callerIdCreatedTime, true, false);
	}

	public String getActiveSubs() {
		return activeSubs;
	}

	public void setActiveSubs(String activeSubs) {
		this.activeSubs = activeSubs;
		persist("activeSubs", activeSubs, true, false);
	}

	public String getOwnedItems() {
		return ownedItems;
	}

	public void setOwnedItems(String ownedItems) {
		this.ownedItems = ownedItems;
		persist("ownedItems", ownedItems, true, false);
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
		persist("skuID", skuId, true, false);
	}

	/**
	 * The value comes from fallbackPrefs; the debugConfig field is never assigned, so it only
	 * serves as the default false.
	 */
	public boolean isDebugConfig() {
		return fallbackPrefs.getBoolean("debugConfig", debugConfig);
	}

	/**
	 * Writes only to fallbackPrefs and does not touch the field; isDebugConfig reads the stored
	 * value back.
	 */
	public void setDebugConfig(boolean debugConfig) {
		this.persist("debugConfig", debugConfig, true, true);
	}

	public boolean isDemoMode() {
		return demoMode;
	}

	public void setDemoMode(boolean demoMode) {
		this.demoMode = demoMode;
		persist("demoMode", demoMode, true, false);
	}

	public String getServerConfigForDebug() {
		return serverConfigForDebug;
	}

	public void setServerConfigForDebug(String serverConfigForDebug) {
		this.serverConfigForDebug = serverConfigForDebug;
		persist("serverConfigForDebug", serverConfigForDebug, true, false);
	}

	public void setFollowUpReplyForDebug(String followUpReplyForDebug) {
		this.followUpReplyForDebug = followUpReplyForDebug;
		persist("followUpReplyForDebug", followUpReplyForDebug, true, false);
	}

	public boolean isDelayedResponseMode() {
		return delayedResponseMode;
	}

	public void setDelayedResponseMode(boolean delayedResponseMode) {
		this.delayedResponseMode = delayedResponseMode;
		persist("delayedResponseMode", delayedResponseMode, true, false);
	}

	public int getTotalInterstitialControllerRequests() {
		return totalInterstitialControllerRequests;
	}

	public void setTotalInterstitialControllerRequests(int totalInterstitialControllerRequests) {
		this.totalInterstitialControllerRequests = totalInterstitialControllerRequests;
		persist("totalInterstitialControllerRequestCounter", totalInterstitialControllerRequests,
				true, false);
	}

	public int getTotalInterstitialDfpRequests() {
		return totalInterstitialDfpRequests;
	}

	public void setTotalInterstitialDfpRequests(int totalInterstitialDfpRequests) {
		this.totalInterstitialDfpRequests = totalInterstitialDfpRequests;
		persist("totalInterstitialDFPRequestCounter", totalInterstitialDfpRequests, true, false);
	}

	/**
	 * Reads fallbackPrefs each time; the field stays 0 and only acts as the default.
	 */
	public int getTotalInterstitialSuccess() {
		return fallbackPrefs.getInt("totalInterstitialSuccess", totalInterstitialSuccess);
	}

	/**
	 * Persists to fallbackPrefs without caching, matching the getter, which reads storage.
	 */
	public void setTotalInterstitialSuccess(int totalInterstitialSuccess) {
		this.persist("totalInterstitialSuccess", totalInterstitialSuccess, true, true);
	}

	public int getTotalInterstitialFailed() {
		return totalInterstitialFailed;
	}

	public void setTotalInterstitialFailed(int totalInterstitialFailed) {
		this.totalInterstitialFailed = totalInterstitialFailed;
		persist("totalInterstitialFailed", totalInterstitialFailed, true, false);
	}

	/**
	 * Same pattern as the success counter: stored in fallbackPrefs, field used only as the
	 * default.
	 */
	public int getTotalLoadscreenStarted() {
		return fallbackPrefs.getInt("totalLoadscreenStarted", totalLoadscreenStarted);
	}

	public void setTotalLoadscreenStarted(int totalLoadscreenStarted) {
		this.persist("totalLoadscreenStarted", totalLoadscreenStarted, true, true);
	}

	public int getTotalTimeouts() {
		return totalTimeouts;
	}

	public void setTotalTimeouts(int totalTimeouts) {
		this.totalTimeouts = totalTimeouts;
		persist("totalTimeouts", totalTimeouts, true, false);
	}

	public int getTotalInterstitialsShown() { return totalInterstitialsShown; }

	public void setTotalInterstitialsShown(int totalInterstitialsShown) {
		this.totalInterstitialsShown = totalInterstitialsShown;
		persist("totalInterstitialsShown", totalInterstitialsShown, true, false);
	}

	public boolean isDebugHaltStats() {
		return debugHaltStats;
	}

	public void setDebugHaltStats(boolean debugHaltStats) {
		this.debugHaltStats = debugHaltStats;
		persist("debugHaltStats", debugHaltStats, true, false);
	}

	public long getDebugAdRequestDelayInMs() {
		return debugAdRequestDelayInMs;
	}

	public void setDebugAdRequestDelayInMs(long debugAdRequestDelayInMs) {
		this.debugAdRequestDelayInMs = debugAdRequestDelayInMs;
		persist("debugAdRequestDelayInMs", debugAdRequestDelayInMs, true, false);
	}

	/**
	 * Turning the bypass on also sets the communication config's stats timestamp to 0 through the
	 * application's Configs; turning it off leaves that timestamp as it is.
	 */
	public void setBypassStatTime(boolean time) {
		this.bypassStatTime = time;
		if(bypassStatTime) {
			CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setStatsTimestamp(0);
		}
		persist(SHARED_STATS_BYPASS_TIME, bypassStatTime, true, false);
	}

	public boolean isBypassStatTime() {
		return bypassStatTime;
	}

	public boolean isStatsNotifications() {
		return statsNotifications;
	}

	public void setStatsNotifications(boolean statsNotifications) {
		this.statsNotifications = statsNotifications;
		persist("statsNotifications", statsNotifications, true, false);
	}

	/**
	 * Not cached in a field and not read by loadSettings; each call reads the app's default
	 * SharedPreferences.
	 */
	public boolean isDispatchEvery15Min() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(SHARED_DISPATCH_EVERY_15_MIN, false);
	}

	/**
	 * Uses apply, so the write is asynchronous, but a read right after it in the same process
	 * already sees the new value.
	 */
	public void setDispatchEvery15Min(boolean dispatchEvery15Min) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putBoolean(SHARED_DISPATCH_EVERY_15_MIN, dispatchEvery15Min).apply();
	}

	/**
	 * Lists the cached fields as one "key = value" line each; values kept only in storage, and the
	 * country, language, test-card and bypass settings, are not included.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("debugAdTimeout = " + debugAdTimeout).append("\n");
		sb.append("callerIdCreatedTime = " + callerIdCreatedTime).append("\n");
		sb.append("activeSubs = " + activeSubs).append("\n");
		sb.append("ownedItems = " + ownedItems).append("\n");
		sb.append("skuID = " + skuId).append("\n");
		sb.append("demoMode = " + demoMode).append("\n");
		sb.append("delayedResponseMode = " + delayedResponseMode).append("\n");
		sb.append("totalInterstitialControllerRequestCounter = " + totalInterstitialControllerRequests)
				.append("\n");
		sb.append("totalInterstitialDFPRequestCounter = " + totalInterstitialDfpRequests).append("\n");
		sb.append("totalInterstitialFailed = " + totalInterstitialFailed).append("\n");
		sb.append("totalTimeouts = " + totalTimeouts).append("\n");
		sb.append("totalInterstitialsShown = " + totalInterstitialsShown).append("\n");
		sb.append("cfgQWCB = " + qwcbEnabled).append("\n");
		sb.append("isCCPADebug = " + ccpaDebug).append("\n");
		sb.append("cfgIIFB = " + iifbEnabled).append("\n");
		sb.append("serverConfigForDebug = " + serverConfigForDebug).append("\n");
		sb.append("followUpReplyForDebug = " + followUpReplyForDebug).append("\n");
		sb.append("lastCallCommited = " + lastCallCommitted).append("\n");
		sb.append("debugHaltStats = " + debugHaltStats).append("\n");
		sb.append("debugAdRequestDelayInMs = " + debugAdRequestDelayInMs).append("\n");
		sb.append("statsNotifications = " + statsNotifications).append("\n");
		return sb.toString();
	}

	/**
	 * True only for a non-null, non-empty code, so the default "" from loadSettings means no
	 * override.
	 */
	public boolean isCountryOverrideEnabled() {
		return countryCode != null && !countryCode.isEmpty();
	}
}
