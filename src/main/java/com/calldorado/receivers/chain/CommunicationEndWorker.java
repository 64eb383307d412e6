/*
 * Applies a finished server exchange once its reply has been stored. doWork first checks that the
 * sender's init id in the input data matches the stored one. processReply then takes the encrypted
 * reply out of default shared preferences, Base64-decodes it, decrypts and parses it into typed
 * objects. processReplies hands each object, in reply order, to the process method for its runtime
 * type, and these write into the shared Configs, the targeting store and other singletons. Waiting
 * threads share AbstractReceiver's static lock, searchRunning flag and pool with this worker, and
 * it wakes them on error or when a search result arrives.
 */
package com.calldorado.receivers.chain;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import app.core.ApiPackage;
import app.core.ApiResponse;
import app.core.ApiResult;
import app.core.CardList;
import app.core.ClientPackages;
import app.core.ClientRecord;
import app.core.ConfigSender;
import app.core.ItemList;
import app.core.Logger;
import app.core.ManualSearchManager;
import app.core.PackageSet;
import app.core.PackageSettings;
import app.core.PacemakerBroadcaster;
import app.core.PrefsUtil;
import app.core.ProtectionSender;
import app.core.ScreenPriorityManager;
import app.core.ScreenSet;
import app.core.FollowUpLists;
import app.core.ServerAddress;
import app.core.SettingsHandler;
import app.core.SkuInfo;
import app.core.TargetingStore;
import app.core.TargetingHelper;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.configs.Configs;
import com.calldorado.configs.ServerConfig;
import com.calldorado.configs.in_app.HostAppData;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.data.Country;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.search.Search;
import com.calldorado.services.GoogleSyncService;
import com.calldorado.services.scraping.DataUtilityService;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.Base64Util;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.EncryptionUtil;
import com.calldorado.util.JsonUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.xml.CalldoradoXML;
import com.calldorado.util.xml.XMLAttributes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.coroutines.Continuation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a WorkManager coroutine worker but does all its work synchronously inside doWork. Every
 * path ends in Result.success(), so WorkManager never retries a run, whether the reply was
 * ignored, failed or applied.
 */
public class CommunicationEndWorker extends CoroutineWorker {

	private static final String TAG = CommunicationEndWorker.class.getSimpleName();
	/**
	 * The context handed to the constructor by WorkManager; it is used for preferences, services,
	 * broadcasts and UI posts.
	 */
	private final Context context;
	/**
	 * Fetched once per worker instance, so every process method reads and writes the same Configs
	 * and TargetingStore objects.
	 */
	private final CalldoradoApplication application;

