/*
 * Finds out whether the install is organic or from a campaign by reading the Play install referrer
 * and the advertising ID and storing both in the shared Configs. checkReferrer is the entry point:
 * it starts the advertising-ID task and, if no referral is stored yet, the install-referrer
 * connection. Each async callback reports to the ReferralListener only when the other value is
 * already stored, so the listener is normally called once both have arrived. isOrganicUser and
 * isInvalidReferrer classify the stored referral by substring.
 */
package com.calldorado.util;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import app.core.AdvertisingIdTask;
import app.core.Logger;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.history.HistoryUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CampaignUtil {
    /**
     * Substrings looked for in the stored referral. For example,
     * "utm_source=google-play&utm_medium=organic" counts as organic, and any referral containing
     * "gclid" counts as a campaign.
     */
    public static final String ORGANIC_REFERRAL_KEY = "utm_medium=organic";
    public static final String VALID_CAMPAIGN_REFERRAL_KEY = "gclid";
    private final static String TAG = "CampaignUtil";
    /**
     * Static lock shared with the synchronized checkReferrer; it is released when
     * checkReferrer returns or throws.
     */
    public static Lock lock = new ReentrantLock();

    /**
     * Checks the Google Play install referral and reports to the listener
     * whether the user is organic
     *
     * @param listener OrganicListener, Listener for organic user
     */
    public static void isOrganicUser(final Context context, final Calldorado.OrganicListener listener) {
        // With a null listener no referrer check starts at all. The string handed to the callback
        // is ignored and the answer is recomputed from the stored referral, so an empty referral
        // after a failed lookup reports false.
        if (listener != null) {
            checkReferrer(context, org -> {
                listener.isUserOrganic(isOrganicUser(context));
            });
        }
    }

    /**
     * @return boolean, If organic user then true else false
     */
    public static boolean isOrganicUser(Context context) {
        Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
        if (!TextUtils.isEmpty(cfg.getCommunicationConfig().getGooglePlayReferral()) && cfg.getCommunicationConfig().getGooglePlayReferral().contains(ORGANIC_REFERRAL_KEY)) {
            return true;
        }
        return false;
    }

    // True unless the stored referral contains a campaign click id
    public static boolean isInvalidReferrer(Context context) {
        Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
        // An empty referral also gives true here, so only a referral such as
        // "gclid=xyz&utm_source=google" gives false.
        if (!TextUtils.isEmpty(cfg.getCommunicationConfig().getGooglePlayReferral()) && cfg.getCommunicationConfig().getGooglePlayReferral().contains(VALID_CAMPAIGN_REFERRAL_KEY)) {
            return false;
        }
        return true;
    }

    /**
     * The class monitor and the static lock are both held while the requests are started, so
     * concurrent callers start their requests one at a time.
     */
    public synchronized static void checkReferrer(Context context, final ReferralListener referralListener) {
        lock.lock();
        try {
        final Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
        Logger.logDebug(TAG, "checkReferrer sent: " + cfg.getCommunicationConfig().isGooglePlayReferralSent()
                + ", referral: " + cfg.getCommunicationConfig().getGooglePlayReferral()
                + ", Advertisement ID: " + cfg.getAdConfig().getAdvertisingId());
        // No referral is stored yet, so the request time is recorded for the delay measurement.
        // The advertising-ID task gets the listener only if no ID is stored; otherwise the
        // referrer callback sees the stored ID and reports.
        if (TextUtils.isEmpty(cfg.getCommunicationConfig().getGooglePlayReferral())) {
            cfg.getCommunicationConfig().setApiReferrerTimestamp(System.currentTimeMillis());
            if (TextUtils.isEmpty(cfg.getAdConfig().getAdvertisingId())) {
                executeAdvertisementTask(context, referralListener);
            } else {
                executeAdvertisementTask(context, null);
            }
            getInstallReferrer(context, referralListener);
        } else {
            // A referral is already stored. With a stored ID the listener is answered at once and
            // the ID is refreshed without a listener; without one, the task answers when it
            // completes. A null listener skips this branch entirely.
            if (null != referralListener) {
                // If advertisement task has been executed, then call onReferralResponse
                if (!TextUtils.isEmpty(cfg.getAdConfig().getAdvertisingId())) {
                    referralListener.onReferralResponse(cfg.getCommunicationConfig().getGooglePlayReferral());
                    executeAdvertisementTask(context, null);
                } else {
                    executeAdvertisementTask(context, referralListener);
                }
            }
        }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stores the fetched ID and sets advertisingOn to the inverse of limit-ad-tracking. The
     * listener is called only if a referral is already stored, even when no ID could be fetched.
     */
    private static void executeAdvertisementTask(final Context context, final ReferralListener referralListener) {
        Logger.logDebug(TAG, "executeAdvertisementTask()");
        Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
        AdvertisingIdTask advertisingIdTask = new AdvertisingIdTask(context, TAG, (AdvertisingIdClient.Info advertisingInfo) -> {
            if (advertisingInfo != null) {
                cfg.getAdConfig().setAdvertisingId(advertisingInfo.getId());
                cfg.getAdConfig().setAdvertisingOn(!advertisingInfo.isLimitAdTrackingEnabled());
                Logger.logVerbose(TAG, "getAdvertisingID = " + cfg.getAdConfig().getAdvertisingId());
                Logger.logVerbose(TAG, "getAdvertisingON = " + cfg.getAdConfig().isAdvertisingOn());
            } else {
                Logger.logVerbose(TAG, "AdvertisingIdClient.Info = null");
            }

            Logger.logDebug(TAG, "cfg.getGooglePlayReferral() = " + cfg.getCommunicationConfig().getGooglePlayReferral());
            if (null != referralListener && !TextUtils.isEmpty(cfg.getCommunicationConfig().getGooglePlayReferral())) {
                referralListener.onReferralResponse(cfg.getCommunicationConfig().getGooglePlayReferral());
            }
        });
        advertisingIdTask.execute();
    }

    /**
     * Only the OK response stores anything: the referral string, the delay and an organic or
     * campaign stat. Every other response code is just logged.
     */
    private synchronized static void getInstallReferrer(final Context context, final ReferralListener referralListener) {
        final InstallReferrerClient referrerClient = InstallReferrerClient
                .newBuilder(context)
                .build();
        Logger.logDebug(Util.TAG, "getInstallReferrer: Lets try to get the referral " + referrerClient);
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                final Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            Logger.logDebug(Util.TAG, "InstallReferrer service connected");
                            String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                            cfg.getCommunicationConfig().setGooglePlayReferral(referrer);
                            DeviceUtil.isEmulator();
                            // Milliseconds since checkReferrer set its timestamp; for example, a
                            // timestamp of 1000 read at 1450 gives 450.
                            long delay = System.currentTimeMillis() - cfg.getCommunicationConfig().getApiReferrerTimestamp();
                            cfg.getCommunicationConfig().setApiReferrerDelay(delay);

                            // Organic is checked first, and a referral with neither key sends no
                            // stat.
                            if (CampaignUtil.isOrganicUser(context)) {
                                StatsReceiver.broadcastStats(context, "user_organic", null);
                            } else if (!CampaignUtil.isInvalidReferrer(context)) {
                                StatsReceiver.broadcastStats(context, "user_campaign", null);
                            }
                            Logger.logDebug(Util.TAG, "ReferrerTrack value = " + referrer);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } finally {
                            // In the OK case the connection is closed whether reading the referrer
                            // succeeded or threw.
                            referrerClient.endConnection();
                        }
                        HistoryUtil.captureHistory(context);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Logger.logWarning(Util.TAG, "InstallReferrer not supported");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Logger.logWarning(Util.TAG, "Unable to connect to the referrer service");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        Logger.logWarning(Util.TAG, "InstallReferrer - General errors caused by incorrect usage");
                        break;
                    default:
                        Logger.logWarning(Util.TAG, "responseCode not found for InstallReferrer service");
                        break;
                }
                // Runs for every response code. It answers only if the advertising ID is already
                // stored, possibly with an empty referral after a failed lookup; otherwise
                // answering is left to the advertising-ID task.
                Configs cfg1 = CalldoradoApplication.getInstance(context).getConfigs();
                Logger.logDebug(TAG, "cfg.getAdvertisingID() = " + cfg1.getAdConfig().getAdvertisingId());
                if (null != referralListener && !TextUtils.isEmpty(cfg1.getAdConfig().getAdvertisingId())) {
                    referralListener.onReferralResponse(cfg1.getCommunicationConfig().getGooglePlayReferral());
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                if (null != referralListener) {
                    Configs cfg = CalldoradoApplication.getInstance(context).getConfigs();
                    referralListener.onReferralResponse(cfg.getCommunicationConfig().getGooglePlayReferral());
                }
            }
        });
    }

    /**
     * Receives the stored Play referral string, which can be empty when the referrer could not be
     * read.
     */
    public interface ReferralListener {
        void onReferralResponse(String response);
    }
}