	public CommunicationEndWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		this.context = context;
		this.application = CalldoradoApplication.getInstance(context);
	}

	/**
	 * Turns the stored reply into a list of typed objects and always ends in processReplies. Any
	 * failure while decoding leaves the list empty, which sends processReplies down its error
	 * path. An error string from the input data skips decoding entirely. The outer catch covers
	 * preference access and processReplies itself, so an exception there is only printed.
	 */
	private void processReply(Data intent) {
		try {

			List<Object> reply = new ArrayList<>();
			String errorString = intent.getString("errorString");
			// The key is built by string concatenation: replyIdx "3" gives "cdo_server_reply_3",
			// and a missing replyIdx gives "cdo_server_reply_null".
			String replyKey = "cdo_server_reply_" + intent.getString("replyIdx");
			String replyEnc = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(replyKey, "");
			// The stored reply is removed before it is decoded, so each reply is read at most once
			// even when decryption or parsing throws. apply() writes the removal asynchronously.
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove(replyKey).apply();
			Logger.logDebug(TAG, "processReply()     errorString = " + errorString);

			if (errorString == null && replyEnc != null) {
				try {

					if (!replyEnc.isEmpty()) {
						// The stored text is undone in reverse order: its UTF-8 bytes are
						// Base64-decoded first, then decrypted. A null result from decryption
						// leaves the reply list empty.
						String replyDec = EncryptionUtil.decrypt(Base64Util.decode(replyEnc.getBytes("UTF-8")));

						if (replyDec != null) {
							JSONObject replyJson = null;
							try {
								// A JSON syntax error is only printed. replyJson then stays null,
								// the pretty-print log below is skipped, and null is still passed
								// to the reply parser.
								replyJson = new JSONObject(replyDec);
							} catch (JSONException ex) {
								ex.printStackTrace();
							}
							if (replyJson != null) {
								Logger.logInfo(TAG + " res", replyJson.toString(4));
							}

							reply = JsonUtil.parseJsonReply(context, replyJson, "");
							// The raw decrypted text is kept in the debug config, but only after
							// parseJsonReply returned without throwing.
							CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig()
									.setServerConfigForDebug(replyDec);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reached with an error string, an empty stored value or a failed decode as well. In
			// each of those cases processReplies takes its error path and releases waiting
			// threads.
			processReplies(errorString, reply, intent);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adopts the received package priority list only when it is newer than the stored one. It
	 * applies the settings carried for this client's own package, and runs third-party libraries
	 * once, for the first package in the list. The PacemakerBroadcaster is created only when the
	 * list was adopted.
	 */
	private void processInitializedApps(PackageSet localScreenPrio) {
		CalldoradoApplication app = CalldoradoApplication.getInstance(context);
		Configs config = app.getConfigs();
		// The impersonated package name is matched case-insensitively against each entry's package
		// name below.
		String ownTag = app.getConfigs().getClientConfig().getImpersonatedPackage();
		ScreenPriorityManager screenPriorityManager = app.getScreenPriorityManager();
		// Defaults to 1 when the set or its package list is null, so the single-app branch applies
		// in that case.
		int numberOfInitializedApps = 1;
		if(localScreenPrio != null && localScreenPrio.getPackages() != null){
			numberOfInitializedApps = localScreenPrio.getPackages().size();
			Logger.logDebug(TAG, "numberOfInitializedApps: " + numberOfInitializedApps);
		}
		// Date.after is strict. A list created at the same instant as the stored one is not
		// adopted, and neither is an older list.
		if (screenPriorityManager.getScreenPriority() == null ||
				localScreenPrio.getCreatedDate()
				.after(screenPriorityManager.getScreenPriority().getCreatedDate())) {

			if(screenPriorityManager.getScreenPriority() != null
					&& screenPriorityManager.getScreenPriority().getPackages() != null){
				// This loop only logs the package names of the priority list about to be replaced.
				for (PackageSettings packageSettings : screenPriorityManager.getScreenPriority().getPackages()) {
					Logger.logDebug(TAG, "localScreenPriority getPackageName: " + packageSettings.getPackageName());

				}
			}
			int i = 0;
			// The new list is stored before its entries are walked, so any code that reads the
			// screen priority during the loop sees the new list.
			app.getScreenPriorityManager().setScreenPriority(localScreenPrio);
			for (PackageSettings packageSettings : localScreenPrio.getPackages()) {
				if (ownTag.equalsIgnoreCase(packageSettings.getPackageName())) {
					CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().getSettings();
					Setting setting = packageSettings.getSettings();
					// An all-enabled setting turns the handshake flag on; a setting that is not
					// all-enabled leaves the flag as it was.
					if (setting.isAllEnabled()) {
						application.getConfigs().getClientConfig().setSrvHandshakeEnabled(true);
					}
					SettingFlag resultFlag;
					// With, for example, three initialized apps, the settings are saved with
					// SettingFlag(4). With one app, they are saved with SettingFlag(-1) after the
					// stale-flag check below.
					if (numberOfInitializedApps > 1) {
						resultFlag = new SettingFlag(4);
					} else {
						SettingsHandler settingsHandler = SettingsHandler.getInstance(context);
						// Clear a flag left from another initialized client
						if (settingsHandler.getDismissedCallsFlag().getFlagValue() == 4) {
							settingsHandler.resetSettings();
						}
						resultFlag = new SettingFlag(-1);
					}
					config.getClientConfig().saveSettings(setting, resultFlag);

					Logger.logDebug(TAG, "Found prio " + setting);
					// This flag is written to false in processConfig when the change list is
					// reset. The host app settings are overwritten only while it is still true and
					// this is the only initialized app.
					boolean packageRemovedOrCleared = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("packageRemovedOrCleared", false);
					if(packageRemovedOrCleared && numberOfInitializedApps == 1){
						config.getHostAppConfig().saveSettings(application.getScreenPriorityManager().getActualSetting(), resultFlag);
					}

				}
				// Only the entry at index 0 is recorded as the first app and triggers the
				// third-party library run, whether or not it is this client's own package.
				if (i == 0) {
					config.getCommunicationConfig().setFirstAppPackageName(packageSettings.getPackageName());
					app.getThirdPartyLibraries().runThirdPartyLibraries(context, "endreceiver prio");
				}
				i++;
			}
				new PacemakerBroadcaster(context, TAG);
		}
	}

	/**
	 * Stores a server config reply. A non-zero return code only reports the error to the user and
	 * returns, so no settings are written. On return code 0, the client id and update opt-in days
	 * are stored first. If a debug config is active and the reply was not built from it, the
	 * method stops there. Otherwise the remaining fields are copied in, one-time stats are sent,
	 * ads are re-initialized when their load type or server tag changed, and the follow-up jobs
	 * run.
	 */
	private void processConfig(ServerConfig configResult) {
		// Shadows the class field with the same value.
		String TAG = CommunicationEndWorker.TAG;
		Logger.logDebug(TAG, "return code: " + configResult.getRet());
		Logger.logDebug(TAG, "package name: " + context.getPackageName());
		if (configResult.getRet() != 0) {
			String logString = null;
			String toastTitle = null;
			// A code not listed here leaves both title and message null. The log then receives
			// null, and the toast shows "null - null" through string concatenation.
			switch (configResult.getRet()) {

				case 99:
					toastTitle = "Dialhub";
					logString = configResult.getErrorString();
					break;

				case 15:
					toastTitle = "Dialhub";
					logString = "Invalid distributor id";
					break;

				case 13:
					toastTitle = "Dialhub";
					logString = "Package name already in use by another Dialhub account!";
					break;

				case 14:
					toastTitle = "Dialhub";
					logString = "Invalid account id";
					break;

				case 11:
					toastTitle = "Dialhub";
					logString = "Invalid binary id";
					break;

				case 16:
					toastTitle = "Dialhub";
					logString = "Tampering detected!";
					break;
				default:
					break;
			}
			Logger.logError(TAG, logString);
			final String title = toastTitle;
			final String message = logString;
			// Below Android 6 the error is shown as a system-alert dialog; from Android 6 on it is
			// a long toast. Both are posted to the main looper because the worker runs off the
			// main thread and UI must be shown on it.
			if (!DeviceUtil.isAndroid6OrAbove()) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder ad = new AlertDialog.Builder(context);
						ad.setMessage(message).setTitle(title);
						AlertDialog dialog = ad.create();
						// The system-alert window type lets the dialog appear from a non-activity
						// context. Any failure in show() is swallowed, so the error then appears
						// only in the log.
						dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						try {
							dialog.show();
						} catch (Exception ex) {

						}
					}
				});
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, title + " - " + message, Toast.LENGTH_LONG).show();
					}
				});
			}
			return;
		}
		Configs cfg = application.getConfigs();
		// Written before the debug check below, so the client id and opt-in days are kept even
		// when the rest of the config is ignored.
		cfg.getClientConfig().setGuid(configResult.getClid());
		application.getConfigs().getCommunicationConfig().setUpdateOptinDays(configResult.getUpdateOptinDays());

		if (cfg.getDebugConfig().isDebugConfig() && !configResult.getUsingDebugConf()) {
			Logger.logError(TAG, "Debug config is set in the debug dialog and a new conf is received from the server, the new conf is ignored");
			return;
		}
		// A changed sclid is stored. If there is no change list, or the new sclid equals the
		// change list's cclid, the change list is reset to an empty package list and the
		// packageRemovedOrCleared flag is cleared. Example: stored sclid 5, received 6, change
		// list cclid 6, so the list is reset.
		if (configResult.getSclid() != cfg.getCommunicationConfig().getSclid()) {
			cfg.getCommunicationConfig().setSclid(configResult.getSclid());
			if (cfg.getHostAppConfig().getChangeList() == null
					|| cfg.getCommunicationConfig().getSclid() == cfg.getHostAppConfig().getChangeList().getCclid()) {
				ClientPackages clientPackages = new ClientPackages();
				clientPackages.setPackages(new ArrayList<String>());
				cfg.getHostAppConfig().setChangeList(clientPackages);
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("packageRemovedOrCleared", false).apply();
			}
		}
		cfg.getAdConfig().setFbClickZone(configResult.getFbClickZone());
		cfg.getFeaturesConfig().parseFlagString(configResult.getFeatureSet());
		cfg.getCommunicationConfig().setCfgCT(configResult.getCompletedCallTimeConstantMs());
		cfg.getCommunicationConfig().setCstid(configResult.getCstid());
		cfg.getCommunicationConfig().setClientTimeout(configResult.getClientTimeout());
		cfg.getCommunicationConfig().setCalltime(configResult.getCalltime());
		cfg.getFeaturesConfig().setCountryListForHistoryFact(configResult.getHistoryFactCountryList());
		cfg.getCommunicationConfig().setAlarmIntervalHours(configResult.getAlarmManagerInterval());
		cfg.getAftercallConfig().setExitAfterInterstitial(configResult.getShouldExitAfterInterstitial());
		cfg.getFeaturesConfig().setServerBlockControl(configResult.getServerBlockControl());
		cfg.getFeaturesConfig().setBlockIsMuteEnabled(configResult.getBlockIsMuteEnabled());
		cfg.getAdConfig().setFanNumber(configResult.getFanLayout());
		// Server quotes are taken only when no quotes are stored yet and the device language is
		// English. Quotes already stored are never replaced here.
		if ((cfg.getFeaturesConfig().getQuotes() == null || cfg.getFeaturesConfig().getQuotes().length() == 0)
				&& Locale.getDefault().getLanguage().equals("en")) {
			cfg.getFeaturesConfig().setQuotes(configResult.getQuotes());
		}
		cfg.getCommunicationConfig().setCommunicationRetryCount(configResult.getRetryCount());
		cfg.getCommunicationConfig().setSearchThrottle(configResult.getSearchThrottle());
		cfg.getCommunicationConfig().setLogLevelString(configResult.getLogLevel());
		cfg.getCommunicationConfig().setLogAsync(configResult.getLogAsync());
		cfg.getCommunicationConfig().setCommAsync(configResult.getCommAsync());
		cfg.getAftercallConfig().setFrequencyRange(
				configResult.getFrequencyRange());
		cfg.getAdConfig().setBlockTime(configResult.getBlockTime());
		cfg.getCommunicationConfig().setServerForceDefaultUI(configResult.getForceDefaultUi());
		cfg.getPermissionsConfig().setReviewDialog(configResult.getReviewDialog());
		cfg.getCommunicationConfig().setStatSendingInterval(configResult.getStatSendInterval());
		cfg.getAftercallConfig().setCarouselItems(configResult.getCarouselItens());
		cfg.getAftercallConfig().setAftercallDelayThreshold(configResult.getAftercallDelayThreshold());
		cfg.getHostAppConfig().setHostAppTag(configResult.getHostAppTag());
		cfg.getWicConfig().setWicType(configResult.getWicType());
		cfg.getAdConfig().setInterstitialMinimumDelay(configResult.getInterstitialMinDelay());
		cfg.getPermissionsConfig().setAskAutoRun(configResult.getAskAutoStart());
		cfg.getCommunicationConfig().setDispatchEventsInterval(configResult.getDispatchEventsInterval());
		cfg.getCommunicationConfig().setLtvEnabled(configResult.getLtvEnabled());

		cfg.getAdConfig().setTimeForAccidentalAdClick(configResult.getTimeForAccidentalAdClick());
		cfg.getAdConfig().setTimeForAccidentalAdClickOne(configResult.getTimeForAccidentalAdClickOne());
		cfg.getAdConfig().setTimeForAccidentalAdClickTwo(configResult.getTimeForAccidentalAdClickTwo());

		cfg.getFeaturesConfig().setAftercallPagerItems(configResult.getAftercallPagerItems());
		cfg.getFeaturesConfig().setWicPagerItems(configResult.getWicPagerItems());
		cfg.getAftercallConfig().setAftercallFeatureTimer(configResult.getFeatureCardviewTimes());
		cfg.getAdConfig().setCustomAdReporting(configResult.getCustomAdReporting());
		cfg.getCommunicationConfig().setShowSeeCallInfo(configResult.getShowSeeCallInfo());
		cfg.getCommunicationConfig().setServerInstallProtection(configResult.getServerInstallProtection());

		// Runs after the server's pager items were stored, so in debug mode these fixed lists
		// replace them.
		if (cfg.getDebugConfig().isDebugConfig()) {
			cfg.getFeaturesConfig().setAftercallPagerItems("calendarlauncher,sms,native,reminder,mutemic,muteringtone");
			cfg.getFeaturesConfig().setWicPagerItems("native,cards,sms,native,reminder,more");
		}

		if (configResult.getWicType() != null) {
			cfg.getWicConfig().setWicType(configResult.getWicType());
		}

		if (configResult.getStatsUrl() != null) {
			cfg.getCommunicationConfig().setStatsUrl(configResult.getStatsUrl());
		}

		// -1 leaves the stored stats flag untouched, 0 disables stats, and 1 or any other value
		// enables them. Example: 2 enables.
		if (configResult.getStatsEnabled() != -1) {
			switch (configResult.getStatsEnabled()) {
				case 0: {
					cfg.getCommunicationConfig().setStatsEnabled(false);
				}
				break;
				case 1: {
					cfg.getCommunicationConfig().setStatsEnabled(true);
				}
				break;
				default:
					cfg.getCommunicationConfig().setStatsEnabled(true);
					break;
			}
		}
		// A stored load type of 0 is raised to 1 before the comparison further down. So stored 0
		// with received 1 does not count as a switch, while stored 0 with received 4 does.
		if (application.getConfigs().getAdConfig().getLoadType() == 0) {
			application.getConfigs().getAdConfig().setLoadType(1);
		}
		cfg.getWicConfig().setHasShare(configResult.getHasShare());
		cfg.getWicConfig().setContactImage(configResult.getHasContactImage());
		cfg.getCommunicationConfig().setCfgBannerTesting(configResult.getAddt());
		if (configResult.getApid() != null) {
			cfg.getClientConfig().setAppId(configResult.getApid());
		}

		cfg.getAdConfig().setEnableCache(configResult.getEnableCache());

		cfg.getHostAppConfig().setBadgeEnabled(configResult.getBadgeEnabled());
		cfg.getCommunicationConfig().setLastRun(System.currentTimeMillis());

		Logger.logDebug(TAG, "procesConfig() serverConfig.getRet() = " + configResult.getRet() + ", getCfgSrvHandshake() = " + application.getConfigs().getClientConfig().isSrvHandshakeEnabled());
		// This stat is sent once per install, and only when commAsync, which was just set from
		// this reply, is on. commit() writes the marker synchronously so a second run cannot send
		// it again.
		SharedPreferences sharedPreferences = context.getSharedPreferences("cdo_test_converstion_stat", Context.MODE_PRIVATE);
		if (!sharedPreferences.getBoolean("first_init_start_call", false) && cfg.getCommunicationConfig().isCommAsync()) {
			StatsReceiver.broadcastStats(context, "first_sdk_start_call", null);
			sharedPreferences.edit().putBoolean("first_init_start_call", true).commit();
		}
		// The return code is always 0 here because non-zero codes returned earlier. This block
		// therefore runs on the first config that arrives while the handshake flag is still off:
		// it turns the handshake on, marks the SDK initialized and tells the events manager that
		// loading finished.
		if (configResult.getRet() == 0 && !application.getConfigs().getClientConfig().isSrvHandshakeEnabled()) {
			application.getConfigs().getClientConfig().setSrvHandshakeEnabled(true);
			cfg.getClientConfig().setSdkInitialized(true);
			CalldoradoEventsManager.getInstance().finishedLoadingSDK(context);
			SharedPreferences prefs = context.getSharedPreferences("conversion_prefs", Context.MODE_PRIVATE);

			// The first-handshake stats are sent once, guarded by their own preference, and only
			// when commAsync is on. A campaign variant is sent first for users who are not
			// organic.
			if (!prefs.getBoolean("firstHandshakeSent", false) && cfg.getCommunicationConfig().isCommAsync()) {
				if (!CampaignUtil.isOrganicUser(context)) {
					StatsReceiver.broadcastStats(context, "sdk_first_handshake_campaign", null);
				}
				StatsReceiver.broadcastStats(context, "sdk_first_handshake", null);
				prefs.edit().putBoolean("firstHandshakeSent", true).commit();

				// If in dark mode, send a stat
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// uiMode is masked down to its night bits; dark mode counts only when they
					// equal UI_MODE_NIGHT_YES. The check runs only on Android 10 and above.
					int currentNightMode = context.getResources().getConfiguration().uiMode
							& Configuration.UI_MODE_NIGHT_MASK;
					if (currentNightMode == Configuration.UI_MODE_NIGHT_YES)
						Calldorado.sendStat(context, "dark_mode_enabled");
				}
			}
		}

		cfg.getAdConfig().setAdClickBehaviour(configResult.getAdClickBehaviour());
		TargetingHelper.prepareSettings(context);
		TargetingHelper.mergeConfigSections(context);
		cfg.getPermissionsConfig().setReOptinEnable(configResult.getReoptinEnable());
		cfg.getPermissionsConfig().setTutelaEnabled(configResult.getIsTutelaEnabled());
		cfg.getCommunicationConfig().setCfgCTx(configResult.getContextTimeMs());
		cfg.getCommunicationConfig().setKillSwitch(configResult.getKill());

		// The comparison is made before the received load type overwrites the stored one. After a
		// switch, load type 4 schedules the ad-loading job, 3 initializes ads directly, and other
		// values do nothing more.
		boolean loadTypeSwitched = cfg.getAdConfig().getLoadType() != configResult.getLoadType();
		cfg.getAdConfig().setLoadType(configResult.getLoadType());

		Logger.logDebug(TAG, "SDK loadtype=" + cfg.getAdConfig().getLoadType() + ", new loadtype=" + loadTypeSwitched);

		if (loadTypeSwitched) {
			if (cfg.getAdConfig().getLoadType() == 4) {
				com.calldorado.ad.AdLoadingJobService.scheduleAdLoadingJob(context, "INIT_SDK_INTENT");
			} else if (cfg.getAdConfig().getLoadType() == 3) {
				app.core.AdsInitKt.initAds(context);
			}
		}

		// A changed server tag initializes ads as well. This is independent of the load-type
		// switch above, so both can run in one reply.
		boolean ppiSwitched = configResult.getServerTag() != cfg.getAdConfig().getServerTag();
		cfg.getAdConfig().setServerTag(configResult.getServerTag());

		if (ppiSwitched) {
			app.core.AdsInitKt.initAds(context);
		}

		cfg.getPermissionsConfig().setReActivateNotificationConditions(configResult.getReactivateNotificationConditions());
		// A config without a card list keeps the stored one; card lists mostly arrive as their
		// own "cardlist" reply item (processAcList).
		if (configResult.getCardList() != null) {
			cfg.getAftercallConfig().setCardList(
					configResult.getCardList());
			cfg.getAftercallConfig().setCardList(
					configResult.getCardList());
		}

		cfg.getCommunicationConfig().setSendStatsLimit(configResult.getSendStatsLimit());
		cfg.getCommunicationConfig().setTenjinEnabled(configResult.getTenjin());
		cfg.getCommunicationConfig().setTenjinConditions(configResult.getTjConditions());
		cfg.getCommunicationConfig().setWorkManagerInterval(configResult.getWorkManagerInterval());
		cfg.getCommunicationConfig().setStatBundleSize(configResult.getStatBundleSize());
		cfg.getAftercallConfig().setSwipingEnabled(configResult.getSwipingEnabled());
		cfg.getAdConfig().setInterstitialInApp(configResult.getInterstitialInApp());
		cfg.getAdConfig().setAdOverlayConfig(configResult.getBannerOverlay());
		cfg.getCommunicationConfig().setWorkManagerInterval(configResult.getWorkManagerInterval());
		cfg.getCommunicationConfig().setStatBundleSize(configResult.getStatBundleSize());
		cfg.getAftercallConfig().setSwipingEnabled(configResult.getSwipingEnabled());
		cfg.getAdConfig().setInterstitialInApp(configResult.getInterstitialInApp());
		cfg.getAdConfig().setAdOverlayConfig(configResult.getBannerOverlay());
		cfg.getAdConfig().setTargetingPriority(configResult.getTargetingPriority());
		cfg.getAdConfig().setMaxAdClicksPerDay(configResult.getMaxAdClicksPerDay());
		cfg.getWicConfig().setUseActivityWic(configResult.getUseActivityWic());
		cfg.getWicConfig().setUseOverlayWic(configResult.getUseOverlayWic());
		cfg.getPermissionsConfig().setReOptinDialogConditions(configResult.getReoptinDialogConditions());
		cfg.getPermissionsConfig().setReActivateDialogConditions(configResult.getReactivateDialogConditions());
		cfg.getPermissionsConfig().setReOptinNotificationConditions(configResult.getReoptinNotificationConditions());
		cfg.getAdConfig().setInterstitialMaxTries(configResult.getInterstitialMaxTries());
		cfg.getWicConfig().setUseAb(configResult.getUseAb());
		cfg.getAftercallConfig().setShouldUseNewAftercallLayout(configResult.getNewAftercallLayout());
		cfg.getWicConfig().setSearchOnWicEnabled(configResult.getWicSearchEnabled());
		cfg.getAftercallConfig().setBlockHomeEnabled(configResult.getIsBlockHomeEnabled());
		cfg.getAftercallConfig().setNativeAction(configResult.getNativeAction());

		cfg.getHostAppConfig().setDeleteMyDataVisible(configResult.getDeleteMyDataVisible());
		cfg.getHostAppConfig().setSupportEmailAddress(configResult.getSupportEmailAddress());
		cfg.getHostAppConfig().setSupportVisible(configResult.getSupportVisible());
		cfg.getClientConfig().setReportIssueMenu(configResult.getShouldShowSettingsReport());
		cfg.getCommunicationConfig().setUmlautEnabled(configResult.getUmlautEnabled());
		cfg.getHostAppConfig().setSupportEmailServerEnabled(configResult.getSupportEmailEnabled());
		cfg.getCommunicationConfig().setUmlautConnectivityTest(configResult.getUmlautConnectivityTest());
		cfg.getCommunicationConfig().setUmlautCoverageMapper(configResult.getUmlautCoverageMapper());
		cfg.getCommunicationConfig().setUmlautVoice(configResult.getUmlautVoice());
		cfg.getCommunicationConfig().setUmlautAppUsage(configResult.getUmlautAppUsage());
		cfg.getCommunicationConfig().setUmlautTrafficAnalyzer(configResult.getUmlautTrafficAnalyzer());
		cfg.getCommunicationConfig().setUmlautWifiScan(configResult.getUmlautWifiScan());
		cfg.getCommunicationConfig().setUmlautTraceRoute(configResult.getUmlautTraceroute());
		cfg.getCommunicationConfig().setUmlautBackgroundTest(configResult.getUmlautBackgroundTest());
		cfg.getAdConfig().setWaterfallSprintEnabled(configResult.getWaterfallSprintEnabled());
		cfg.getAdConfig().setWaterfallSprintTimeoutDfp(configResult.getWaterfallSprintTimeoutDfp());
		cfg.getAdConfig().setWaterfallSprintTimeoutFacebook(configResult.getWaterfallSprintTimeoutFacebook());
		cfg.getAftercallConfig().setInListAds(configResult.getInListAds());

		// The update opt-in values are stored only while a third-party library is still unaccepted
		// and umlaut support is enabled. The umlaut flag was set from this same reply a few lines
		// above.
		if (ThirdPartyLibraries.hasUnacceptedLibrary(context) && cfg.getCommunicationConfig().isUmlautEnabled()) {
			cfg.getCommunicationConfig().setUpdateOptinEnabled(configResult.getUpdateOptinEnabled());
			cfg.getCommunicationConfig().setUpdateOptinTarget(configResult.getUpdateOptinTarget());
			cfg.getCommunicationConfig().setUpdateOptinTypes(configResult.getUpdateOptinTypes());
			cfg.getCommunicationConfig().setUpdateOptinDays(configResult.getUpdateOptinDays());
			cfg.getCommunicationConfig().setResetUpdateOptin(false);
		}

		// The sync trigger is compared before it is cleared at the end of this method, so each
		// "install" or "update" trigger is acted on by one config reply only.
		if (cfg.getCommunicationConfig().getSyncTrigger().equals("install") && !PermissionsUtil.isCalldoradoAccepted(context)) {
			PermissionsUtil.setDialogActivationDate(context, cfg.getPermissionsConfig().getReOptinDialogConditions());
		}

		if (cfg.getCommunicationConfig().getSyncTrigger().equals("update")) {
			cfg.getCommunicationConfig().setUpdateFlag(false);
		}

		// The conditions are semicolon-separated key=value pairs. "default=5;locked=10" sets a
		// default WIC delay of 5 and a locked-screen delay of 10. An entry that contains neither
		// word is skipped. A malformed entry ends the loop, and entries before it stay applied.
		if (!TextUtils.isEmpty(configResult.getTutelaConditions())) {
			try {
				for (String tutelaCondition : configResult.getTutelaConditions().split(";")) {
					int value = Integer.valueOf(tutelaCondition.split("=")[1]);
					if (tutelaCondition.contains("default")) {
						cfg.getWicConfig().setDefaultWicDelay(value);
					} else if (tutelaCondition.contains("locked")) {
						cfg.getWicConfig().setLockedScreenWicDelay(value);
					}
				}
			} catch (Exception e) {
				Logger.logError(TAG, e.getMessage());
			}
		}

		// Reoptin notifications, the aftercall notification list and third-party libraries are
		// handled only after every setting above has been stored, so they read the new values.
		NotificationUtil.scheduleReoptinNotifications(context);
		NotificationUtil.initAftercallNotificationList(cfg);
		application.getThirdPartyLibraries().runThirdPartyLibraries(context, "endreceiver config");
		cfg.getCommunicationConfig().setSyncTrigger("");

		// Branding and forced test ads can only be switched on by a reply here; a false value
		// leaves the stored flag as it was.
		if (configResult.getBrandingEnabled()) {
			cfg.getAftercallConfig().setBrandingEnabled(true);
		}

		if (configResult.getServerForceTestAd()) {
			cfg.getClientConfig().setTestAdServerForced(true);
		}

		if (cfg.getCommunicationConfig().isShowSeeCallInfo()) {
			CalldoradoPermissionHandler.sendCallback(context, null, null, null);
		}
	}

	/**
	 * Stores a search result and completes whichever search is waiting for it. Manual searches
	 * report to ManualSearchManager. Call-triggered searches are stored under
	 * AbstractReceiver.lock; if a search is still marked running, scraping may start and the
	 * waiting threads are woken.
	 */
	private void processSearch(@NonNull Search search, @NonNull Data intent) {
		PrefsUtil.markInvestigationTime(context, "INVESTIGATION_KEY_SERVER_RESULT");
		boolean searchFromWic = intent.getBoolean("searchFromWic", false);

		CalldoradoApplication cdoApplication = CalldoradoApplication.getInstance(context);

		// The formatted phone is derived from the number currently held in the phone state and
		// written back there, so later readers see the same formatted form.
		Search.applyFormattedPhone(cdoApplication.getPhoneState().getPhoneNumber(), search);
		cdoApplication.getPhoneState().setFormattedNumber(search.getFormattedPhone());

		Configs cfg = cdoApplication.getConfigs();

		Logger.logDebug(TAG, "cfg.isManualSearch()=" + cfg.getCommunicationConfig().isManualSearch());
		if (cfg.getCommunicationConfig().isManualSearch()) {
			// A result without a first phone number gets one derived from its own formatted phone.
			if (search.getFirstPhoneNumber() == null || search.getFirstPhoneNumber().isEmpty()) {
				Search.applyFormattedPhone(search.getFormattedPhone(), search);
			}
			if (searchFromWic) {
				Logger.logDebug(TAG, "searchFromWic=true");
				cfg.getWicConfig().setSearch(search, TAG + " 1");
			} else {
				cfg.getCommunicationConfig().setSearch(search, TAG + " 1");
			}
			// The manual path clears searchRunning without taking the lock or notifying waiters,
			// and reports success only for return code 0.
			AbstractReceiver.searchRunning = false;
			if (search.getReturnCode() == 0) {
				Logger.logDebug(TAG, "search.getRet() == 0");
				ManualSearchManager.getInstance(context).handleSearchSuccess(searchFromWic);
			} else {
				ManualSearchManager.getInstance(context).handleSearchFailed("ERROR_SERVER_NO_RESULT");
			}
		} else {
			// The result is stored while holding the lock, so a thread woken by notifySearchReady
			// already finds it in the config. A WIC search is stored in both configs.
			synchronized (AbstractReceiver.lock) {
				Logger.logDebug(TAG, "Lock held by processSearch: " + AbstractReceiver.lock.isHeldByCurrentThread());
				if (search.getFirstPhoneNumber() == null || search.getFirstPhoneNumber().isEmpty()) {
					Search.applyFormattedPhone(search.getFormattedPhone(), search);
				}

				if (searchFromWic) {
					cfg.getWicConfig().setSearch(search, TAG + " 2");
				}

				cfg.getCommunicationConfig().setSearch(search, TAG + " 2");
				// If no search is marked running any more, the result is still stored, but no
				// scraping starts and no waiter is woken.
				if (AbstractReceiver.searchRunning) {
					// Scrape when the server found nothing or only a zx-phone result
					if (search.isUseScrap() && (search.getReturnCode() != 0
							|| (search.getItems().size() > 0 && search.getItems().get(0).getDatasourceId().equals("zx-phone")))) {
						Logger.logDebug(TAG, "seach = " + search.isUseScrap());
						String number = CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber();
						Logger.logDebug(TAG, "Scrapping number: " + number);
						// A null country means no scraping service is started. The waiters are
						// woken either way.
						final Country country = TelephonyUtil.extractCountryFromNumber(context, search, number);

						if (country != null) {
							Logger.logDebug(TAG, "Scrapping Country: " + country.toString());
							Intent scrapingIntent = new Intent(context, DataUtilityService.class);
							scrapingIntent.putExtra("country", country.getName());
							scrapingIntent.putExtra("prefix", country.getCountryCode());
							scrapingIntent.putExtra("number", number);
							try {
								// startService can throw when the app may not start a service at
								// that moment; the error is only printed and notifySearchReady
								// still follows.
								context.startService(scrapingIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					notifySearchReady();
				}
			}
		}
	}

	/**
	 * Must be called while holding AbstractReceiver.lock: notifyAll throws
	 * IllegalMonitorStateException otherwise, and its only caller runs inside the synchronized
	 * block of processSearch. The flag is cleared before notifyAll, so woken threads see the
	 * search as finished. The loop over the pool only logs thread names.
	 */
	private void notifySearchReady() {
		if(AbstractReceiver.searchRunning) {
			Logger.logDebug("ReceiverThread", "Search ready. Notifying threads.");
			for (Thread t : AbstractReceiver.pool) {
				Logger.logDebug("ReceiverThread",
						"Notifying " + t.getName());
			}
			AbstractReceiver.searchRunning = false;
			Search.notifySearchUpdate(context);
			AbstractReceiver.lock.notifyAll();
		} else {
			Logger.logWarning("ReceiverThread", "searchActive was already false when the reply arrived...");
		}
	}

	/**
	 * The billing info is stored before GoogleSyncService is started. If the start throws, the
	 * error is printed and the info stays stored.
	 */
	private void processGoogleSync(@NonNull SkuInfo skuInfo) {
		application.getConfigs().getCommunicationConfig().setBillingInfo(skuInfo);

		final Intent syncIntent = new Intent(context, GoogleSyncService.class);
		try {
			context.startService(syncIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processAde(@NonNull ItemList itemList) {
		application.getTargetingStore().setNameLists(itemList);
	}

	/**
	 * Replaces the current targeting result and marks a single target as available.
	 */
	private void processStateFlag(@NonNull ApiResult apiResult) {
		TargetingStore targetingStore = application.getTargetingStore();
		targetingStore.setTargetingCurrent(apiResult);
		targetingStore.setSingleTargetAvailable(true);
	}

	private void processNyz(@NonNull ApiResponse apiResponse) {
		application.getTargetingStore().setHistoric(apiResponse);
	}

	private void processSectionConfig(@NonNull FollowUpLists screenSet) {
		application.getConfigs().getAftercallConfig().setFollowUpLists(screenSet);
	}

	private void processBsiSettings(@NonNull ScreenSet screenSet) {
		application.getConfigs().getClientConfig().setViewPagerLists(screenSet);
	}

	/**
	 * Replaces the stored card list, the same field that a config carrying a card list also
	 * writes.
	 */
	private void processAcList(@NonNull CardList acList){
		Configs cfg = application.getConfigs();
		Logger.logDebug(TAG, "acList=" + CardList.toJson(acList).toString());
		cfg.getAftercallConfig().setCardList(acList);
	}

	/**
	 * Stores the received host app data, then sends an explicit broadcast to each receiver in any
	 * package that is registered for the thirdparties configs action. The same Intent object is
	 * reused with a new component each time. An exception stops the remaining broadcasts, but the
	 * data is already stored.
	 */
	private void processGetHostAppData(@NonNull HostAppDataConfig hostAppData){
		if(HostAppDataConfig.toJson(hostAppData) != null){
			Logger.logDebug(TAG, "processGetHostAppData = " + HostAppDataConfig.toJson(hostAppData).toString());
		}
		Configs cfg = application.getConfigs();
		cfg.getHostAppConfig().setHostAppDataConfig(hostAppData);

		try {
			Intent intent = new Intent();
			intent.setAction("com.calldorado.thirdparties.configs");
			List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(intent, 0);
			for (ResolveInfo resolveInfo : resolveInfos) {
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
				context.sendBroadcast(intent);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Merges the pending host app data into the current data by key: an existing key gets the
	 * pending value, and a new key is appended. Example: current a=1,b=2 with pending b=3,c=4
	 * gives a=1,b=3,c=4. The merged list is saved and the pending copy cleared. If anything
	 * throws, for example a missing list, only the message is logged and the pending copy is kept.
	 */
	private void processPutHostAppData(){
		Configs cfg = application.getConfigs();
		try {
			HostAppDataConfig currentConfigs = cfg.getHostAppConfig().getHostAppDataConfig();
			HostAppDataConfig pendingConfigs = cfg.getHostAppConfig().getTempHostAppDataConfig();
			for (int i = 0; i < pendingConfigs.getList().size(); i++) {
				HostAppData pReplace = pendingConfigs.getList().get(i);
				int index = -1;
				for (int j = 0; j < currentConfigs.getList().size(); j++) {
					HostAppData itr = currentConfigs.getList().get(j);
					if (itr.getKey().equals(pReplace.getKey())) {
						index = j;
						break;
					}
				}
				if (index != -1) {
					currentConfigs.getList().get(index).setValue(pReplace.getValue());
				} else {
					currentConfigs.getList().add(pReplace);
				}
			}
			cfg.getHostAppConfig().setHostAppDataConfig(currentConfigs);
			cfg.getHostAppConfig().setTempHostAppDataConfig(null);
			Logger.logDebug(TAG, "processPutHostAppData = " + HostAppDataConfig.toJson(currentConfigs).toString());
		}catch (Exception e){
			Logger.logError(TAG,e.getMessage());
		}
	}

	/**
	 * A null or empty address list resets the server address. A non-empty list is stored and
	 * resets the FB click zone to 0, so when a config in the same reply also set that zone,
	 * whichever item comes later decides it.
	 */
	private void processList(ServerAddress serverAddress){
		Configs cfg = application.getConfigs();
		if (serverAddress == null || serverAddress.getAddressList() == null || serverAddress.getAddressList().size() == 0) {
			cfg.getCommunicationConfig().resetServerAddress(false);
		}else{
			cfg.getCommunicationConfig().setServerAddress(serverAddress);
			cfg.getAdConfig().setFbClickZone(0);
		}
	}

	/**
	 * Only an XML reply with return code 0 is stored and then parsed; other codes are only logged.
	 */
	private void processXml(@NonNull CalldoradoXML xml){
		Logger.logDebug(TAG, "return code: " + xml.getRet());
		if (xml.getRet() == 0) {
			XMLAttributes xa = XMLAttributes.getInstance(context);
			xa.setXml(context, xml);
			xa.parseXML(xml);
		}
	}
	
	/**
	 * Stores the package info, logs each record, then passes the same object to ProtectionSender.
	 */
	private void processPackageInfo(@NonNull ApiPackage apiPackage){
		application.getConfigs().getHostAppConfig().setPackageInfo(apiPackage);
		Logger.logDebug(TAG, "processPackageInfo" + apiPackage.getPkid());
		for (ClientRecord packag : apiPackage.getItems()) {
			Logger.logDebug(TAG, "processPackageInfo packag.getId(): " + packag.getAppId());
			Logger.logDebug(TAG, "processPackageInfo  packag.getClid(): " + packag.getClientId());
			Logger.logDebug(TAG, "processPackageInfo packag.getApid():" + packag.getName());
		}
		new ProtectionSender().send(context, apiPackage);
	}

	/**
	 * On an error string or an empty reply, the error path counts the failed communication, clears the
	 * init's started mark while no handshake has succeeded, clears the running flag under the lock and
	 * wakes all waiters, so no thread stays blocked. Otherwise the items
	 * are applied in reply order.
	 */
	public void processReplies(String errorString, List<Object> reply, @NonNull Data intent) {
		// The checks below are ordered so that an error string wins even when some items were
		// parsed.
		Logger.logTiming(TAG);
		if (errorString != null || reply == null || reply.size() == 0) {
			if(reply == null || reply.size() == 0) Logger.logDebug(TAG, "ERROR!!!!! reply list is empty or null!!");
			Logger.logDebug(TAG, "ERROR!!!!! COMM_END COMMUNICATION ERROR: " + errorString);
			synchronized (AbstractReceiver.lock) {
				application.getConfigs().getCommunicationConfig().incrementPendingCommFailed();
				// Until a handshake succeeds, the failed reply was the init's: the next start or
				// heartbeat sends it again.
				if (!application.getConfigs().getClientConfig().isSrvHandshakeEnabled()) {
					application.getConfigs().getClientConfig().setCallDoradoStartCalled(false);
				}
				AbstractReceiver.searchRunning = false;
				CalldoradoEventsManager.getInstance().onLoadingError(errorString, context);
				AbstractReceiver.lock.notifyAll();
			}
		} else {

			Logger.logDebug(TAG, "comm ok ");
			// A successful exchange resets the retention state before any item is applied.
			application.getConfigs().getCommunicationConfig().resetRetention();
			// The order of items decides the outcome where two of them write the same field, such
			// as a config and a server address both setting the FB click zone. An item of a type
			// not listed here is skipped without notice.
			for (Object replyItem : reply) {
				if (replyItem instanceof ServerConfig) {
					processConfig((ServerConfig) replyItem);
				} else if (replyItem instanceof Search) {
					Logger.logDebug(TAG, "reply = " + reply);
					processSearch((Search) replyItem, intent);
				} else if (replyItem instanceof ItemList) {
					processAde((ItemList) replyItem);
				} else if (replyItem instanceof ApiResult) {
					processStateFlag((ApiResult) replyItem);
				} else if (replyItem instanceof ApiResponse) {
					processNyz((ApiResponse) replyItem);
				} else if (replyItem instanceof ServerAddress) {
					processList((ServerAddress) replyItem);
				} else if (replyItem instanceof SkuInfo) {
					processGoogleSync((SkuInfo) replyItem);
				} else if (replyItem instanceof CalldoradoXML) {
					processXml((CalldoradoXML) replyItem);
				} else if (replyItem instanceof ApiPackage) {
					processPackageInfo((ApiPackage) replyItem);
				} else if (replyItem instanceof PackageSet) {
					processInitializedApps((PackageSet) replyItem);
				} else if (replyItem instanceof FollowUpLists) {
					processSectionConfig((FollowUpLists) replyItem);
				} else if (replyItem instanceof ScreenSet) {
					processBsiSettings((ScreenSet) replyItem);
				} else if (replyItem instanceof CardList) {
					processAcList((CardList) replyItem);
				} else if (replyItem instanceof HostAppDataConfig) {
					processGetHostAppData((HostAppDataConfig) replyItem);
				} else if (replyItem instanceof String) {
					// String items act as commands, and each of the three checks below runs
					// independently. "referral" and "kill-staging" match ignoring case;
					// "dynamic-config-put" must match exactly.
					String replyCommand = (String) replyItem;
					if ("referral".equalsIgnoreCase(replyCommand)) {
						application.getConfigs().getCommunicationConfig().setGooglePlayReferralSent(true);
						Logger.logDebug(TAG, "ReferrerTrack = received by server");
					}
					if ("kill-staging".equalsIgnoreCase(replyCommand)) {
						// Staging is killed only while no debug config is active; in debug mode
						// the flag is written back to false.
						application.getConfigs().getCommunicationConfig().setKillStaging(!application.getConfigs().getDebugConfig().isDebugConfig());
					}
					if ("dynamic-config-put".equals(replyCommand)) {
						processPutHostAppData();
					}
				}
			}
			// Runs after every item has been applied, so the send check sees the updated configs.
			new ConfigSender().checkForSend(context, TAG);
		}
	}


	@Nullable
	@Override
	public Object doWork(@NonNull Continuation<? super Result> continuation) {
		Logger.logDebug(TAG, " communication work started ...");

		String senderPid = null;
		Data intent = getInputData();

		try {
			senderPid = intent.getString("senderClidInit");
		} catch (Exception e) {
			Logger.logDebug(TAG, "No senderPid - old client");
		}

		// Ignored replies leave any waiting threads to be woken by some later reply or error,
		// because only processReplies releases them.
		if (senderPid != null && senderPid.equals(application.getConfigs().getClientConfig().getGuidInit())) {
			processReply(intent);
		} else {
			Logger.logDebug(TAG, "SenderGuidInit (" + senderPid + ") != Application bndi (" + application.getConfigs().getClientConfig().getGuidInit() + "). Ignore");
		}

		return Result.success();
	}
}
