/*
 * Runs the screen shown after a phone call. It reads the stored search result and phone state,
 * builds the caller card and a pager of feature pages, places an ad, and records usage and ad
 * statistics over the activity lifecycle. onCreate reads intent extras and config, then calls
 * loadSearchData, setupLayout and setupViews in that order, preloads interstitials and calls
 * fetchAd. fetchAd takes a result from the application's ad priority queue and hands a filled one
 * to setAd; otherwise postLoadAftercallAd starts one waterfall, whose result comes back through
 * onAdLoadingFinished, joins the queue and reaches fetchAd again. Local broadcasts deliver a late
 * search result, call log data, ad updates and dark mode changes, while flags such as isAdSet and
 * isAdLoaded decide which receivers stay registered and which stats go out on pause, home press
 * and destroy. The static instance set in onCreate is what getInstance hands to many dialogs and
 * intents.
 */
package com.calldorado.ui.aftercall;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.ColorUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.core.AdInfo;
import app.core.DfpBannerLoader;
import app.core.PhoneState;
import app.core.HomeKeyLocker;
import app.core.CallController;
import app.core.RemoteConfigManager;
import app.core.PermissionHelper;
import app.core.UnansweredCallQueue;
import app.core.SettingsHandler;
import app.core.InterstitialController;
import app.core.NumberMapStore;
import app.core.LocalizedStrings;
import app.core.ProviderList;
import app.core.PrefsUtil;
import app.core.AdLimitOverlayKt;
import app.core.Logger;
import app.core.PackageFilter;
import app.core.CustomAdReport;
import app.core.ViewPropertyCompat;
import app.core.AdOverlaySettings;
import app.core.ReportingClient;
import app.core.EventLogger;
import app.core.AdLoadingListener;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.ad.AdLoadingJobService;
import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.android.R;
import com.calldorado.badge.BadgeHelper;
import com.calldorado.badge.SearchBadge;
import com.calldorado.badge.HomeKeyWatcher;
import com.calldorado.blocking.BlockDbHandler;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.configs.AdConfig;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.chain.SpamReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.stats.StatsUtils;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.OverlayGuideActivity;
import com.calldorado.ui.aftercall.card_list.CardListItem;
import com.calldorado.ui.aftercall.card_views.CardCallerInfo;
import com.calldorado.ui.debug_dialog_items.DebugActivity;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.dialogs.OnUndoClickCallback;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage;
import com.calldorado.ui.views.CarouselView;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.calldorado.ui.wic.DialogLayout;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CdoNetworkManager;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.GenericCompletedListener;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.NetworkUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.SnackbarUtil;
import com.calldorado.util.StringUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.WaterfallUtil;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdLoadingListener so a waterfall started by postLoadAftercallAd reports back through
 * onAdLoadingFinished. Implements CdoNetworkListener so setupAdNetworkListener can retry fetchAd
 * from onNetworkAvailable once a network appears.
 */
public class CallerIdActivity extends BaseActivity implements AdLoadingListener, CdoNetworkManager.CdoNetworkListener
{

    public static final String TAG = CallerIdActivity.class.getSimpleName();
    /**
     * Assigned in onCreate and returned by getInstance. addContact, editContact, the permission
     * requests, the block dialogs and several snackbars go through it rather than through this, so
     * they act on whichever instance was created last.
     */
    private static CallerIdActivity instance = null;
    /**
     * Static, so it is shared by every instance. setupViews fills it with 7 dp converted to pixels
     * for the current density.
     */
    static int dpMargin;
    /**
     * Static lock taken around requestOverlayPermission's check of isOverlayRequested and its
     * launch of the settings screen, so two calls cannot both start the request and the polling
     * thread.
     */
    private static ReentrantLock overlayLock = new ReentrantLock();
    /**
     * Starts as 6, the type getCallType and openSettings treat as the unknown-caller case, until
     * loadSearchData derives a type from the search. loadSearchData overrides it with 8 for spam
     * and 6 for an item without a name.
     */
    private int callScreenType = 6;
    private Search searchResult;
    private Item item;
    private boolean isContactItem;
    private boolean isIncoming;
    private boolean isCompletedCall;
    private boolean isInContacts = false;
    private boolean isSpam = false;
    private boolean isSmsEnabled = false;
    /**
     * onActivityResult scans this list for the card of type 410 to swap in a fresh carousel after
     * a contact is saved.
     */
    private ArrayList<CardListItem> cardItems = new ArrayList<>();
    boolean isManualSearch;
    private com.calldorado.ad.ProviderAdLoader adViewHolder;
    /**
     * Guards the single ad-shown stat that onPause sends once the ad has been visible for at least
     * 1000 ms.
     */
    private boolean isAdImpressionReported = false;
    /**
     * Guards reportAdShown so the Firebase ad-shown event goes out at most once per activity,
     * whichever path reaches it first: the 1 s timer or onPause.
     */
    private boolean isAdShownReported = false;
    /**
     * Set when an ad is attached in the foreground and again on every onResume while an ad is set.
     * onPause measures the 1000 ms visibility threshold from this time.
     */
    private long adShownTime;
    /**
     * Records whether the device was locked when the activity was created. onStart then delays the
     * home key lock until the second start, when the user can see the ad.
     */
    private boolean wasLockedAtCreate = false;
    private String searchSource;
    private boolean isAdSet = false;
    WicAftercallViewPager pagerView;
    private CalldoradoApplication calldoradoApp;
    ViewGroup rootView;
    String phoneNumber;
    private String formattedPhoneNumber;
    private ArrayList<String> permissionList;
    private String permissionDeniedStatus;
    private String pendingAction;
    /**
     * Wall-clock time at which setAd attached the last ad, or 0 if no ad has been attached.
     * onPause skips the impression-time report while it is 0.
     */
    private long lastAdImpressionTime = 0;
    /**
     * Counts onResume calls. setAd compares it with 1, and before the first resume it is still 0.
     */
    private int resumeCount = 0;
    private AdResultSet adResultSet;
    /**
     * Drawn once in onCreate, from 0 to 99, so setAd and onStart reach the same decision about
     * locking the home key for this aftercall.
     */
    private int homeKeyLockRandomValue = 0;
    /**
     * Created in onCreate only when home blocking is enabled and, on Android 6 and above, only
     * with the overlay permission. When it is null, no lock is taken.
     */
    private HomeKeyLocker homeKeyLocker;
    /**
     * Handler and runnable from the latest scheduleHomeKeyUnlock call. onDestroy removes this
     * runnable, and each new call replaces both fields.
     */
    private Handler unlockHandler;
    private Runnable unlockRunnable;
    /**
     * Counts onStart calls. The deferred home key lock for a screen created while locked acts only
     * when this reaches 2.
     */
    private int startCounter;
    /**
     * Counts onPause calls. onResume retries the enter interstitial only when this is above 0, so
     * the first resume after creation does not retry.
     */
    private int pauseCounter = 0;
    RelativeLayout adContainer;
    LinearLayout adContainerLayout;
    /**
     * onActivityResult handles the contact save (888) and contact edit (889) results only while
     * this is true.
     */
    boolean saveClicked = false;
    private CardCallerInfo callerInfoCard;
    private DialogLayout smsDialogLayout;
    private WindowManager windowManager;
    private boolean isHeaderColored = false;
    private RelativeLayout phoneImageContainer;
    private ImageView appLogo;
    View callLayout;
    private View shadowView;
    private CarouselView carouselView;
    /**
     * Comes from the triggerAcFromHost extra. When true, the app icon acts like back instead of
     * launching the app, and createNotification neither schedules a reminder nor starts a
     * waterfall.
     */
    private boolean isTriggeredFromHost = false;
    /**
     * Set to the creation time in onCreate and shown on the caller card as the call time, unless
     * the screen came from a notification. loadSearchData replaces it with the aftercallTime extra
     * on the notification path.
     */
    public long aftercallTime;
    /**
     * True once setAd has attached an ad view. onResume registers the ad update receiver only
     * while it is false, and onPause unregisters it only while it is true.
     */
    boolean isAdLoaded = false;
    private Dialog smsDialog = null;
    Configs configs;
    /**
     * Decided just before SEND_SMS is requested. It becomes false when the rationale could be
     * shown at that moment, which means the user had denied once without never-ask-again; the
     * settings dialog is then held back even if this denial turns into never-ask-again.
     */
    private boolean showSmsSettingsDialog = true;
    private boolean isSearchFromWic = false;
    /**
     * Wall-clock time of the last ad click. checkAccidentalClick compares it with the time the
     * user comes back to the screen.
     */
    private long adClickTime;
    /**
     * Three thresholds in ms read from the ad config in onCreate. Min and max split short returns
     * into two accidental buckets, and accidentalClickMs is checked on its own.
     */
    private int accidentalClickMs;
    private int accidentalClickMax;
    private int accidentalClickMin;
    /**
     * Chosen in onCreate from the ad config. On an ad click it decides whether the banner area
     * gets the limit overlay or is emptied; for other values nothing changes.
     */
    private AdConfig.AdClickBehaviour adClickBehaviour;
    private boolean isAdClicked = false;
    /**
     * Set in setAd when the provider is "dfp". It adds the 1100 ms impression stat timer when the
     * ad is attached in the foreground.
     */
    private boolean isDfpAd;
    /**
     * SystemClock.elapsedRealtime values, in ms, from the last pause and resume.
     * updateForegroundTime subtracts them.
     */
    long pauseTime = 0;
    long resumeTime = 0;
    /**
     * Sum of foreground spells in seconds. saveForegroundTime stores it, and the home press and
     * onDestroy paths reset it to 0 after saving.
     */
    private double totalForegroundTime;
    SharedPreferences timeWrapPrefs;
    double lastForegroundDuration = 0.0;
    private HomeKeyWatcher homeKeyWatcher;
    /**
     * Set by onStop and cleared by onResume. The home press task and onDestroy count the last
     * foreground spell only while it is false, because onPause has already counted it otherwise.
     */
    boolean isStopped = false;
    /**
     * Set by the home press task and by onDestroy. Once set, onPause stops adding foreground time,
     * onNetworkAvailable stops fetching, and postLoadAftercallAd starts no waterfall.
     */
    boolean isDestroying = false;
    private AdOverlaySettings adOverlayModel;
    /**
     * Only the notification path in loadSearchData changes it, from the callDuration extra;
     * otherwise it stays 0.
     */
    long callDuration = 0;
    boolean isFromNotification = false;
    /**
     * Phone state read from the application in onCreate. On the notification path it is replaced
     * by the state decoded from the phoneStateData extra.
     */
    private PhoneState phoneStateData;

    //set while the delayed ad shown report is posted
    private boolean isAdTimerRunning = false;
    //set while the delayed dfp impression stat is posted
    private boolean isImpressionTimerRunning = false;
    //posts the delayed ad shown report
    Handler impressionHandler = new Handler();
    //posts the delayed dfp impression stat
    Handler broadcastHandler = new Handler();
    //contact as it was before editing, compared with the contact after the edit
    private Contact savedContact = null;
    //number of waterfalls started from this activity
    private int adLoadAttempts = 0;
    /**
     * Set by reportAdImpressionTime so onPause reports the impression delay only once.
     */
    private boolean isAdStatsSent;
    /**
     * Set when a home press has already sent the no-fill stats, so onDestroy does not send them a
     * second time.
     */
    private boolean isNoFillReported;
    private Dialog dialog;
    private boolean isDarkMode;
    /**
     * From the overlayNotification extra. Together with the remote config variant index, it
     * selects the overlay-permission flow: variant 1 requests the permission and blocks ads until
     * it is granted, and variant 3 shows the permission snackbar.
     */
    private boolean isOverlayNotification = false;
    /**
     * For overlay variant 1, the first onResume only sets this flag. Later resumes check the
     * overlay permission and either finish or send the creation stats.
     */
    private boolean overlayFirstResume = false;
    private CalldoradoCustomView customView;
    /**
     * Built by addAdOverlay when the provider's overlay settings carry a label. It is paused and
     * resumed with the activity and reset by finishSession.
     */
    private AdClickOverlay adClickOverlay;
    /**
     * Loop condition of the overlay polling thread. Cleared when the overlay settings screen
     * returns result 11553, which stops the thread without bringing the activity forward.
     */
    private boolean isOverlayWaiting = true;
    private CoordinatorLayout snackbarLayout;
    private Snackbar snackbar;
    /**
     * Cleared when the snackbar action is tapped, so the dismissal that follows is not logged as a
     * plain dismiss.
     */
    private boolean shouldLogDismiss = true;
    private Thread overlayCheckThread;
    /**
     * Set after every requestOverlayPermission call and reset in onResume, so only one request
     * runs per visible period of the activity.
     */
    private boolean isOverlayRequested = false;

    /**
     * Registered by loadSearchData when no search is stored yet. It unregisters itself on the
     * first broadcast, so it handles exactly one search.
     */
    private BroadcastReceiver searchReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.logDebug(TAG, "Search received");

            LocalBroadcastManager.getInstance(CallerIdActivity.this).unregisterReceiver(CallerIdActivity.this.searchReceiver);
            // Reruns the whole of loadSearchData, so the unanswered-call queue entry and the
            // notification step also run again with the new search before the card and pager are
            // refreshed.
            loadSearchData();
            callerInfoCard.update(searchResult);
            pagerView.update(searchResult);
        }
    };

    /**
     * Registered on every onResume. Like the search receiver, it unregisters itself after the
     * first broadcast.
     */
    private BroadcastReceiver callLogReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // -1 stands in when the broadcast carries no duration, and the card receives that
            // value unchanged.
            int callDuration = intent.getIntExtra("CALL_LOG_BROADCAST_EXTRA",
                    -1);

            Logger.logDebug(TAG, "Call log received with a call duration of: " + callDuration);
            LocalBroadcastManager.getInstance(CallerIdActivity.this)
                    .unregisterReceiver(CallerIdActivity.this.callLogReceiver);
            callerInfoCard.updateCallLogInfo(callDuration);
        }
    };
    /**
     * Makes calculateAnimationMargins run only once per activity.
     */
    private boolean animationMarginsSet = false;

    private AppCompatTextView contactNameMini;
    /**
     * Remembers whether updateContentVisibility last hid the header details, so the views change
     * only when scrollProgress crosses 0.7.
     */
    private boolean isContentHidden = false;
    int measuredHeight;
    double scrollProgress = 0;
    ViewGroup.LayoutParams callLayoutParams;
    /**
     * Makes enqueueSpamWork submit at most one work request per activity, however many times the
     * number is blocked.
     */
    boolean isSpamWorkQueued = false;
    /**
     * Posted 1000 ms after an ad is attached by startAdImpressionTimer. onPause removes it if the
     * screen leaves before then.
     */
    Runnable adImpressionRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            reportAdShown();
        }
    };

    /**
     * Posted 1100 ms after a "dfp" ad is attached by startImpressionStatsTimer. onPause also
     * cancels it.
     */
    Runnable impressionStatsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            StatsReceiver.broadcastStats(CallerIdActivity.this, "ad_impression_dfp", null);
        }
    };


    /**
     * Listens for AD_BROADCAST_ACTION while no ad is loaded. It fetches only when the screen is in
     * the foreground, but always attempts the one-time old fill report.
     */
    private BroadcastReceiver adUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (isScreenInForeground)
            {
                fetchAd("adUpdateReceiver");
            }
            reportOldActivityFill();
        }
    };
    /**
     * Set at most once by reportOldActivityFill. Once it is non-null, that method returns at once,
     * which keeps the ActivityFillOld stat to a single send.
     */
    private AdResultSet oldAdResultSet;

    /**
     * Registered for DARK_MODE_EVENT in onCreate and removed in onDestroy. It passes the current
     * isDarkMode field to the pages without changing the field itself.
     */
    BroadcastReceiver darkModeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            notifyDarkModeChanged();
        }
    };

    /**
     * <ul>
     * <li> Finishes aftercall
     * <li> Calls the {@link StatsReceiver} with type <b>aftercall_click_back_active</b> <li>
     * Sends the <b>CDO_BROADCAST_END_SERVICE</b> broadcast
     * to notify Wic, ContactView or anything that needs to be notified to shut down </li>
     * </ul>
     */

    private void finishAftercall()
    {
        // super.onBackPressed finishes the activity before finishSession tells the pages they are
        // destroyed. If any step throws, the catch still checks the exit interstitial and finishes
        // the activity directly.
        try
        {

            sendEndServiceBroadcast(CallerIdActivity.this);
            StatsReceiver.broadcastStats(this, "aftercall_click_back_active", null);

            Logger.logDebug(TAG, "exit inter 1");
            InterstitialController.checkExitInterstitial(this, "aftercall_exit_interstitial");
            super.onBackPressed();
            finishSession();

        } catch (Exception e)
        {
            InterstitialController.checkExitInterstitial(this, "aftercall_exit_interstitial");
            finish();
        }
    }

    /**
     * Shows a snackbar with an action that requests the overlay permission.
     */
    private void showUndoSnackbar()
    {
        // The coordinator layout starts hidden and is made visible so the snackbar has a parent.
        // LENGTH_INDEFINITE keeps it on screen until it is dismissed or its action is tapped.
        snackbarLayout = rootView.findViewById(R.id.cdo_snackbar_cl);
        snackbarLayout.setVisibility(View.VISIBLE);

        snackbar = Snackbar.make(snackbarLayout,
                LocalizedStrings.from(this).overlayPermissionMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(LocalizedStrings.from(this).overlayPermissionAction, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cleared before the request starts, so the dismissal caused by tapping the action
                // skips the dismiss log.
                shouldLogDismiss = false;

                requestOverlayPermission();
            }
        });

        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>()
        {
            @Override
            public void onDismissed(Snackbar snackbar, int event)
            {
                super.onDismissed(snackbar, event);
                if (shouldLogDismiss)
                {
                    Logger.logDebug(TAG, "onDismissed: DISMISSED");
                }
            }

            @Override
            public void onShown(Snackbar snackbar)
            {
                super.onShown(snackbar);
                Logger.logDebug(TAG, "onShown: SHOWN");
            }
        });
        snackbar.show();
    }

    /**
     * Requests the overlay permission and starts an activity to guide the user step by step how to add it manually so the aftercall will pop up.
     */
    private void requestOverlayPermission()
    {
        Logger.logDebug(TAG, "requestOverlay: " + isOverlayRequested);
        // The lock is held until after isOverlayRequested is set at the end, making the check and
        // the set a single step for callers on different threads.
        overlayLock.lock();
        // Proceeds only on Android 6 and above, only when no request has been made since the last
        // resume, and only while the overlay permission is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !isOverlayRequested && !PermissionHelper.canDrawOverlays(this))
        {
            StatsReceiver.broadcastNotificationsStats(this, "overlay_permission_notification_overlay_shown_first");
            Logger.logDebug(TAG, "onClick: Request overlay");
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Request code 11553 comes back through onActivityResult, which clears
            // isOverlayWaiting and so stops the polling thread below.
            startActivityForResult(intent,
                    11553);

            // The guide activity is posted with a 300 ms delay, so it starts after the settings
            // screen launched just above.
            showOverlayGuide();
            isOverlayWaiting = true;
            // Polls every 200 ms for at most 100 rounds, about 20 seconds in all, until the
            // permission appears or the settings result clears isOverlayWaiting.
            overlayCheckThread = new Thread()
            {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void run()
                {
                    int cycleCounter = 0;
                    while (!Settings.canDrawOverlays(CallerIdActivity.this) && isOverlayWaiting && cycleCounter < 100)
                    {
                        cycleCounter++;
                        try
                        {
                            Logger.logDebug(TAG, "run: still no permission");
                            Thread.sleep(200);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Gives up without action when the settings result has already arrived or the
                    // 100 rounds are used up. Only a grant seen during polling records the
                    // accepted stat and reorders this activity to the front.
                    if (!isOverlayWaiting || cycleCounter >= 100)
                    {
                        return;
                    }

                    StatsReceiver.broadcastNotificationsStats(CallerIdActivity.this,
                            "overlay_permission_notification_overlay_accepted_first");

                    Intent intent = new Intent(CallerIdActivity.this, CallerIdActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Above Android 10 the activity is started with startActivity. On older
                    // versions startActivityIfNeeded is used instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                    {
                        startActivity(intent);
                    } else
                    {
                        startActivityIfNeeded(intent, 0);
                    }


                }
            };
            overlayCheckThread.start();

        }


        // Set even when the condition above was false, so repeated taps before the next onResume
        // do nothing.
        isOverlayRequested = true;
        overlayLock.unlock();


    }

    /**
     * Opens the guide that shows the user how to give the overlay permission manually.
     */
    private void showOverlayGuide()
    {
        // Builds the intent at once, while the start is delayed by 300 ms on a handler bound to
        // the calling thread's looper.
        final Intent intent = new Intent(this, OverlayGuideActivity.class);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startActivity(intent);
            }
        }, 300);
    }


    /**
     * Posts the unlock for the ad config's block time plus 1 ms; with a block time of 3000 the
     * keys unlock after 3001 ms. Each call replaces unlockHandler and unlockRunnable, so onDestroy
     * can cancel only the last posted unlock. A null homeKeyLocker just logs an error.
     */
    private void scheduleHomeKeyUnlock()
    {

        unlockHandler = new Handler();
        unlockRunnable = new Runnable()
        {
            @Override
            public void run()
            {

                if (homeKeyLocker != null)
                {
                    homeKeyLocker.unlock();
                    Logger.logDebug(TAG, "Home and Back keys are unlocked");
                } else
                {
                    Logger.logError(TAG, "homeKeyLocker == null - not unlocking");
                }

            }
        };
        unlockHandler.postDelayed(unlockRunnable, calldoradoApp.getConfigs().getAdConfig()
                .getBlockTime() + 1);
    }


    /**
     * Sends custom stats
     */
    private void sendAftercallStats(String stats)
    {
        // Does nothing unless custom ad reporting is on; the callers also check this flag. If the
        // package lookups fail, the version and package name are sent as null.
        if (configs.getAdConfig().isCustomAdReporting())
        {
            String appVersion = null;
            try
            {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersion = "" + pInfo.versionName;
                Logger.logDebug(TAG, "appVersion = " + appVersion);
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            String appId = null;
            try
            {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appId = "" + pInfo.packageName;
                Logger.logDebug(TAG, "appId = " + appId);
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            String containerId = null;
            String partnerId = null;
            int adFormat = 0;
            // Provider, ad unit and format stay null and 0 unless a result with a profile model is
            // held. The format slot carries the loader object's hashCode.
            if (adResultSet != null && adResultSet.getProfileModel() != null)
            {
                containerId = adResultSet.getProfileModel().getProvider();
                partnerId = adResultSet.getProfileModel().getAdunitId();
                adFormat = adResultSet.getAdLoader().hashCode();
            }
            AdInfo adInfo = new AdInfo
                    (
                            containerId,
                            stats,
                            null,
                            null,
                            partnerId,
                            adFormat
                    );

            // The report combines the client GUID, the library and app versions, the ad info and
            // the mobile country code parsed to an Integer. ReportingClient then stores and sends
            // it.
            ReportingClient.saveAndDispatch(this,
                    new CustomAdReport
                            (
                                    configs.getClientConfig().getGuid(),
                                    calldoradoApp.getVersionName(),
                                    appVersion,
                                    adInfo,
                                    Integer.valueOf(calldoradoApp.getMcc(this)),
                                    appId

                            ));
        }


    }

    /**
     * Handle analytics for the first aftercall after the library has been updated.
     */
    private boolean isAfterUpdateFirstAftercall(Configs configs)
    {
        // Simply returns the upgrade flag. onAfterUpdateFirstAftercall clears it, so the stat
        // fires on the first aftercall after each upgrade that sets it again.
        if (configs.getClientConfig().shouldSendFirstAfterCallAfterUpgrade())
        {
            return true;
        } else
        {
            return false;
        }
    }

    private void onAfterUpdateFirstAftercall(Configs configs)
    {
        // Sends the stat before clearing the flag. A crash between the two steps sends it again on
        // the next aftercall.
        StatsReceiver.broadcastStats(this, "after_update_first_aftercall", null);
        configs.getClientConfig().setShouldSendFirstAfterCallAfterUpgrade(false);
    }

    /**
     * Sends the first aftercall stats once and counts the aftercall
     */
    private void sendFirstAftercallStats()
    {
        String conversion_prefs = "conversion_prefs";
        // The firstAftercallStatSent flag lives in conversion_prefs, shared with the block in
        // onCreate, so first_aftercall goes out once per install, whichever path runs first.
        // commit writes it synchronously before the method goes on.
        final SharedPreferences conversionPrefs = getSharedPreferences(conversion_prefs, Context.MODE_PRIVATE);
        if (configs.getAdConfig().isConversionTrackingEnabled())
        {
            if (!isManualSearch)
            {
                if (!conversionPrefs.getBoolean("firstAftercallStatSent", false))
                {
                    if (!CampaignUtil.isOrganicUser(this))
                    {
                        StatsReceiver.broadcastStats(CallerIdActivity.this, "first_aftercall_campaign", null);
                    }
                    IntentUtil.sendFirebaseEventIfPossible(this, "first_aftercall",
                            IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
                    StatsReceiver.broadcastStats(CallerIdActivity.this, "first_aftercall", null);
                    conversionPrefs.edit().putBoolean("firstAftercallStatSent", true).commit();
                    calldoradoApp.getThirdPartyLibraries().sendEvent(ThirdPartyLibraries.TenjinEvent.FIRST_AFTERCALL);
                }
            }
        }
        // Runs even for manual searches and when the first stat was already sent; countAftercall
        // checks conversion tracking again by itself.
        countAftercall();
    }

    /**
     * Counts each aftercall that has been shown. When the <code>counter</code> equals one of
     * 1, 2, 5, 10, 20, 50, 100, an event will be sent with this appended on default string "aftercall_count_".
     */
    private void countAftercall()
    {
        if (configs.getAdConfig().isConversionTrackingEnabled())
        {
            final String conversion_prefs = "conversion_prefs";
            final String aftercall_counter = "aftercall_counter";

            SharedPreferences conversionPrefs = getSharedPreferences(conversion_prefs, Context.MODE_PRIVATE);
            // A missing counter reads as 1, and the stored value is always the one read plus 1.
            // For example, the fifth counted aftercall reads 5, sends aftercall_count_5 and stores
            // 6, while a read of 4 sends nothing.
            long counter = conversionPrefs.getLong(aftercall_counter, 1);
            conversionPrefs.edit().putLong(aftercall_counter, counter + 1).apply();
            if (counter == 1 || counter == 2 || counter == 5 || counter == 10 || counter == 20 || counter == 50 || counter == 100)
            {
                StatsReceiver.broadcastStats(CallerIdActivity.this, "aftercall_count_" + counter, null);
            }
        }
    }

    /**
     * Destroys the aftercall pages, records an ignored EULA and resets the ad click overlay
     */
    private void finishSession()
    {
        // Pages are destroyed first. Then, when the EULA is not accepted and its state is 1, the
        // ignore time is recorded and the state is set to 0, so the ignored event is sent once per
        // prompt.
        destroyAftercallPages();

        if (!calldoradoApp.getConfigs().getClientConfig().isEulaAccepted())
        {
            if (calldoradoApp.getConfigs().getClientConfig().getEulaState() == 1)
            {
                calldoradoApp.getConfigs().getClientConfig().setEulaPromptIgnoredTime(System.currentTimeMillis());
                calldoradoApp.getConfigs().getClientConfig().setEulaState(0);
                IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "WB_User_EULA_Ignored",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
            }
        }
        if (adClickOverlay != null)
        {
            adClickOverlay.reset();
        }
    }

    @SuppressLint("NewApi")
    private void registerAdReceiver()
    {
        String BROADCAST_ACTION = "AD_BROADCAST_ACTION";
        // LocalBroadcastManager adds a separate record for each registration, so unregistering
        // first keeps repeated onResume calls from delivering each broadcast more than once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adUpdateReceiver);
        IntentFilter adIntentFilter = new IntentFilter(BROADCAST_ACTION);
        adIntentFilter.addAction(BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(adUpdateReceiver,
                adIntentFilter);
    }

    @SuppressLint("NewApi")
    private void registerSearchReceiver()
    {
        String SEARCH_BROADCAST_ACTION = "SEARCH_BROADCAST_ACTION";
        // Same unregister-then-register pattern, since loadSearchData can run more than once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
        IntentFilter searchIntentFilter = new IntentFilter(SEARCH_BROADCAST_ACTION);
        searchIntentFilter.addAction(SEARCH_BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver,
                searchIntentFilter);
    }

    @SuppressLint("NewApi")
    private void registerCallLogReceiver()
    {
        String CALL_LOG_BROADCAST_ACTION = "CALL_LOG_BROADCAST_ACTION";
        // Registered on every onResume. Unregistering first keeps a single registration alive.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callLogReceiver);
        IntentFilter callLogIntentFilter = new IntentFilter(CALL_LOG_BROADCAST_ACTION);
        callLogIntentFilter.addAction(CALL_LOG_BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(callLogReceiver,
                callLogIntentFilter);
    }


    private void onAppIconClick(View view)
    {
        Logger.logDebug(TAG, "isTriggeredFromHost " + isTriggeredFromHost);
        try
        {
            // For screens triggered from the host app, the icon acts like back. Otherwise the
            // app's launch intent is started with an onAppIconClick extra and this screen
            // finishes. A missing launch intent ends in the catch, so nothing happens.
            if (isTriggeredFromHost)
            {
                onBackPressed();
            } else
            {

                Intent launchIntent = getPackageManager()
                        .getLaunchIntentForPackage(getPackageName());
                launchIntent.putExtra("onAppIconClick", true);
                startActivity(launchIntent);

                finish();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Needs isSpam from loadSearchData and configs from onCreate. onResume calls it again when
     * dark mode changes, which inflates a new root view, so setupViews has to run right after to
     * find the new children.
     */
    private void setupLayout()
    {

        Logger.logDebug(TAG, "using constraintlayout");
        rootView = (ConstraintLayout) getLayoutInflater()
                .inflate(R.layout.cdo_aftercall_constraints, null);

        setContentView(rootView);

        appLogo = rootView.findViewById(R.id.app_logo);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{CalldoradoApplication.getInstance(this).getColorCustomization().getToolbarColor(), 0});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);

        phoneImageContainer = rootView.findViewById(R.id.phone_image);
        shadowView = rootView.findViewById(R.id.shadow_below);
        ImageView appIcon = rootView.findViewById(R.id.cdo_aftercall_app_icon);
        try
        {
            // The icon is the app's own launcher icon. A tap records aftercall_app_icon_click
            // before onAppIconClick decides between back and launching the app.
            appIcon.setImageDrawable(getPackageManager().getApplicationIcon(getPackageName()));
            appIcon.setOnClickListener(view ->
            {
                StatsReceiver.broadcastStats(this, "aftercall_app_icon_click", null);
                onAppIconClick(view);
            });
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        shadowView.setVisibility(View.GONE);

        // Only non-spam screens get the customised main colour on the top container here.
        if (!isSpam)
        {
            rootView.findViewById(R.id.top_container);
            findViewById(R.id.top_container).setBackgroundColor(CalldoradoApplication.getInstance(this).getColorCustomization().getMainColor(isSpam));
        }
        callLayout = rootView.findViewById(R.id.ll_call);

        RelativeLayout appImage = rootView.findViewById(R.id.app_image);
        SvgFontView arrowLeft = new SvgFontView(this, R.font.arrow_left);
        // Spam screens use a white arrow, and the rest use the accent colour.
        if (isSpam)
        {
            arrowLeft.setColor(Color.parseColor("#ffffff"));
        } else
        {

            arrowLeft.setColor(CalldoradoApplication.getInstance(CallerIdActivity.this).getColorCustomization().getAccentColor(this));
        }
        arrowLeft.setSize(16);


        TextView contactNameMini = rootView.findViewById(R.id.contact_name_mini);

        CollapsingToolbarLayout expandedInfocardLayout = rootView.findViewById(R.id.expanded_infocard_layout);


        // With opacity 0 this only repaints when the header is currently marked as coloured. On a
        // freshly inflated layout isHeaderColored is false, so nothing changes.
        updateHeaderBackground(0);

        // A brand value of -1 hides the logo, and any other value shows it.
        if (configs.getAftercallConfig().getAftercallBrand() == -1)
        {
            appLogo.setVisibility(View.GONE);
        } else
        {
            appLogo.setVisibility(View.VISIBLE);

        }
    }

    private void recordShownTime()
    {
        // Stored as HH:mm:ss:S in the debug config. The S pattern prints milliseconds without
        // padding, so 14:03:07 plus 5 ms becomes 14:03:07:5.
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat worldClockFormatter = new SimpleDateFormat("HH:mm:ss:S");
        calldoradoApp.getConfigs().getDebugConfig().setCallerIdCreatedTime(worldClockFormatter.format(currentTimestamp));

    }

    /**
     * Sends a broadcast to notify that this process is ending
     *
     * @param context The context needed to send the broadcast
     */
    public static void sendEndServiceBroadcast(Context context)
    {
        // Called from back, home press, setAd, postLoadAftercallAd and onDestroy, so local
        // receivers may get it several times during one aftercall.
        Intent intent = new Intent("CDO_BROADCAST_END_SERVICE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Reads the search result and the call data for this aftercall
     */

    private void loadSearchData()
    {

        // Also reached through the search receiver, so all the state below is recomputed from the
        // latest stored search and phone state.
        isFromNotification = getIntent().getBooleanExtra("aftercallFromNotification", false);
        isCompletedCall = phoneStateData.isLastCallCompleted();
        isIncoming = phoneStateData.isIncomingCall();


        // On the notification path onCreate has already stored the search decoded from the intent,
        // so this reads that search.
        searchResult = configs.getCommunicationConfig().getSearch();
        if (searchResult == null)
        {
            Logger.logDebug(TAG, "parseSearch()   search is null");
            // Without a search, everything up to the fallbacks below is skipped. The number then
            // comes from the phone state, and callScreenType keeps its current value.
            registerSearchReceiver();
        } else
        {
            String tag = TAG;

            Logger.logDebug(tag, "Search object = " + searchResult.toString());

            // The search decides the type from direction and completion. The item checks below can
            // override it with 8 for spam or 6 for an item without a name.
            callScreenType = searchResult.getSearchType(isIncoming, isCompletedCall);

            Logger.logDebug(tag, "Search. type = " + callScreenType);

            item = Search.getFirstItem(searchResult);

            if (item != null)
            {
                isContactItem = item.getTbContact();
                if (item.getSpam())
                {
                    // Spam numbers are kept as one comma-separated string in default shared prefs,
                    // and new numbers are put in front. For example, "555,777" with a new number
                    // 123 becomes "123,555,777", and an empty list becomes "123,".
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor edit = preferences.edit();
                    String spamNumberList = preferences.getString("key_spam_number_list", "");


                    String searchNumber = searchResult.getFormattedPhone();
                    // Falls back to the raw search number when the formatted number is empty, so
                    // the list entry matches what the search holds.
                    if (searchNumber.isEmpty())
                    {
                        searchNumber = Search.getPhoneNumber(searchResult);
                    }
                    boolean spamKeyAlreadyPresent = false;
                    // The match is on the exact string. The same number stored once formatted and
                    // once unformatted counts as two entries.
                    for (String number : spamNumberList.split(","))
                    {
                        if (number.equals(searchNumber))
                        {
                            spamKeyAlreadyPresent = true;
                            break;
                        }
                    }

                    if (!spamKeyAlreadyPresent)
                    {
                        spamNumberList = searchNumber + "," + spamNumberList;
                        edit.putString("key_spam_number_list", spamNumberList);
                        edit.apply();
                    }

                    this.isSpam = true;
                    callScreenType = 8;
                    Logger.logDebug(TAG, "SPAM item.getType() = " + item.getType());
                } else if (item.getName() == null ||
                        item.getName().length() == 0)
                {
                    Logger.logDebug(tag, "item.getType() = " + item.getType());
                    callScreenType = 6;
                }

            }
            phoneNumber = Search.getPhoneNumber(searchResult);
            isInContacts = searchResult.isContactSearch();
            formattedPhoneNumber = searchResult.getFormattedPhone();
            searchResult.getCountryZipCode();
            Logger.logDebug(TAG, "phoneNumber = " + phoneNumber + ",     formattedPhoneNumber = " + formattedPhoneNumber);

        }
        // A search started from the wic keeps an empty number rather than taking the phone state's
        // number, which would be the last call's.
        if (TextUtils.isEmpty(phoneNumber) && !isSearchFromWic)
        {
            phoneNumber = phoneStateData.getPhoneNumber();
        }

        // The formatted number falls back in order: the search's formatted number, then
        // phoneNumber, then the phone state's formatted number.
        if (TextUtils.isEmpty(formattedPhoneNumber))
        {
            formattedPhoneNumber = phoneNumber;
        }
        if (TextUtils.isEmpty(formattedPhoneNumber))
        {
            formattedPhoneNumber = phoneStateData.getFormattedNumber();
        }


        // A manual search can override the number with the searchNumber extra. It then counts as
        // in contacts when a contact with a non-empty lookup key matches the cleaned number.
        isManualSearch = getIntent().getBooleanExtra("manualSearch", false);
        if (isManualSearch)
        {
            String searchNumberExtra = getIntent().getStringExtra("searchNumber");
            if (!TextUtils.isEmpty(searchNumberExtra))
            {
                phoneNumber = searchNumberExtra;
            }
            String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
            Logger.logDebug(TAG, "baseNumber = " + baseNumber);
            Contact contact = ContactApi.getApi().getContact(this, baseNumber);
            if (contact != null && contact.getLookupKey() != null && !contact.getLookupKey().isEmpty())
            {
                isInContacts = true;
            }
        }

        if (this.searchResult != null)
        {
            this.searchResult.setBusiness(isManualSearch);
        }

        // When opened from a notification, the number comes from the phone state the notification
        // carried, and the duration and time from the intent. Screen types 3 and 4 pick their own
        // stat, and any other type counts as "latest call".
        if (isFromNotification)
        {
            phoneNumber = phoneStateData.getPhoneNumber();
            Logger.logDebug(TAG, "full searchString2 = " + searchResult);

            // Each extra defaults to the current field value, so a missing extra leaves
            // callDuration at 0 and aftercallTime at the creation time.
            callDuration = getIntent().getLongExtra("callDuration", callDuration);

            aftercallTime = getIntent().getLongExtra("aftercallTime", aftercallTime);
            if (callScreenType == 3)
            {
                StatsReceiver.broadcastStats(this, "after_call_shown_from_notification_missed_call", null);
            } else if (callScreenType == 4)
            {
                StatsReceiver.broadcastStats(this, "after_call_shown_from_notification_no_answer", null);
            } else
            {
                StatsReceiver.broadcastStats(this, "after_call_shown_from_notification_latest_call", null);
            }
            StatsReceiver.broadcastStats(CallerIdActivity.this, "after_call_shown_from_notification", null);
        }
        // Both run on every call, including the rerun from the search receiver.
        logAftercallCreated();

        createNotification();

        Logger.logDebug(TAG, "v2 Phone number =" + phoneNumber
                + ", formattedPhoneNumber=" + formattedPhoneNumber);
    }


    /**
     * A completed call clears the number from the unanswered queue. Any other call is added with
     * the search's display name, or the localized unknown name with every '.' removed when there
     * is none, plus the current time, direction and contact flag.
     */
    private void logAftercallCreated()
    {

        if (isCompletedCall)
        {
            UnansweredCallQueue.getInstance(this).notifyCallCompleted(formattedPhoneNumber);
        } else
        {
            String aftercallName = null;
            if (searchResult != null)
            {
                aftercallName = searchResult.getDisplayName(this);
            }

            UnansweredCallQueue.getInstance(this).addItem(formattedPhoneNumber, aftercallName == null || aftercallName.isEmpty() ? LocalizedStrings.from(CallerIdActivity.this).unknownNameText.replace(".", "") : aftercallName, System.currentTimeMillis(), isIncoming, isContactItem);
        }


        Logger.logDebug(TAG, "Phone number =" + phoneNumber
                + ", formattedPhoneNumber=" + formattedPhoneNumber);
        PrefsUtil.markInvestigationTime(this, "INVESTIGATION_KEY_AFTERCALL_CREATED");
    }

    private void createNotification()
    {
        // Only automatic aftercalls go on from here. Manual searches, host-triggered screens,
        // users for whom the acceptance check fails and searches from the wic get neither a
        // reminder nor a waterfall.
        if (!isManualSearch)
        {
            // no notification and no waterfall when the search was triggered from the host app
            if (!isTriggeredFromHost)
            {
                if (PermissionsUtil.isCalldoradoAccepted(this))
                {
                    if (!isSearchFromWic)
                    {
                        if (isFromNotification)
                        {
                            // Removes the notification the user tapped and updates the stored
                            // notification list for that id. The default -1 skips this step.
                            int notificationId = getIntent().getIntExtra("notificationId", -1);
                            if (notificationId != -1)
                            {
                                NotificationUtil.removeExistingNotification(this, notificationId);
                                NotificationUtil.updateNotificationList(this, "none:0", notificationId);
                            }

                            // postLoadAftercallAd raises adLoadAttempts when it starts a
                            // waterfall, and this line raises it again. From here on it is above
                            // 0, so later fallbacks in fetchAd start no further waterfall from
                            // this activity.
                            postLoadAftercallAd("Notification");
                            adLoadAttempts++;
                        } else if (SettingsHandler.getInstance(CallerIdActivity.this).isShowReminderEnabled())
                        {
                            // Scheduling runs on a separate thread. The bundle keys aftercallTime
                            // and phoneStateData match the extras that onCreate and loadSearchData
                            // read back on the notification path.
                            Thread notificationThread = new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Logger.logDebug(TAG, "Creating new notification");
                                    final Bundle bundle = new Bundle();
                                    bundle.putInt("screen_type", callScreenType);
                                    bundle.putString("screenName", getCallType());
                                    bundle.putLong("aftercallTime", aftercallTime);
                                    bundle.putString("phoneStateData", phoneStateData.toString());

                                    NotificationUtil.scheduleAfterCallNotification(CallerIdActivity.this, searchResult, bundle);
                                }

                            });
                            notificationThread.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a snackbar reminding the user that the activity is in staging mode.
     *
     * @param delay The delay in ms to show the snackbar
     */
    private void showStagingModeSnackbar(int delay)
    {
        // While staging is on and the root view exists, the snackbar shows and the method reposts
        // itself every 10000 ms. The first call uses delay 0.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (CallerIdActivity.this != null &&
                        rootView != null &&
                        CalldoradoApplication.getInstance(CallerIdActivity.this).getConfigs().getCommunicationConfig()
                                .isStaging())
                {
                    SnackbarUtil.showSnackbar(CallerIdActivity.this,
                            rootView,
                            "STAGING MODE ENABLED!");
                    showStagingModeSnackbar(10000);
                }
            }
        }, delay);
    }

    /**
     * Finds the content views and sets up the view pager and the ad container
     */
    private void setupViews()
    {
        // Must run after setupLayout, which provides rootView, and after loadSearchData.
        // setupContactView reads the search fields and builds callerInfoCard, which
        // addLayoutListener needs at the end.
        rootView
                .setBackgroundColor(CalldoradoApplication.getInstance(this).getColorCustomization().getBackgroundColor());

        adContainerLayout = rootView.findViewById(R.id.ad_container_ll);
        adContainer = rootView.findViewById(R.id.ad_container);

        contactNameMini = rootView.findViewById(R.id.contact_name_mini);

        ViewUtil.setId(adContainer);

        setupContactView();

        pagerView = rootView.findViewById(R.id.aftercall_view_pager);
        // The pager gets the search as it stands now. The search receiver and the overlay variant
        // 2 resume path push later results with update.
        pagerView.setup(1, searchResult, null);


        if (CalldoradoApplication.getInstance(this).getConfigs().getCommunicationConfig().isStaging())
        {
            showStagingModeSnackbar(0);
        }

        dpMargin = CustomizationUtil.dpToPx(CallerIdActivity.this, 7);

        contactNameMini.setSelected(true);

        // Both ads being turned off and in-list ads hide the banner area. With in-list ads, setAd
        // hands the ad to the first pager page instead.
        if (!configs.getAdConfig().isShowAds())
        {
            adContainerLayout.setVisibility(View.GONE);
        }

        if (configs.getAftercallConfig().isInListAds())
        {
            adContainerLayout.setVisibility(View.GONE);
        }


        // The banner area's background follows the dark mode flag read in onCreate or flipped in
        // onResume.
        if (isDarkMode)
        {
            adContainerLayout.setBackgroundColor(Color.parseColor("#484848"));
        } else
        {
            adContainerLayout.setBackgroundColor(Color.parseColor("#E4E4E4"));
        }


        addLayoutListener();
    }

    /**
     * Called from onPause so each page can react to the screen leaving the foreground.
     */
    private void pauseAdPages()
    {
        for (CalldoradoFeatureView page : pagerView.getPages())
        {
            page.aftercallPaused();
        }
    }

    final void scrollPages()
    {
        for (CalldoradoFeatureView page : pagerView.getPages())
        {
            page.onScrolled();
        }
    }

    /**
     * Each page gets a rectangle from the scroll view's top edge to the bottom of the visible
     * area. With an ad set, 250 dp is removed at the bottom: on a 2000 px screen at density 3, the
     * bottom becomes 1250.
     */
    final void updateVisibleRect()
    {
        int[] location = new int[2];
        pagerView.getScrollView().getLocationOnScreen(location);
        int x = 0;
        int y = location[1];
        int w = DeviceUtil.getScreenWidth(this);
        int h = isAdSet ? DeviceUtil.getScreenHeight(this) - CustomizationUtil.dpToPx(this, 250) : DeviceUtil.getScreenHeight(this);
        Rect visibleRect = new Rect(x, y, w, h);
        for (CalldoradoFeatureView page : pagerView.getPages())
        {
            page.setVisibleRect(visibleRect);
        }
    }

    /**
     * The global layout listener is added only for card layouts whose type is not 0.
     * GlobalLayoutSetupListener receives the activity.
     */
    private void addLayoutListener()
    {
        if (callerInfoCard.getLayoutType() != 0)
        {
            ViewTreeObserver vto = rootView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new GlobalLayoutSetupListener(this));
        }

    }

    /**
     * Reads measured sizes, which are 0 before the first layout pass, so it has to run from a
     * layout callback. The flag keeps later passes from overwriting callLayoutParams and
     * measuredHeight.
     */
    final void calculateAnimationMargins()
    {
        if (animationMarginsSet)
        {
            return;
        }
        animationMarginsSet = true;
        Logger.logDebug(TAG, "calculateAnimationMargins: ");
        callLayoutParams = callLayout.getLayoutParams();
        measuredHeight = callLayout.getMeasuredHeight();
        FrameLayout rl = rootView.findViewById(R.id.rl_contactview_container);

        int contactNameX = contactNameMini.getMeasuredWidth();
        rl.getX();
        rl.getMeasuredWidth();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenLeftPadding = (displaymetrics.widthPixels - contactNameX) / 2;
    }



    /**
     * 0.7 works as a switch point, with isContentHidden stopping repeated work. For example, 0.5
     * hides the number, duration, status, contact view and image once, and 0.8 shows them again.
     * Exactly 0.7 changes nothing.
     */
    final void updateContentVisibility()
    {
        if (scrollProgress < 0.7 && !isContentHidden)
        {

            CustomizationUtil.convertDpToPixel(12, this);
            isContentHidden = true;

            rootView.findViewById(R.id.phonenumber).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.rl_contactview_container).setVisibility(View.INVISIBLE);

            rootView.findViewById(R.id.call_duration).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.call_status).setVisibility(View.INVISIBLE);

            phoneImageContainer.setVisibility(View.INVISIBLE);
        } else if (scrollProgress > 0.7 && isContentHidden)
        {

            CustomizationUtil.convertDpToPixel(12, this);
            isContentHidden = false;
            rootView.findViewById(R.id.phonenumber).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.call_duration).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rl_contactview_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.call_status).setVisibility(View.VISIBLE);
            // The caller image comes back only when the host config allows it. Hiding it does not
            // check that setting.
            if (CalldoradoApplication.getInstance(this).getConfigs().getHostAppConfig().showCallerImage())
            {
                phoneImageContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the settings from the aftercall activity
     */
    private void openSettings()
    {
        // Type 6 is passed as an unknown caller. ShowCurrentScreen is false whenever a manual
        // search or a search result exists.
        boolean isUnknown = false;
        if (callScreenType == 6)
        {
            isUnknown = true;
        }

        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("package_name", getPackageName());
        intent.putExtra("isFromAftercall", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (isManualSearch || searchResult != null)
        {
            intent.putExtra("ShowCurrentScreen", false);
        } else
        {
            intent.putExtra("ShowCurrentScreen", true);
        }
        intent.putExtra("isUnknownCaller", isUnknown);
        startActivity(intent);
    }

    /**
     * Creates the caller info card
     */
    private void setupContactView()
    {
        // The name shown is chosen in order. A spam type (8) gets the spam name. In contacts, a
        // contact search uses the first contact's lookup key, an item search uses the item's name,
        // and anything else gets unknown. Outside contacts, type 6 gets unknown and otherwise the
        // item's name is used. Without a search only type 6 gets a name.
        String userContactName = null;
        LinearLayout snackbarAnchor = new LinearLayout(this);
        snackbarAnchor.setOrientation(LinearLayout.VERTICAL);
        if (searchResult != null)
        {

            if (callScreenType == 8)
            {
                userContactName = LocalizedStrings.from(this).spamCallerName;
            } else if (isInContacts)
            {
                if (searchResult.isContactSearch())
                {
                    userContactName = searchResult.getFirstContact().getLookupKey();
                } else if (Search.hasItems(searchResult))
                {
                    userContactName = item.getName();
                } else
                {
                    userContactName = LocalizedStrings.from(this).unknownCallerName;
                }
            } else if (callScreenType == 6)
            {
                userContactName = LocalizedStrings.from(this).unknownCallerName;
            } else if (item != null)
            {
                userContactName = item.getName();
            }
            Logger.logDebug(TAG, "contactViewName 1 = " + userContactName);
        } else if (callScreenType == 6)
        {
            userContactName = LocalizedStrings.from(this).unknownCallerName;
        }

        // The duration comes from the phone state and not from callDuration, so a
        // notification-path screen shows the decoded phone state's length.
        long duration = phoneStateData.getCurrentCallLength();
        String callStatus = getCallType();
        Logger.logDebug(TAG, "manualSearch = " + isManualSearch);
        Logger.logDebug(TAG, "contactViewName 2 = " + userContactName);

        long time_beforeCreateCallerInfo = System.currentTimeMillis() - aftercallTime;
        Logger.logDebug("acTimer", "time_beforeCreateCallerInfo = " + time_beforeCreateCallerInfo);


        // Notification screens show the hang-up time from the decoded phone state. Other screens
        // show the time this activity was created.
        long time;
        if (isFromNotification)
        {
            time = phoneStateData.getTimeAtHangup();
        } else
        {
            time = aftercallTime;
        }
        callerInfoCard = new CardCallerInfo(
                this,
                rootView,
                this,
                callStatus,
                userContactName,
                formattedPhoneNumber,
                duration,
                isSpam,
                searchResult,
                time,
                isFromNotification,
                isSearchFromWic,
                new CardCallerInfo.AcContentViewListener()
                {
                    @Override
                    public void onPhoneClicked()
                    {
                        // The number is read again at tap time, preferring the stored search's
                        // formatted number over phoneNumber. A search that arrives late is
                        // therefore used.
                        String toCall = phoneNumber;
                        Search search = configs.getCommunicationConfig().getSearch();
                        if (search != null)
                        {
                            toCall = search.getFormattedPhone();
                        }
                        TelephonyUtil.handleCallClick(CallerIdActivity.this, toCall);
                        Logger.logDebug(TAG, "onCall: phoneNumber=" + phoneNumber
                                + ", phoneStateDataInstance.getPhoneNumber()=" + phoneStateData.getPhoneNumber()
                                + ", phoneStateDataInstance.getFormattedNumber()=" + phoneStateData.getFormattedNumber());

                        if (searchResult != null)
                        {
                            Logger.logDebug(TAG, "onCall: " + searchResult.toString());
                        }
                        if (!isManualSearch)
                        {
                            StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_call");
                        }
                    }

                    @Override
                    public void onContactClicked()
                    {
                        // Taps open the debug activity only in debug config, passing the current
                        // ad profile when a result is held. Otherwise a tap does nothing here.
                        if (calldoradoApp.getConfigs().getDebugConfig().isDebugConfig())
                        {
                            Intent adDebugIntent = new Intent(CallerIdActivity.this, DebugActivity.class);
                            adDebugIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            if (adResultSet != null)
                            {
                                adDebugIntent.putExtra("AD_DEBUG_BROADCAST_EXTRA", adResultSet.getProfileModel());
                            }
                            startActivity(adDebugIntent);
                        }
                    }

                }, () -> loadInterstitial("aftercall_exit_interstitial"));

        Logger.logDebug(TAG, "setupContactView: " + callerInfoCard.toString());


    }

    /**
     * @return the call status text for the current screen type
     */

    private String getCallType()
    {
        // Types 1 to 5 map directly to a status, and 4 and 5 share the no-answer text. Types 6 and
        // 8 derive it: a manual search is identified, a completed call is completed, and an
        // unfinished call is missed if incoming or not connected if outgoing. Any other type gives
        // "". For example, an outgoing unfinished type 6 call gives statusNotConnected.
        String callStatus = "";
        switch (callScreenType)
        {
            case 1:
                callStatus = LocalizedStrings.from(this).statusIdentified;
                break;
            case 2:
                callStatus = LocalizedStrings.from(this).statusCompleted;
                break;
            case 3:
                callStatus = LocalizedStrings.from(this).statusMissed;
                break;
            case 4:
                callStatus = LocalizedStrings.from(this).statusNoAnswer;
                break;
            case 5:
                callStatus = LocalizedStrings.from(this).statusNoAnswer;
                break;
            case 6:
                if (isManualSearch)
                {
                    return LocalizedStrings.from(this).statusIdentified;
                } else if (isIncoming)
                {
                    if (isCompletedCall)
                    {
                        callStatus = LocalizedStrings.from(this).statusCompleted;
                    } else
                    {
                        callStatus = LocalizedStrings.from(this).statusMissed;
                    }

                } else
                {
                    if (isCompletedCall)
                    {
                        callStatus = LocalizedStrings.from(this).statusCompleted;
                    } else
                    {
                        callStatus = LocalizedStrings.from(this).statusNotConnected;
                    }

                }


                break;
            case 8:
                if (isManualSearch)
                {
                    return LocalizedStrings.from(this).statusIdentified;
                } else if (isIncoming)
                {
                    if (isCompletedCall)
                    {
                        callStatus = LocalizedStrings.from(this).statusCompleted;
                    } else
                    {
                        callStatus = LocalizedStrings.from(this).statusMissed;
                    }

                } else
                {
                    if (isCompletedCall)
                    {
                        callStatus = LocalizedStrings.from(this).statusCompleted;
                    } else
                    {
                        callStatus = LocalizedStrings.from(this).statusNotConnected;
                    }

                }
                break;
            default:
                break;
        }
        Logger.logDebug(TAG, "getCallType: Type=" + callScreenType + ", manualSearch=" +
                isManualSearch + ", isIncoming=" + isIncoming + ", completedCall=" + isCompletedCall
                + ", status=" + callStatus);

        return callStatus;
    }

    private void addContact()
    {

        // Without a search or item, a one-phone Item is built from the application's current phone
        // number. Request code 888 comes back in onActivityResult.
        if (searchResult == null ||
                item == null)
        {
            ArrayList<Phone> phoneList = new ArrayList<>();
            Phone phone = new Phone();
            phone.setFormattedNumber(calldoradoApp.getPhoneState().getPhoneNumber());
            phoneList.add(phone);
            item = new Item();
            item.setPhones(phoneList);
        }

        IntentUtil.addContactIntentInsert(CallerIdActivity.getInstance(), item, 888);
    }

    /**
     * Interprets the answer after the uses has either allowed or denied a permission, and update the internal permission states
     *
     * @param permission Permission being asked (READ_PHONE_STATE, WRITE_CONTACTS, ACCESS_COARSE_LOCATION)
     * @param status     '0' granted, '1' denied, '2' denied with never ask again
     */
    private void updatePermissionStatus(String permission, char status)
    {
        // permissionDeniedStatus holds one character per entry of permissionList, in list order,
        // and starts as "000". For example, index 1 with status '2' gives "0"+"2"+"0" = "020"; at
        // the last index, 2, no tail is added, so '1' gives "001". Unknown or null permissions are
        // ignored.
        if (permission == null || !permissionList.contains(permission))
        {
            return;
        }

        int index = permissionList.indexOf(permission);
        String newStatus = permissionDeniedStatus.substring(0, index);
        newStatus = newStatus + status;
        if (index < permissionDeniedStatus.length() - 1)
        {
            newStatus = newStatus + permissionDeniedStatus.substring(index + 1);
        }
        permissionDeniedStatus = newStatus;

        // Saved to default shared prefs on each change, so onCreate restores the per-permission
        // states next time.
        android.preference.PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("permissionDeniedDoNotAskAgainStatus", permissionDeniedStatus).apply();
    }

    /**
     * Launches edit contact for result with an item
     */
    private void editContact(Contact contact)
    {
        // When an item exists but phoneNumber is empty, the item is replaced by one built from the
        // application's phone number. The number passed to the edit intent is chosen next.
        if (item != null)
        {
            Logger.logDebug(TAG, "onEditClickable()    item not null");

            String baseNumber = null;

            if (phoneNumber == null || TextUtils.isEmpty(phoneNumber))
            {
                ArrayList<Phone> phoneList = new ArrayList<>();
                Phone phone = new Phone();
                phone.setFormattedNumber(calldoradoApp.getPhoneState().getPhoneNumber());
                phoneList.add(phone);
                item = new Item();
                item.setPhones(phoneList);
            }

            Logger.logDebug(TAG, "onEditClickable()    number = " + phoneNumber);
            // In contacts, the cleaned phoneNumber is used, or the cleaned application number when
            // there is no search. Outside contacts, only type 6 passes the raw phone state number,
            // and other types pass null. A missing search while in contacts finally forces the raw
            // application number.
            if (isInContacts)
            {
                Logger.logDebug(TAG, "onEditClickable()    1");
                if (searchResult != null)
                {
                    Logger.logDebug(TAG, "onEditClickable()    2");
                    baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
                } else
                {
                    baseNumber = StringUtil.getCleanPhoneNo(calldoradoApp.getPhoneState().getPhoneNumber());
                }
            } else
            {
                Logger.logDebug(TAG, "onEditClickable()    3");
                if (callScreenType == 6)
                {
                    baseNumber = phoneStateData.getPhoneNumber();
                }
            }
            if (searchResult == null && isInContacts)
            {
                Logger.logDebug(TAG, "onEditClickable()    4");
                baseNumber = calldoradoApp.getPhoneState().getPhoneNumber();
            }
            Logger.logDebug(TAG, "onEditClickable()    baseNumber = " + baseNumber);
            // Request code 889 comes back in onActivityResult, which compares the result with
            // savedContact.
            IntentUtil.editContactIntent(CallerIdActivity.getInstance(), item, baseNumber, 889);

        } else
        {
            Logger.logDebug(TAG, "onEditClickable()    item null");
            ArrayList<Phone> phoneList = new ArrayList<>();
            Phone phone = new Phone();
            phone.setFormattedNumber(calldoradoApp.getPhoneState().getPhoneNumber());
            phoneList.add(phone);
            item = new Item();
            item.setPhones(phoneList);
            String baseNumber = StringUtil.getCleanPhoneNo(calldoradoApp.getPhoneState().getPhoneNumber());
            IntentUtil.editContactIntent(CallerIdActivity.getInstance(), item, baseNumber, 889);
        }
    }

    private View createCarouselView()
    {

        Logger.logDebug(TAG, "isInContacts = " + isInContacts);
        String callType = getCallType();
        // Captures the flags as they are at call time. onActivityResult builds a new carousel
        // after isInContacts changes, instead of updating this one.
        carouselView = new CarouselView(this,
                callType,
                searchSource,
                phoneNumber,
                isSmsEnabled,
                isContactItem,
                isSpam,
                searchResult != null,
                searchResult,
                isInContacts,
                new AfterCallCarouselClickListener(this));

        return carouselView;
    }


    /**
     * Pages receive the isDarkMode field as it stands. onResume updates the field before calling
     * this, while the dark mode receiver passes the current value unchanged.
     */
    private void notifyDarkModeChanged()
    {
        for (CalldoradoFeatureView page : pagerView.getPages())
        {
            page.onDarkModeChanged(isDarkMode);
        }
    }

    /**
     * Called by finishSession from the back and home press paths.
     */
    private void destroyAftercallPages()
    {
        for (CalldoradoFeatureView page : pagerView.getPages())
        {
            page.aftercallDestroyed();
        }
    }

    /**
     * Reached from the 1000 ms timer or from onPause after 1000 ms of visibility. The flag makes
     * the first of these the only sender.
     */
    private void reportAdShown()
    {
        if (!isAdShownReported)
        {
            isAdShownReported = true;
            Logger.logDebug(TAG, "Report Firebase AdShown");
            IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "ac_ad_shown", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase
                    , "shown_and_counter_ok");
        } else
        {
            Logger.logDebug(TAG, "Firebase event already sent.");
        }
    }

    /**
     * null when no result or no loader is held, which the stats calls accept as an unknown source.
     */
    private String getAdSource()
    {
        String adSource = null;
        if (adResultSet != null)
        {
            adSource = adResultSet.getAdLoader() == null ? null : adResultSet.getAdLoader().getProviderName();
        }

        return adSource;
    }


    /**
     * Calculates the milisecond difference between the ad impression and now and notifies the stats receiver on the result
     */
    private void reportAdImpressionTime()
    {
        // Elapsed time since setAd is sorted into buckets: under 800, under 1000, under 1200, and
        // the rest. For example, 950 ms gives ad_shown_less1_0. Only the first three buckets also
        // go to EventLogger.
        long deltaTimeMs = System.currentTimeMillis() - lastAdImpressionTime;
        Logger.logDebug(TAG, "delta time = " + deltaTimeMs);
        if (deltaTimeMs < 800)
        {
            StatsReceiver.broadCastImpressionShownLessThan(this, "ad_shown_less0_8");
            EventLogger.broadcastAdImpressionTime(this, "ad_shown_less0_8");
            Logger.logDebug(TAG, "ad_shown_less0_8");
        } else if (deltaTimeMs < 1000)
        {
            StatsReceiver.broadCastImpressionShownLessThan(this, "ad_shown_less1_0");
            EventLogger.broadcastAdImpressionTime(this, "ad_shown_less1_0");
            Logger.logDebug(TAG, "ad_shown_less1_0");
        } else if (deltaTimeMs < 1200)
        {
            StatsReceiver.broadCastImpressionShownLessThan(this, "ad_shown_less1_2");
            EventLogger.broadcastAdImpressionTime(this, "ad_shown_less1_2");
            Logger.logDebug(TAG, "ad_shown_less1_2");
        } else
        {
            StatsReceiver.broadCastImpressionShownLessThan(this, "ad_shown_more1_2");
            Logger.logDebug(TAG, "ad_shown_more1_2");
        }

        // Set after any bucket, so onPause sends the impression delay only once per activity.
        isAdStatsSent = true;
    }

    /**
     * Cancels the scheduled ad loading jobs
     *
     * @param source maintains the code line in which this method is called
     */
    private void cancelAdLoadingJobs(String source)
    {
        // The running flag is cleared on every Android version. Jobs are cancelled only on Android
        // 8 and above, each in its own try so a failure does not skip the others.
        calldoradoApp.setWaterfallRunning(false, TAG + " finishAdLoadingJobSchedular");
        Logger.logDebug(TAG, "Finishing AdLoadingJobSchedular from " + source);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {


            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

            try
            {
                jobScheduler.cancel(AdLoadingJobService.getJobIdForLoadedFrom(AdResultSet.LoadedFrom.END_CALL));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                jobScheduler.cancel(AdLoadingJobService.getJobIdForLoadedFrom(AdResultSet.LoadedFrom.CALL));
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                jobScheduler.cancel(AdLoadingJobService.getJobIdForLoadedFrom(AdResultSet.LoadedFrom.RECOVERED));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }


    }

    /**
     * Enqueues a one time work request with the blocked number and its spam status
     */
    private void enqueueSpamWork()
    {
        // Runs once per activity. A spam screen sends its screen type with status "1", and any
        // other sends type 5 with status "2". The number is the item's first formatted phone
        // number when every step to it is non-null, and the application's phone number otherwise.
        if (!isSpamWorkQueued)
        {
            isSpamWorkQueued = true;
            int callType = 0;
            String spamNumber;
            String status;

            String spamNumberKey = "spam-number";
            String spamStatusKey = "spam-status";
            if (isSpam)
            {
                callType = callScreenType;

                if (item != null &&
                        item.getPhones() != null &&
                        !item.getPhones().isEmpty() &&
                        item.getPhones().get(0) != null &&
                        item.getPhones().get(0).getFormattedNumber() != null)
                {
                    spamNumber = item.getPhones().get(0).getFormattedNumber();
                } else
                {
                    spamNumber = calldoradoApp.getPhoneState().getPhoneNumber();
                }
                status = "1";
            } else
            {
                callType = 5;
                if (item != null &&
                        item.getPhones() != null &&
                        !item.getPhones().isEmpty() &&
                        item.getPhones().get(0) != null &&
                        item.getPhones().get(0).getFormattedNumber() != null)
                {
                    spamNumber = item.getPhones().get(0).getFormattedNumber();
                } else
                {
                    spamNumber = calldoradoApp.getPhoneState().getPhoneNumber();
                }
                status = "2";
            }

            Data inputData = new Data.Builder().putInt("screen_type", callType)
                    .putString(spamNumberKey, spamNumber).putString(spamStatusKey, status).build();

            WorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(SpamReceiverWorker.class)
                    .setInputData(inputData)
                    .build();

            WorkManager.getInstance(getApplicationContext())
                    .enqueue(oneTimeWorkRequest);

        }
    }

    /**
     * Returns the last instance created, or null before any onCreate.
     */
    public static CallerIdActivity getInstance()
    {
        return instance;
    }

    private void setAd(AdResultSet adResultSet,
                        String source)
    {
        // setAd runs on the UI thread. A null result or one without fill does nothing, not even
        // the end-service broadcast.
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (adResultSet == null)
                {
                    Logger.logDebug(TAG, "adResultSet is null..returning");
                    return;
                }
                if (!adResultSet.isFillResultSuccess())
                {
                    Logger.logDebug(TAG, "adResultSet does not have a fill..returning");
                    return;
                }

                // Reached only with a filled result, so any scheduled loading jobs are cancelled
                // and the waterfall is marked as not running before the view is attached.
                cancelAdLoadingJobs("setAd() from = " + source);
                adViewHolder = adResultSet.getAdLoader();
                adViewHolder.setCallState(isIncoming, isContactItem, isInContacts, isCompletedCall);
                ViewGroup adView = adViewHolder.getAdView();
                if (adView != null && adContainer != null)
                {
                    // A view can have only one parent, and addView would throw
                    // IllegalStateException if it were still attached to a container from an
                    // earlier screen.
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null)
                    {
                        parent.removeView(adView);
                    }
                    // A click records its time for checkAccidentalClick on the next resume. For
                    // banner ads, the config's click behaviour then either covers the container
                    // with the limit overlay or empties it.
                    adViewHolder.setClickListener(() ->
                    {
                        isAdClicked = true;
                        adClickTime = System.currentTimeMillis();

                        if (!configs.getAftercallConfig().isInListAds())
                        {
                            switch (adClickBehaviour)
                            {
                                case PERMANENT_FULL_OVERLAY:
                                    AdLimitOverlayKt.showLimitOverlay
                                            (
                                                    CallerIdActivity.this,
                                                    adContainer
                                            );
                                    break;
                                case NO_AD_LOADING:
                                    adContainer.removeAllViews();
                                    break;
                            }
                        }
                    });
                    addRenderListener(adView);
                    Logger.logDebug(TAG, "adView=" + adView.toString());
                    Logger.logDebug(TAG, "adView dim = " + adView.getWidth() + "," + adView.getHeight());

                    adContainer.removeAllViews();

                    // A "dfp" result sizes the container to the profile's ad size converted from
                    // dp to pixels and centres it; a 320 by 50 size on a density 3 screen gives
                    // 960 by 150 px. If either getter returns -1, the layout keeps its size.
                    if ("dfp".equals(adResultSet.getProfileModel().getProvider()))
                    {

                        isDfpAd = true;
                        int dfpHeight = DfpBannerLoader.getAdHeight(adResultSet.getProfileModel().getAdsize());
                        int dfpWidth = DfpBannerLoader.getAdWidth(adResultSet.getProfileModel().getAdsize());

                        Logger.logDebug(TAG, "dfpHeight = " + dfpHeight +
                                ",     dfpWidth = " + dfpWidth + ",      adSize = " + adResultSet.getProfileModel().getAdsize());
                        if (dfpHeight != -1 && dfpWidth != -1)
                        {
                            adContainerLayout.setGravity(Gravity.CENTER);
                            adContainer.setLayoutParams(new LinearLayout.LayoutParams(
                                    CustomizationUtil.convertDpToPixel(dfpWidth,
                                            CallerIdActivity.this),
                                    CustomizationUtil.convertDpToPixel(dfpHeight,
                                            CallerIdActivity.this)));
                        }


                    }
                    // With in-list ads the first pager page is cast to CardsViewPage and receives
                    // the whole result. Otherwise the view goes into the banner container.
                    if (configs.getAftercallConfig().isInListAds())
                    {
                        Logger.logDebug(TAG, "run: In CallerIdActivity sending the view to the card");
                        ((CardsViewPage) pagerView.getPages().get(0)).onAdLoaded(adResultSet);
                    } else
                    {
                        adContainer.addView(adView);
                    }

                    adContainerLayout.setClickable(false);


                    if (isDarkMode)
                    {
                        adContainerLayout.setBackgroundColor(Color.parseColor("#484848"));
                    } else
                    {
                        adContainerLayout.setBackgroundColor(Color.parseColor("#E4E4E4"));
                    }
                    adContainer.setBackgroundColor(Color.parseColor("#E4E4E4"));

                    // An overlay failure is caught so it cannot stop the fill stats and counters
                    // below.
                    try
                    {
                        addAdOverlay(adResultSet);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The last argument is true on every resume count but 1, including 0, which it
                    // is when the ad arrives before the first onResume.
                    EventLogger.broadcastAdFill(CallerIdActivity.this, adResultSet, resumeCount != 1);
                    isAdLoaded = true;

                    configs.getAftercallConfig().countAdShown(CallerIdActivity.this);
                    isAdSet = true;
                    CallerIdActivity.this.refreshUi();

                    int impressions = configs.getAftercallConfig().getAftercallsLoadedWithAd();
                    configs.getAftercallConfig().setAftercallsLoadedWithAd(impressions + 1);


                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());
                    Logger.logDebug(TAG, "Ad impression - setting timestamp and starting timerthread " +
                            "timestamp = " + sdf.format(System.currentTimeMillis()));
                    // Recorded whether or not the screen is in the foreground. onPause measures
                    // the impression delay from it.
                    lastAdImpressionTime = System.currentTimeMillis();
                    // Timers and the home key lock start only in the foreground. For an ad
                    // attached in the background, onResume starts the impression timer because
                    // isAdSet is already true.
                    if (isScreenInForeground)
                    {
                        adShownTime = System.currentTimeMillis();
                        startAdImpressionTimer();

                        if (isDfpAd)
                        {
                            startImpressionStatsTimer();
                        }


                        int homeKeyLockerRange = calldoradoApp.getConfigs().getAftercallConfig().getFrequencyRange();

                        // homeKeyLockRandomValue is a random value from 0 to 99, so the lock range works
                        // as a percentage. With a range of 30, values 0 to 29 lock, which is 30 of
                        // every 100 aftercalls. A null homeKeyLocker, which happens when the
                        // overlay permission is missing, means no lock.
                        if (calldoradoApp.getConfigs().getAftercallConfig().isBlockHomeEnabled()
                                && homeKeyLockRandomValue < homeKeyLockerRange)
                        {
                            if (homeKeyLocker != null)
                            {
                                homeKeyLocker.lock(CallerIdActivity.this);
                                scheduleHomeKeyUnlock();
                                Logger.logDebug(TAG, "setAd() Home and Back key are locked");
                            }
                        }

                        Logger.logDebug(TAG, "isAdSet: " + isAdSet +
                                ", sorted: " + homeKeyLockRandomValue + ", range: " +
                                homeKeyLockerRange + ", blockTime " + calldoradoApp
                                .getConfigs().getAdConfig().getBlockTime());

                    }
                    // Runs after isAdSet is true, so pages get the rectangle with the 250 dp ad
                    // area removed.
                    updateVisibleRect();

                } else
                {
                    Logger.logWarning(TAG, "adView or adLayoutContainer is null    " +
                            "adView = null? " + (adView == null) + ",        " +
                            "adLayoutContainer = null? "
                            + (adContainer == null));
                }

                // Sent after every filled result, whether or not a view could be attached.
                sendEndServiceBroadcast(CallerIdActivity.this);

            }
        });
    }

    private void addRenderListener(final ViewGroup adView)
    {
        // The listener removes itself on its first call, so ad_rendered and the render mark are
        // recorded once per attached view.
        final ViewTreeObserver vto = adView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());
                Logger.logDebug(TAG, "onGlobalLayout: " +
                        "adview view is rendered timestamp = " + sdf.format(System.currentTimeMillis()));
                configs.getAdConfig().setAdRendered(true);
                PrefsUtil.markInvestigationTime(CallerIdActivity.this, "INVESTIGATION_KEY_AFTERCALL_AD_RENDERED");

                StatsReceiver.broadcastStats(CallerIdActivity.this, "ad_rendered", null);

                adView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);

            }
        });

    }

    private void startAdImpressionTimer()
    {
        Logger.logDebug(TAG, "startAdImpressionTimer: Starting firebase ad event timer.");
        // The flag keeps several calls from posting the runnable twice. onPause removes the
        // runnable and clears the flag, so the next resume starts a fresh 1000 ms wait.
        if (!isAdTimerRunning)
        {
            isAdTimerRunning = true;
            impressionHandler.postDelayed(adImpressionRunnable, 1000);
        }
    }


    private void startImpressionStatsTimer()
    {
        // Same guard for the 1100 ms "dfp" impression stat, cancelled the same way in onPause.
        if (!isImpressionTimerRunning)
        {
            isImpressionTimerRunning = true;
            broadcastHandler.postDelayed(impressionStatsRunnable, 1100);
        }
    }

    /**
     * The method initiates the ad overlay on the aftercall
     */
    private void addAdOverlay(final AdResultSet adResultSet)
    {
        // In-list ads get no click overlay, since the banner container is not used for them.
        if (configs.getAftercallConfig().isInListAds())
        {
            return;
        }
        if (adContainer != null)
        {
            // Waits for the next layout pass so the container has its size. The provider list is
            // loaded from prefs and searched by the provider name in lower case.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    Logger.logDebug(TAG, "adoverlay onGlobalLayout()");

                    ProviderList adOverlayList = ProviderList.loadFromPreferences(CallerIdActivity.this);
                    if (adOverlayList == null)
                    {
                        Logger.logDebug(TAG, "adoverlay onGlobalLayout: adOverlayList is null");
                    } else if (adOverlayList.isEmpty())
                    {
                        Logger.logDebug(TAG, "adoverlay onGlobalLayout: adOverlayList is empty");
                    } else
                    {
                        Logger.logDebug(TAG, "adoverlay onGlobalLayout: adOverlayList is ok");
                        if (adResultSet != null && adResultSet.getProfileModel() != null && adResultSet.getProfileModel().getProvider() != null)
                        {
                            adOverlayModel = adOverlayList.findByProvider(adResultSet.getProfileModel().getProvider().toLowerCase());
                        } else
                        {
                            Logger.logDebug(TAG, "adoverlay onGlobalLayout: adResultset null or adprofilemodel invalid");
                        }
                    }

                    // The early returns for a missing model or empty label keep this listener
                    // registered, so it runs again on the next layout pass. Only the path that
                    // reaches the end removes it.
                    if (adOverlayModel == null)
                    {
                        Logger.logDebug(TAG, "onGlobalLayout: Ad Overlay model is null");
                        return;
                    }
                    try
                    {
                        if (TextUtils.isEmpty(adOverlayModel.getLabel()))
                        {
                            return;
                        }
                        adClickOverlay = new AdClickOverlay(getApplicationContext(), adContainer, adOverlayModel);
                        adClickOverlay.awaitLayout();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                    Logger.logDebug(TAG, "adoverlay onGlobalLayout: isDeviceInteractiveNoKeyguard = " + isDeviceInteractiveNoKeyguard());
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * AdLayoutAdjustRunnable is always posted through runOnUiThread, so callers on any thread can
     * use this.
     */
    private void refreshUi()
    {
        runOnUiThread(new AdLayoutAdjustRunnable(this));
    }

    final void showQuickSmsDialog()
    {
        Logger.logDebug(TAG, "showQuickSmsDialog()");
        showSmsSettingsDialog = true;
        // Without SEND_SMS the permission is requested with code 69, and
        // onRequestPermissionsResult calls this method again on a grant. With the permission, the
        // dialog opens and is dismissed after a message is sent or the dialog is cancelled.
        if (!PermissionHelper.hasPermission(this,
                "android.permission.SEND_SMS"))
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.SEND_SMS"))
            {
                showSmsSettingsDialog = false;
            } else
            {
                showSmsSettingsDialog = true;
            }

            ActivityCompat.requestPermissions(CallerIdActivity.getInstance(),
                    new String[]{"android.permission.SEND_SMS"},
                    69);

        } else
        {
            smsDialog = DialogHandler.showQuickSmsDialog(this, false, new DialogHandler.SMSCallback()
            {
                @Override
                public void onMessageSelected(String message)
                {
                    Logger.logDebug(TAG, "onSMSChosen()    message = " + message);
                    try
                    {
                        sendSms(message);
                        if (smsDialog != null)
                        {
                            smsDialog.dismiss();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled()
                {
                    Logger.logDebug(TAG, "onCancel()");

                    if (smsDialog != null)
                    {
                        smsDialog.dismiss();
                    }
                }
            });
            smsDialog.show();
        }

    }

    private void reportRetention()
    {
        long currentTime = System.currentTimeMillis();
        long firstInstallTime = 0;
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        long timeDiff = currentTime - firstInstallTime;
        // Each milestone check below compares whole days against its threshold and its own sent
        // flag.
        long timeDiffDays = timeDiff / (1000 * 60 * 60 * 24);
        Logger.logDebug(TAG, "timeDiffMin = " + timeDiffDays);
        // timeDiffDays holds whole days, because it is milliseconds divided by 86,400,000. Each
        // milestone is reported once through its flag. A first report at 31 days sends all three.
        // If the package lookup fails, firstInstallTime stays 0 and every milestone counts as
        // reached.
        if (timeDiffDays >= 7 && !calldoradoApp.getConfigs().getCommunicationConfig()
                .isRetention7DaysSent())
        {
            IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "cdo_7days_retention", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase
                    , "user_active_at_least_7days");

            calldoradoApp.getConfigs().getCommunicationConfig().setRetention7DaysSent(true);
        }
        if (timeDiffDays >= 14 && !calldoradoApp.getConfigs().getCommunicationConfig().isRetention14DaysSent())
        {
            IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "cdo_14days_retention", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase
                    , "user_active_at_least_14days");

            calldoradoApp.getConfigs().getCommunicationConfig().setRetention14DaysSent(true);
        }
        if (timeDiffDays >= 30 && !calldoradoApp.getConfigs().getCommunicationConfig().isRetention30DaysSent())
        {
            IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "cdo_30days_retention", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase
                    , "user_active_at_least_30days");

            calldoradoApp.getConfigs().getCommunicationConfig().setRetention30DaysSent(true);
        }
    }

    /**
     * 0.46 works as a switch point and isHeaderColored limits repaints to crossings. For example,
     * 0.5 fills the header with the main colour, 0.3 restores the background, and a following 0.4
     * does nothing. In light mode the restored fill is the navigation colour at alpha 25 of 255.
     */
    private void updateHeaderBackground(float opacity)
    {
        if (opacity >= 0.46f)
        {
            if (!isHeaderColored)
            {
                callLayout.setBackgroundColor(CalldoradoApplication.getInstance(this).getColorCustomization()
                        .getMainColor(isSpam));
                isHeaderColored = true;
            }
        } else if (isHeaderColored)
        {
            GradientDrawable gd;
            if (!isSpam)
            {
                if (configs.getCommunicationConfig().isDarkModeUI())
                {
                    gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[]{CalldoradoApplication.getInstance(this).getColorCustomization().getBackgroundColor(),
                                    CalldoradoApplication.getInstance(this).getColorCustomization().getBackgroundColor()});
                } else
                {
                    gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[]{ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(this).getColorCustomization().getNavigationColor(this), 25),
                                    ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(this).getColorCustomization().getNavigationColor(this), 25)});

                }
                callLayout.setBackgroundDrawable(gd);
            } else
            {
                // Spam screens get a two-colour gradient from the customised bottom-left and
                // bottom-right colours, and other screens a flat fill.
                gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                        new int[]{CalldoradoApplication.getInstance(this).getColorCustomization().getInfoBottomLeftBg(isSpam),
                                CalldoradoApplication.getInstance(this).getColorCustomization().getInfoBottomRightBg(isSpam)});
                callLayout.setBackgroundDrawable(gd);

            }

            isHeaderColored = false;
        }

    }

    private void showSmsError(String error)
    {
        // A null or empty error is ignored, so sendSms can call this with the "" that means
        // success.
        if (error != null && !error.isEmpty())
        {
            Logger.logDebug(TAG, "Failed to send SMS. Error: " + error);
            SnackbarUtil.showSnackbar(this, rootView, LocalizedStrings.from(this).smsErrorPrefix + error);
        }
    }

    private void reportOldActivityFill()
    {

        // Only the first call that finds a result reports. A call made before the queue exists, or
        // while both the held result and the queue are empty, leaves the field null so a later
        // call can try again.
        if (oldAdResultSet != null)
        {
            return;
        }
        if (calldoradoApp.getAdPriorityQueue() == null)
        {
            return;
        }

        if (adResultSet != null)
        {
            oldAdResultSet = adResultSet;
        } else
        {
            // Reads the head of the queue without removing it, so the report does not take an ad
            // that fetchAd could still consume.
            oldAdResultSet = calldoradoApp.getAdPriorityQueue().isEmpty() ? null : calldoradoApp.getAdPriorityQueue().get(0);
        }


        if (oldAdResultSet != null)
        {
            if (oldAdResultSet.isFillResultSuccess())
            {
                Logger.logDebug(TAG, "reportOldActivityFill");
                String adSource = oldAdResultSet.getAdLoader() == null ? null : oldAdResultSet.getAdLoader().getProviderName();
                StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityFillOld", adSource);

            }
        }

    }

    private void fetchAd(String from)
    {
        // An attached, filled result with a view ends the call at once. Repeated broadcasts and
        // onAdLoadingFinished therefore do not replace an ad that is already shown.
        if (adResultSet != null && adResultSet.isFillResultSuccess() && adResultSet.getAdLoader() != null && adResultSet.hasView())
        {
            Logger.logDebug(TAG, "fetchAd: Ad already set, returning...");
            return;
        }


        // Under overlay variant 1, no ad is taken until the overlay permission is granted.
        if (isOverlayNotification && RemoteConfigManager.getInstance(this).getVariantIndex() == 1L)
        {
            if (!Settings.canDrawOverlays(this))
            {
                Logger.logDebug(TAG, "fetchAd: RETURNING, overlay request");
                return;
            }
        }

        if (configs.getClientConfig().isAdClickLimitReached())
        {
            Logger.logDebug(TAG, "fetchAd: Maximum ad clicks reached, returning");
            return;
        }

        Logger.logDebug(TAG, "fetchAd: Ad fetched from " + from);
        AdResultSet tempAdResultSet = null;

        // Load type 3 takes nothing from the shared queue. The result stays null and the code
        // below falls through to postLoadAftercallAd, while onAdLoadingFinished shows the screen's
        // own result.
        if (configs.getAdConfig().getLoadType() != 3)
        {
            tempAdResultSet = calldoradoApp.getAdPriorityQueue()
                    .consumeAd(getApplicationContext());
        }

        // The field is overwritten even with null, so any earlier unshown result is dropped here.
        this.adResultSet = tempAdResultSet;

        // This stays false until setAd attaches a view, so onResume keeps the ad receiver
        // registered until then.
        isAdLoaded = false;
        if (adResultSet != null)
        {
            String adSource = adResultSet.getAdLoader() == null ? null : adResultSet.getAdLoader().getProviderName();
            Logger.logDebug(TAG, "updated with new ad - adResultSet = " + this.adResultSet.toString());
            // A filled result with a view goes to setAd only when ads are shown. Premium users
            // just get a UI refresh, and a filled result without a loader or view changes nothing
            // further.
            if (adResultSet.isFillResultSuccess())
            {
                StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityFill", adSource);


                if (configs.getAdConfig().isCustomAdReporting())
                {
                    sendAftercallStats("ac_act_fill");
                }
                if (adResultSet.getAdLoader() != null
                        && adResultSet.hasView())
                {
                    if (configs.getAdConfig().isShowAds())
                    {
                        setAd(adResultSet, "fetchAd");
                    } else
                    {
                        Logger.logDebug(TAG, "User is premium");
                        refreshUi();
                    }
                }

            } else
            {
                // A result without a fill starts a new waterfall and hides the banner area. A null
                // result starts one without hiding the area.
                postLoadAftercallAd("No fill in the AdResultSet");
                refreshUi();
                runOnUiThread(() -> adContainerLayout.setVisibility(View.GONE));
            }
        } else
        {
            postLoadAftercallAd("AdResultSet is null");
            refreshUi();
        }
    }

    /**
     * Starts a new aftercall waterfall when there is a network, otherwise waits for the network
     *
     * @param source maintains the caller
     */
    private void postLoadAftercallAd(@NonNull String source)
    {
        Logger.logWarning(TAG, "postLoadAftercallAd: " + source);
        // With no network, a listener waits for one and onNetworkAvailable calls fetchAd again.
        boolean hasNetwork = NetworkUtil.isNetworkConnected(this);
        Logger.logDebug(TAG, "postLoadAftercallAd: has network = " + hasNetwork);
        if (hasNetwork)
        {
            // On an unlocked, interactive device, where the config allows it, the running flag is
            // cleared first so WaterfallUtil.canStart can allow a new waterfall.
            if (isDeviceInteractiveNoKeyguard() && configs
                    .getAdConfig().isWaterfallResetAllowed())
            {
                calldoradoApp.setWaterfallRunning(false, TAG + " postLoadAftercallAd");
            }
            // At most one waterfall starts per activity, because adLoadAttempts is raised before
            // the start and never lowered. Loading jobs are cancelled and the attempt is counted
            // even when isDestroying then skips the start itself.
            if (WaterfallUtil.canStart(this, true) && adLoadAttempts <= 0)
            {
                sendEndServiceBroadcast(this);
                cancelAdLoadingJobs("postLoadAftercallAd");
                adLoadAttempts++;

                if (!isDestroying)
                {
                    configs.getAdConfig().setWaterfallSprintEnabled(true);

                    com.calldorado.ad.AdScreenObserver.broadcastEvent(this, "AD_BROADCAST_START");
                    runOnUiThread(() ->
                    {
                        // The observer is created on the UI thread with this activity as context
                        // and listener. Its result arrives in onAdLoadingFinished.
                        new com.calldorado.ad.AdScreenObserver(
                                this,
                                CallerIdActivity.this,
                                com.calldorado.ad.AdScreenObserver.CallDirection.INCOMING,
                                AdResultSet.LoadedFrom.AFTERCALL_INTENT);
                    });

                    sendAftercallStats("ac_postload");
                }
            } else
            {
                Logger.logDebug(TAG, "postLoadAftercallAd: " +
                        "Not starting a new waterfall as current is running");
            }
        } else
        {
            setupAdNetworkListener();
        }
    }

    /**
     * Synchronized because the home press task calls it on an executor thread and onResume calls
     * it on the main thread. Clearing isAdClicked first makes each click judged once.
     */
    private synchronized void checkAccidentalClick()
    {
        if (isAdClicked)
        {
            this.isAdClicked = false;
            long msSinceAdClick = System.currentTimeMillis() - this.adClickTime;
            // For example, with min 1000 and max 2000, a return after 1500 ms counts under the max
            // bucket and one after 500 ms under the min bucket. Exactly 1000 ms falls in neither.
            // accidentalClickMs is checked on its own below.
            if (msSinceAdClick < this.accidentalClickMax && msSinceAdClick > this.accidentalClickMin)
            {
                StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_ad_accidental_" + this.accidentalClickMax);
                Logger.logDebug(TAG, "accidental click within 2000ms and above 1000ms");
            } else if (msSinceAdClick < this.accidentalClickMin)
            {
                Logger.logDebug(TAG, "accidental click within 1000ms");
                StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_ad_accidental_" + this.accidentalClickMin);
            } else
            {
                Logger.logDebug(TAG, "non accidental click");
            }
            if (msSinceAdClick < this.accidentalClickMs)
            {
                StatsReceiver.broadCastAfterCallClickEvent(this, "aftercall_click_add_accidental");
                Logger.logDebug(TAG, "accidental click");
            } else
            {
                Logger.logDebug(TAG, "non accidental click");
            }
        }
    }

    private void setupAdNetworkListener()
    {
        // The listener is set up only on Android 8 and above. Older versions get no retry after
        // the network comes back.
        if (this.getSystemService(CONNECTIVITY_SERVICE) != null)
        {
            if (Build.VERSION.SDK_INT >= 26)
            {
                Logger.logDebug(TAG, "setupAdNetworkListener CdoNetworkManager setupNetworkListener");

                CdoNetworkManager.getInstance(this, this).setupNetworkListener();
                return;
            }
            Logger.logDebug(TAG, "setupAdNetworkListener API version not supported");
            Logger.logDebug(TAG, "setupAdNetworkListener Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            return;
        }
        Logger.logDebug(TAG, "setupAdNetworkListener Context null");
    }

    @Override
    public void onBackPressed()
    {
        Logger.logDebug(TAG, "t3");
        // A window-manager SMS layout is closed first and the screen stays open. Only a back press
        // without one finishes the aftercall.
        if (windowManager != null && smsDialogLayout != null)
        {
            Logger.logDebug(TAG, "removing sms dialog");
            try
            {
                Logger.logDebug(TAG, "t0");
                windowManager.removeView(smsDialogLayout);
                Logger.logDebug(TAG, "t1calleridactivity");
                smsDialogLayout = null;
            } catch (Exception e)
            {
                Logger.logDebug(TAG, "t2");
                smsDialogLayout = null;
                e.printStackTrace();
            }
        } else
        {
            sendEndServiceBroadcast(CallerIdActivity.this);

            finishAftercall();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        Logger.logDebug(TAG, "onCreate() instance address = " + this);
        // One second after creation, on the main looper, the client config stops marking an
        // aftercall as pending.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (calldoradoApp != null)
                {
                    calldoradoApp.getConfigs().getClientConfig().setAftercallPending(false);
                }
            }
        }, 1000);
        isOverlayNotification = getIntent().getBooleanExtra("overlayNotification", false);
        // Overlay variant 1 without the overlay permission asks for it at once. Variants other
        // than 0 and 1 only record that the notification was clicked and the screen shown.
        if (isOverlayNotification && RemoteConfigManager.getInstance(this).getVariantIndex() == 1L && !Settings.canDrawOverlays(CallerIdActivity.this))
        {
            StatsReceiver.broadcastNotificationsStats(this, "overlay_permission_notification_clicked_first");
            requestOverlayPermission();
        }

        if (isOverlayNotification && RemoteConfigManager.getInstance(this).getVariantIndex() != 0 &&
                RemoteConfigManager.getInstance(this).getVariantIndex() != 1)
        {
            StatsReceiver.broadcastNotificationsStats(this, "overlay_permission_notification_clicked_first");
            StatsReceiver.broadcastStats(this,
                    "overlay_permission_notification_aftercall_shown_" +
                            RemoteConfigManager.getInstance(CallerIdActivity.this).getVariantName(),
                    null);
        }


        aftercallTime = System.currentTimeMillis();
        // Read before anything else so onStart knows whether the screen first appeared over the
        // lock screen.
        wasLockedAtCreate = isDeviceLockedDeprecated();

        calldoradoApp = CalldoradoApplication.getInstance(getApplicationContext());
        configs = calldoradoApp.getConfigs();
        // Reset for this screen. The render listener in addRenderListener sets it again once an ad
        // view is laid out.
        configs.getAdConfig().setAdRendered(false);

        accidentalClickMs = configs.getAdConfig().getTimeForAccidentalAdClick();
        accidentalClickMin = configs.getAdConfig().getTimeForAccidentalAdClickOne();
        accidentalClickMax = configs.getAdConfig().getTimeForAccidentalAdClickTwo();
        adClickBehaviour = configs.getAdConfig().getAdClickBehaviour();

        // The posted runnable runs once the decor view is attached and the message queue reaches
        // it, so ac_rendered marks the first frame rather than onCreate.
        getWindow().getDecorView().post(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.logDebug(TAG, "run: view is rendered");

                PrefsUtil.markInvestigationTime(CallerIdActivity.this, "INVESTIGATION_KEY_AFTERCALL_RENDERED");

                StatsReceiver.broadcastStats(CallerIdActivity.this, "ac_rendered", null);
                if (configs.getAdConfig().isCustomAdReporting())
                {
                    sendAftercallStats("ac_rendered");
                }

            }
        });

        phoneStateData = calldoradoApp.getPhoneState();
        isSmsEnabled = PackageFilter.isWhitelisted(getPackageName());
        // On the notification path, the search and phone state are decoded from extras and the
        // search is stored in config, where loadSearchData reads it. A JSONException leaves the
        // stored search and the application's phone state as they were.
        if (getIntent().getBooleanExtra("aftercallFromNotification", false))
        {
            isFromNotification = true;
            try
            {
                JSONObject searchObj = new JSONObject(getIntent().getStringExtra("search"));
                Search search = Search.fromJson(searchObj);
                calldoradoApp.getConfigs().getCommunicationConfig().setSearch(search, TAG);

                phoneStateData = PhoneState.fromString(getIntent()
                        .getStringExtra("phoneStateData"), this);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        timeWrapPrefs = getApplicationContext().getSharedPreferences("TimeWrap", Context.MODE_PRIVATE);


        // consumeSearchFromWic is read once here. Later code uses the field.
        isSearchFromWic = configs.getWicConfig().consumeSearchFromWic();
        Logger.logDebug(TAG, "**********searchFromWIC = " + isSearchFromWic);

        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setOnHomePressedListener(new HomeKeyWatcher.OnHomePressedListener()
        {
            @Override
            public void onHomePressed()
            {

                // The work runs on a single-thread executor, and shutdown lets that thread end
                // after the one task. When the screen is not stopped, the task sends no-fill stats
                // if no ad was set, marks the screen as destroying, ends the session and adds the
                // final foreground spell.
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.execute(() ->
                {
                    Logger.logDebug(TAG, "onHomePressed: starts");
                    sendEndServiceBroadcast(CallerIdActivity.this);
                    if (!isStopped)
                    {
                        if (!isAdSet)
                        {
                            isNoFillReported = true;
                            Logger.logDebug(TAG, "onHomePressed: report nofill");

                            StatsReceiver.broadcastStats(CallerIdActivity.this, "noshow_noactivity", null);
                            StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityNoFill", null);
                            IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "noshow_noactivity", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                        }
                        isDestroying = true;
                        finishSession();
                        updateForegroundTime();
                    }

                    if (totalForegroundTime != 0)
                    {
                        saveForegroundTime();
                    } else
                    {
                        Logger.logDebug(TAG, "onDestroy: no total time");
                    }
                    // Reset after saving, so onDestroy saves again only if more foreground time
                    // builds up later.
                    totalForegroundTime = 0;
                    homeKeyWatcher.stopWatch();
                    checkAccidentalClick();

                });

                es.shutdown();

            }
        });
        homeKeyWatcher.startWatch();

        if (getIntent().hasExtra("triggerAcFromHost"))
        {
            if (getIntent().getBooleanExtra("triggerAcFromHost", false))
            {
                isTriggeredFromHost = true;
            }
        }

        // nextInt(100) gives 0 to 99 inclusive. setAd and onStart compare it with the frequency
        // range.
        homeKeyLockRandomValue = new Random().nextInt(100);


        calldoradoApp.getConfigs().getAftercallConfig()
                .setTotalAftercallCounter(calldoradoApp.getConfigs()
                        .getAftercallConfig().getTotalAftercallCounter() + 1);
        try
        {
            instance = this;
        } catch (IllegalStateException e)
        {
            Logger.logDebug(TAG, "Exception. Need to use a Theme.AppCompat theme in this activity. e = " + e.getMessage());
        }
        this.isScreenInForeground = true;
        // Must run before setupLayout and setupViews, which read isSpam, searchResult, the numbers
        // and callScreenType.
        loadSearchData();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The status bar colour follows the spam flag that loadSearchData has just set.
            if (isSpam)
            {
                window.setStatusBarColor(CalldoradoApplication.getInstance(this).getColorCustomization().getStatusBar(true));
            } else
            {
                window.setStatusBarColor(CalldoradoApplication.getInstance(this).getColorCustomization().getStatusBar(false));

            }

        }

        isDarkMode = configs.getCommunicationConfig().isDarkModeUI();
        setupLayout();

        // A fresh create loads the enter interstitial. A restored one loads it only when the saved
        // state says it was not shown yet, and the exit interstitial is always preloaded.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY", haveShownEnterInterstitial))
        {
            loadInterstitial("aftercall_enter_interstitial");
        }

        loadInterstitial("aftercall_exit_interstitial");

        long time_afterBind = System.currentTimeMillis() - aftercallTime;
        Logger.logDebug("aftercallTime", "time_afterBind = " + time_afterBind);

        setupViews();

        long time_afterSetup = System.currentTimeMillis() - aftercallTime;
        Logger.logDebug("aftercallTime", "time_afterSetup = " + time_afterSetup);

        // The assignment restores isAdLoaded from saved state as part of the condition. A restored
        // screen that had an ad loaded but holds no result yet fetches again.
        if (savedInstanceState != null && (isAdLoaded = savedInstanceState.getBoolean("SAVED_INSTANCE_AD_LOADED_KEY", isAdLoaded)) && adResultSet == null)
        {
            fetchAd("onCreate");
        }

        // Overlay variant 1 skips these creation stats here. onResume sends them on a later resume
        // once the overlay permission is granted.
        if (!isOverlayNotification || RemoteConfigManager.getInstance(CallerIdActivity.this).getVariantIndex() != 1)
        {
            StatsReceiver.broadCastActivityShown(getApplicationContext(), System.currentTimeMillis());
            StatsReceiver.broadcastActiveUserOldPing(CallerIdActivity.this);
            StatsReceiver.broadcastActiveUserPing(CallerIdActivity.this);
            EventLogger.broadcastPageImpression(CallerIdActivity.this);

            sendFirstAftercallStats();

            IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "aftercall_created", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase,
                    "New aftercall created");
        }


        if (isAfterUpdateFirstAftercall(configs))
        {
            onAfterUpdateFirstAftercall(configs);
        }

        // Guarded by the same firstAftercallStatSent flag in conversion_prefs that
        // sendFirstAftercallStats sets, so whichever runs first sends first_aftercall and the
        // other finds the flag set.
        final String conversion_prefs = "conversion_prefs";
        final String firstAftercallStatSent = "firstAftercallStatSent";
        SharedPreferences conversionPrefs = getSharedPreferences(conversion_prefs, Context.MODE_PRIVATE);
        if (configs.getAdConfig().isConversionTrackingEnabled())
        {
            if (!isManualSearch)
            {
                if (!conversionPrefs.getBoolean(firstAftercallStatSent, false))
                {

                    if (!CampaignUtil.isOrganicUser(this))
                    {
                        StatsReceiver.broadcastStats(CallerIdActivity.this, "first_aftercall_campaign", null);
                    }

                    IntentUtil.sendFirebaseEventIfPossible(this, "first_aftercall",
                            IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
                    StatsReceiver.broadcastStats(CallerIdActivity.this, "first_aftercall", null);
                    conversionPrefs.edit().putBoolean(firstAftercallStatSent, true).apply();
                    calldoradoApp.getThirdPartyLibraries().sendEvent(ThirdPartyLibraries.TenjinEvent.FIRST_AFTERCALL);
                }
            }
        }

        // The order here fixes which character of permissionDeniedStatus belongs to which
        // permission: 0 phone state, 1 write contacts, 2 coarse location.
        permissionList = new ArrayList<>();
        permissionList.add("android.permission.READ_PHONE_STATE");
        permissionList.add("android.permission.WRITE_CONTACTS");
        permissionList.add("android.permission.ACCESS_COARSE_LOCATION");
        permissionDeniedStatus = android.preference.PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getString("permissionDeniedDoNotAskAgainStatus", "000");

        recordShownTime();

        if (calldoradoApp.getConfigs().getAftercallConfig().isBlockHomeEnabled())
        {
            if (DeviceUtil.isAndroid6OrAbove())
            {
                // on Android 6 and above the locker needs the overlay permission
                if (PermissionHelper.canDrawOverlays(this))
                {
                    homeKeyLocker = new HomeKeyLocker();
                }
            } else
            {
                homeKeyLocker = new HomeKeyLocker();
            }
        }

        StatsReceiver.broadcastStats(CallerIdActivity.this, "aftercall_created", null);


        reportRetention();
        // A fresh create, or a restore whose saved state shows no ad, fetches an ad and attempts
        // the one-time old fill report.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("SAVED_INSTANCE_AD_SHOWN_KEY", isAdSet))
        {
            fetchAd("onCreate");
            reportOldActivityFill();
        }

        IntentFilter intentFilter = new IntentFilter("DARK_MODE_EVENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(darkModeReceiver, intentFilter);
        // Variant 3 shows the snackbar whose action starts requestOverlayPermission.
        if (isOverlayNotification && RemoteConfigManager.getInstance(this).getVariantIndex() == 3)
        {
            showUndoSnackbar();
        }

        customView = CalldoradoApplication.getInstance(this).getAftercallCustomView();

        if (configs.getAdConfig().isCustomAdReporting())
        {
            sendAftercallStats("ac_created");
        }
    }

    public void loadInterstitial(String zone)
    {

        // Nothing loads unless interstitials may be shown and the zone list contains the requested
        // zone id.
        if (!InterstitialController.canShowInterstitial(this, true))
        {
            return;
        }
        AdZoneList zoneList = calldoradoApp
                .getAdContainer().getAdZoneList();

        if (zoneList != null && zoneList.containsId(zone))
        {
            InterstitialController interstitialController = InterstitialController.getInstance(this);
            interstitialController.setContext(this);

            Logger.logDebug(TAG, "Zonelist size is: " + zoneList.size() + " long");
            Logger.logDebug(TAG, "Loading zone = " + zone);
            interstitialLoadLayout = findViewById(R.id.aftercall_interstitial_loader_fl);

            // The enter zone shows the loader layout, counts a started load screen, loads with its
            // ready listener and starts the timeout handler. The exit zone only loads, for showing
            // later.
            if ("aftercall_enter_interstitial".equals(zone))
            {
                Logger.logDebug(TAG, "il has result for zone zone");
                interstitialLoadLayout.setVisibility(View.VISIBLE);
                calldoradoApp.getConfigs().getDebugConfig()
                        .setTotalLoadscreenStarted(calldoradoApp.getConfigs().getDebugConfig().getTotalLoadscreenStarted() + 1);
                interstitialController.loadInterstitial("aftercall_enter_interstitial",
                        new EnterInterstitialReadyListener(this, interstitialController));
                startInterstitialTimeoutHandler();
            } else if ("aftercall_exit_interstitial".equals(zone))
            {
                interstitialController.loadInterstitial("aftercall_exit_interstitial",
                        new ExitInterstitialReadyListener(this, interstitialController));

            }
            Logger.logDebug(TAG, "Loading " + zone);
        } else
        {
            Logger.logWarning(TAG, "Zone " + zone + " are null or is not an interstitial zone");
        }
    }

    public void onSettingsClick()
    {
        Logger.logDebug(TAG, "Settings is activated.");
        // Like the other click handlers, this sends its click stat only for automatic aftercalls,
        // never for manual searches.
        if (!isManualSearch)
        {
            StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_settings");
        }
        openSettings();
    }

    public void onSmsClick()
    {
        try
        {
            // A manual search resolves the number from the searchNumber extra first. An empty
            // number opens a plain sms: URI, and any other goes through a chooser for sms: plus
            // the number.
            if (isManualSearch && getIntent().getStringExtra("searchNumber") != null)
            {
                phoneNumber = TelephonyUtil.getPhoneNo(getApplicationContext(), getIntent().getStringExtra("searchNumber"), searchResult, null, false);
            }
            if (TextUtils.isEmpty(phoneNumber))
            {
                Intent openSms = new Intent(android.content.Intent.ACTION_VIEW);
                openSms.setData(Uri.parse("sms:"));
                startActivity(openSms);
            } else
            {
                startActivity(Intent.createChooser(
                        new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.fromParts("sms", phoneNumber, null)), null));
            }

        } catch (ActivityNotFoundException e)
        {
            Logger.logDebug(TAG, "Exception in onSMS(). e = " + e.getMessage());
        }

        if (!isManualSearch)
        {
            StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_sms");
        }
    }

    public void onSaveClick()
    {
        ContactApi.getApi().setHasContactBeenSet(false);
        int targetSdkVersion;
        try
        {
            // If the package cannot be found, target SDK 23 is assumed, so Android 6 and above
            // still take the runtime permission path.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e)
        {
            Logger.logDebug(TAG, "NameNotFoundException: " + e.getMessage());
            targetSdkVersion = 23;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M)
        {
            if (!PermissionHelper.hasPermission(getApplicationContext(), "android.permission.WRITE_CONTACTS") ||
                    !PermissionHelper.hasPermission(getApplicationContext(), "android.permission.READ_CONTACTS"))
            {
                // The contact permissions are requested with code 60. onRequestPermissionsResult
                // reads pendingAction "fromSaveButton" and calls addContact on a grant.
                requestContactPermissions("fromSaveButton");
            } else
            {
                addContact();
            }
        } else
        {
            addContact();
        }

        if (!isManualSearch)
        {
            StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_save");
        }
    }

    public void onEditClick()
    {

        // Snapshot taken before the editor opens. Result 889 compares it with the contact read
        // afterwards to decide whether to show the saved message.
        savedContact = ContactApi.getApi().getContactByPhone(this, phoneNumber);
        ContactApi.getApi().setHasContactBeenSet(false);
        editContact(savedContact);
        if (!isManualSearch)
        {
            StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_edit");
        }
    }

    public void handleBlockClick(View view)
    {
        // Apps on the whitelist keep blocks in the number map store, keyed by both the formatted
        // and the cleaned number. Other apps keep them in the block database.
        if (isSmsEnabled)
        {
            NumberMapStore numberMapStore = CalldoradoApplication.getInstance(CallerIdActivity.getInstance()).getNumberMapStore();
            boolean phoneNumberIsBlocked = numberMapStore.getNumberMap().containsKey(formattedPhoneNumber) || numberMapStore.getNumberMap().containsKey(StringUtil.getCleanPhoneNo(formattedPhoneNumber));
            Logger.logDebug(TAG, "onBlock()   isBlocked = " + phoneNumberIsBlocked + ",       " +
                    "block.getCallLogAndContactNumberMap().containsKey(phoneNumber) = " + numberMapStore.getNumberMap().containsKey(formattedPhoneNumber) +
                    "    block.getCallLogAndContactNumberMap().containsKey(getCleanPhoneNo(phoneNumber) = " + numberMapStore.getNumberMap().containsKey(StringUtil.getCleanPhoneNo(phoneNumber)));

            if (!phoneNumberIsBlocked)
            {
                // In the dialog, onDismissed performs the block and records a submit, while
                // onConfirmed only records a cancel.
                DialogHandler.createPopupLayout(CallerIdActivity.getInstance(), searchResult != null && !TextUtils.isEmpty(searchResult.getNameAt(0)) ? searchResult.getNameAt(0) : formattedPhoneNumber,
                        new DialogHandler.DismissCallback()
                        {
                            @Override
                            public void onDismissed()
                            {
                                blockNumber(phoneNumber, view);
                                if (!isManualSearch)
                                {
                                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_block_submit");
                                }
                            }

                            @Override
                            public void onConfirmed()
                            {
                                if (!isManualSearch)
                                {
                                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_block_cancel");
                                }
                            }
                        }, rootView, false);
                if (!isManualSearch)
                {
                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_block");
                }
            } else
            {
                // Unblocking removes both key forms, then writes the map back through setNumberMap
                // and restores the button to full opacity.
                if (numberMapStore.getNumberMap().containsKey(formattedPhoneNumber))
                {
                    Logger.logDebug(TAG, "handleBlock()    removing from blocked list formattedPhoneNumber: " + formattedPhoneNumber);
                    numberMapStore.getNumberMap().remove(formattedPhoneNumber);
                }

                if (numberMapStore.getNumberMap().containsKey(StringUtil.getCleanPhoneNo(formattedPhoneNumber)))
                {
                    Logger.logDebug(TAG, "handleBlock()    removing from blocked list formattedPhoneNumber: " + StringUtil.getCleanPhoneNo(formattedPhoneNumber));
                    numberMapStore.getNumberMap().remove(StringUtil.getCleanPhoneNo(formattedPhoneNumber));
                }

                numberMapStore.setNumberMap(numberMapStore.getNumberMap());

                SnackbarUtil.showSnackbar(CallerIdActivity.getInstance(), rootView, LocalizedStrings.from(this).numberUnblockedMessage);

                ViewPropertyCompat.setAlpha(view, 1f);
                if (!isManualSearch)
                {
                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_unblock");
                }
            }
        } else
        {
            BlockDbHandler blockDb = BlockDbHandler.getInstance(this);
            String[] phoneNumberSplit = TelephonyUtil.splitPhoneNumber(this, phoneNumber);
            // && binds tighter than ||, so this returns when the split is null or when both of its
            // parts are null.
            if (phoneNumberSplit == null ||
                    phoneNumberSplit[0] == null &&
                    phoneNumberSplit[1] == null)
            {
                return;
            }
            final BlockObject blockObject = new BlockObject(phoneNumberSplit[1], phoneNumberSplit[0], 4, searchSource);

            if (!blockDb.exists(blockObject))
            {
                DialogHandler.createPopupLayout(CallerIdActivity.getInstance(),
                        searchResult != null &&
                                !TextUtils.isEmpty(searchResult.getNameAt(0)) ?
                                searchResult.getNameAt(0) : formattedPhoneNumber,
                        new DialogHandler.DismissCallback()
                        {
                            @Override
                            public void onDismissed()
                            {
                                // Checked again inside the callback, because the database may have
                                // changed while the dialog was open.
                                if (!blockDb.exists(blockObject))
                                {
                                    blockDb.insert(blockObject);
                                    ViewPropertyCompat.setAlpha(view, 0.5f);
                                }
                                if (!isManualSearch)
                                {
                                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_block_submit");
                                }
                            }

                            @Override
                            public void onConfirmed()
                            {
                                if (!isManualSearch)
                                {
                                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_block_cancel");
                                }
                            }
                        }, rootView, false);
                if (!isManualSearch)
                {
                    StatsReceiver.broadCastAfterCallClickEvent(CallerIdActivity.this, "aftercall_click_block");
                }
            } else
            {
                blockDb.delete(blockObject);
                ViewPropertyCompat.setAlpha(view, 1f);
            }
        }
    }

    public void requestContactPermissions(String status)
    {
        // pendingAction decides what a grant for request code 60 goes on to do.
        pendingAction = status;
        ArrayList<String> list = new ArrayList<>();
        list.add("android.permission.WRITE_CONTACTS");
        list.add("android.permission.READ_CONTACTS");
        ActivityCompat.requestPermissions(CallerIdActivity.getInstance(), list.toArray(new String[1]), 60);
    }

    public void openAppSettings()
    {
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Opens the app's system settings page with request code 61.
        startActivityForResult(settingsIntent, 61);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, final int[] grantResults)
    {
        // The pager sees every result before anything else, including on versions below Android 6,
        // where the rest is skipped.
        pagerView.onPermissionResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (grantResults == null || grantResults.length == 0)
            {
                return;
            }
            // Only the first permission and result are checked for each request. Code 60 is
            // contacts, 68 phone state for placing a call, 69 SEND_SMS and 70 the call log.
            if (requestCode == 60)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // A grant stores '0' for the first permission, rebuilds the saved settings
                    // and, when the request came from the save button, adds the contact.
                    updatePermissionStatus(permissions[0], '0');
                    saveSettingsState();
                    if (pendingAction.equals("fromSaveButton"))
                    {
                        addContact();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                {
                    // A denial still eligible for a rationale stores '1'. Otherwise '2' is stored
                    // and a dialog offers the app settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(CallerIdActivity.this, permissions[0]))
                    {
                        updatePermissionStatus(permissions[0], '1');
                    } else
                    {
                        updatePermissionStatus(permissions[0], '2');
                        CustomizationUtil.showMaterialDesignDialog(CallerIdActivity.this, LocalizedStrings.from(this).contactsPermissionTitle,
                                LocalizedStrings.from(this).permissionSettingsMessage, getString(android.R.string.yes)
                                , LocalizedStrings.from(this).openSettingsButton, new CustomizationUtil.MaterialDialogListener()
                        {
                            @Override
                            public void onButtonYes(Dialog dialog)
                            {
                                dialog.dismiss();
                                openAppSettings();
                            }

                            @Override
                            public void onButtonNo(Dialog dialog)
                            {
                                dialog.dismiss();

                            }
                        });
                    }
                }
            } else if (requestCode == 68)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (permissions[0].equals("android.permission.READ_PHONE_STATE")
                            && PermissionHelper.hasPermission(getApplicationContext(), "android.permission.READ_PHONE_STATE"))
                    {
                        // After the phone state grant, the call is placed and a snackbar confirms
                        // it once the call intent completes.
                        IntentUtil.callIntent(CallerIdActivity.this, phoneNumber, new GenericCompletedListener()
                        {
                            @Override
                            public void onComplete(Object object)
                            {
                                SnackbarUtil.showSnackbar(CallerIdActivity.getInstance(), rootView, LocalizedStrings.from(CallerIdActivity.getInstance()).callPlacedMessage);
                            }
                        });
                        updatePermissionStatus(permissions[0], '0');
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(CallerIdActivity.this, permissions[0]))
                    {
                        updatePermissionStatus(permissions[0], '1');
                    } else
                    {
                        updatePermissionStatus(permissions[0], '2');
                    }
                }
            } else if (requestCode == 69 && permissions[0].equals("android.permission.SEND_SMS"))
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    StatsReceiver.broadcastStats(this, "aftercall_sms_permission_accept", null);
                    // On a grant, showQuickSmsDialog runs again and now finds the permission, so
                    // the dialog opens.
                    showQuickSmsDialog();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(CallerIdActivity.this, permissions[0]))
                {
                    // Denied
                    StatsReceiver.broadcastStats(this, "aftercall_sms_permission_deny", null);
                } else
                {
                    // Never ask again
                    Logger.logDebug(TAG, "User clicked QuickSms, but has previously said 'never ask again'");
                    StatsReceiver.broadcastStats(this, "aftercall_sms_permission_neveraskagain", null);
                    // The settings dialog opens only when showQuickSmsDialog decided before the
                    // request that no rationale was available.
                    if (showSmsSettingsDialog)
                    {
                        CustomizationUtil.showMaterialDesignDialog(CallerIdActivity.this, "SMS",
                                LocalizedStrings.from(this).permissionSettingsMessage, getString(android.R.string.yes)
                                , LocalizedStrings.from(this).openSettingsButton, new CustomizationUtil.MaterialDialogListener()
                        {
                            @Override
                            public void onButtonYes(Dialog dialog)
                            {
                                dialog.dismiss();
                                openAppSettings();
                            }

                            @Override
                            public void onButtonNo(Dialog dialog)
                            {
                                dialog.dismiss();

                            }
                        });
                    }
                }
            } else if (requestCode == 70)
            {
                permissions[0].equals("android.permission.READ_CALL_LOG");
            }
        }
    }

    public void saveSettingsState()
    {
        // Every current toggle from SettingsHandler is copied into a new Setting, and the fixed
        // true values fill the remaining slots.
        Configs configs = CalldoradoApplication.getInstance(this).getConfigs();

        SettingsHandler settingsHandler = SettingsHandler.getInstance(this);


        boolean dismissedCallsEnabled = settingsHandler.isDismissedCallsEnabled();
        boolean missedCallsEnabled = settingsHandler.isMissedCallsEnabled();
        boolean completedCallsEnabled = settingsHandler.isCompletedCallsEnabled();
        boolean unknownCallsEnabled = settingsHandler.isUnknownCallsEnabled();
        boolean yourLocationEnabled = settingsHandler.isYourLocationEnabled();
        boolean tutorialsEnabled = settingsHandler.isTutorialsEnabled();
        boolean showReminderEnabled = settingsHandler.isShowReminderEnabled();

        Setting modifiedSetting = new Setting(dismissedCallsEnabled, true, missedCallsEnabled, true, completedCallsEnabled, true, unknownCallsEnabled, yourLocationEnabled,
                tutorialsEnabled, showReminderEnabled);
        configs.getHostAppConfig().saveSettings(modifiedSetting, new SettingFlag(1));

        // The counter is raised after each save.
        configs.getCommunicationConfig().setCstid(configs.getCommunicationConfig().getCstid() + 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        Logger.logDebug(TAG, "onActivityResult()        requestCode = " + requestCode + ",          resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Results for the native field request go to the callback registered with the
            // application, if there is one.
            case Calldorado.NATIVE_FIELD_ACTIVITY_RESULT:
                Calldorado.OnActivityResultCallback onActivityResultCallback = CalldoradoApplication.getInstance(this).getOnActivityResultCallback();
                if (onActivityResultCallback != null)
                {
                    onActivityResultCallback.onActivityResult(resultCode, data);
                }
                break;
            case 888:
                Logger.logDebug(TAG, "onActivityResult()    save_contact      saveClicked = "
                        + saveClicked + ",        phoneNumber = " + phoneNumber);

                if (saveClicked && callerInfoCard != null)
                {
                    // The contact is looked up by the cleaned number first and by the raw number
                    // as a fallback. A match updates the card and the search source.
                    String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
                    Contact contact = ContactApi.getApi().getContactByPhone(CallerIdActivity.this, baseNumber);
                    if (contact == null)
                    {
                        Logger.logDebug(TAG, "onActivityResult()    context is null      baseNumber = " + baseNumber);
                        contact = ContactApi.getApi().getContactByPhone(this, phoneNumber);
                    }
                    if (contact != null)
                    {
                        Logger.logDebug(TAG, "Updating view after save" + "      isInContacts = " + isInContacts);
                        callerInfoCard.updateView(contact);
                        searchSource = contact.getLookupKey();

                        // The first save of a number not yet in contacts marks it as in contacts
                        // and rebuilds the carousel card of type 410 with the new flags.
                        if (!isInContacts)
                        {
                            isInContacts = true;

                            for (int i = 0; i < cardItems.size(); ++i)
                            {
                                if (cardItems.get(i).getType() == 410)
                                {
                                    Logger.logDebug(TAG, "replacing carousel");
                                    CardListItem card = new CardListItem();
                                    card.setType(410);
                                    card.setAccessoryView(createCarouselView());
                                    cardItems.set(i, card);
                                    break;
                                }
                            }
                        }
                        Logger.logDebug(TAG, "onActivityResult()        phone = " + item
                                .getPhones().get(0));
                        SnackbarUtil.showSnackbar(this, rootView, LocalizedStrings.from(this).contactSavedMessage);
                    }
                }
                break;
            case 889:
                Logger.logDebug(TAG, "onActivityResult()    edit_contact");

                if (saveClicked && callerInfoCard != null)
                {

                    String baseNumber = StringUtil.getCleanPhoneNo(phoneNumber);
                    Contact contact = ContactApi.getApi().getContactByPhone(CallerIdActivity.this, baseNumber);
                    if (contact == null)
                    {
                        Logger.logDebug(TAG, "onActivityResult()    context is null      baseNumber = " + baseNumber);
                        contact = ContactApi.getApi().getContactByPhone(CallerIdActivity.this, phoneNumber);
                    }
                    if (contact != null)
                    {
                        Logger.logDebug(TAG, "Updating view after edit" + "      isInContacts = " + isInContacts);
                        callerInfoCard.updateView(contact);
                        searchSource = contact.getLookupKey();
                        Logger.logDebug(TAG, "onActivityResult()        phone = " + item.getPhones()
                                .get(0));

                        if (savedContact != null)
                        {

                            // The snackbar shows only when id, display name, lookup key, raw id or
                            // number differ from the snapshot taken before editing, and the
                            // snapshot is then updated. Without a snapshot it always shows.
                            if (contact.getContactId() == savedContact.getContactId()
                                    && contact.getDisplayName() != null && contact.getDisplayName().equals(savedContact.getDisplayName())
                                    && contact.getLookupKey() != null && contact.getLookupKey().equals(savedContact.getLookupKey())
                                    && contact.getRawContactId() == savedContact.getRawContactId()
                                    && contact.getPhoneNumber() != null && contact.getPhoneNumber().equals(savedContact.getPhoneNumber()))
                            {
                                Logger.logDebug(TAG, "Contact was not changed by user during edit");
                            } else
                            {
                                Logger.logDebug(TAG, "Contact was changed by user during edit");
                                savedContact = contact;
                                SnackbarUtil.showSnackbar(this, rootView, LocalizedStrings.from(this).contactSavedMessage);
                            }
                        } else
                        {
                            SnackbarUtil.showSnackbar(this, rootView, LocalizedStrings.from(this).contactSavedMessage);
                        }
                    }
                }
                break;
            case 11553:
                // Stops the polling thread in requestOverlayPermission. A grant found here for an
                // overlay notification records the accepted stat.
                isOverlayWaiting = false;
                if (isOverlayNotification && Settings.canDrawOverlays(CallerIdActivity.this))
                {
                    StatsReceiver.broadcastNotificationsStats(this,
                            "overlay_permission_notification_overlay_accepted_first");
                }
                break;
        }
    }

    public void blockNumber(String phoneNumber, View view)
    {
        Logger.logDebug(TAG, "handleBlock()    phoneNumber = " + phoneNumber);
        // The emptiness check is on the argument, but the map is keyed by formattedPhoneNumber.
        if (!phoneNumber.isEmpty())
        {
            NumberMapStore numberMapStore = CalldoradoApplication.getInstance(CallerIdActivity.getInstance()).getNumberMapStore();
            boolean phoneNumberIsBlocked = numberMapStore.getNumberMap().containsKey(formattedPhoneNumber) || numberMapStore.getNumberMap().containsKey(StringUtil.getCleanPhoneNo(formattedPhoneNumber));
            Logger.logDebug(TAG, "handleBlock()   phoneNumberIsBlocked = " + phoneNumberIsBlocked);
            if (!phoneNumberIsBlocked)
            {
                // The stored value is the first item's name when the number is in contacts and a
                // name exists. Otherwise it is the current time as yyyy.MM.dd HH:mm.
                if (isInContacts)
                {
                    String name = Search.hasItems(searchResult)
                            ? searchResult.getItems().get(0).getName() : null;
                    if (name != null)
                    {
                        numberMapStore.getNumberMap().put(formattedPhoneNumber, name);
                    } else
                    {
                        Date currentTime = new Date();
                        DateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                        String formattedDate = "" + df.format(currentTime);
                        numberMapStore.getNumberMap().put(formattedPhoneNumber, formattedDate);
                    }
                } else
                {
                    Date currentTime = new Date();
                    DateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                    String formattedDate = "" + df.format(currentTime);
                    numberMapStore.getNumberMap().put(formattedPhoneNumber, formattedDate);
                }

                numberMapStore.setNumberMap(numberMapStore.getNumberMap());
                // A block also queues the spam work request, once per activity.
                enqueueSpamWork();

                ViewPropertyCompat.setAlpha(view, .5f);

                SnackbarUtil.showSnackbarWithUndo(CallerIdActivity.getInstance(),
                        rootView, LocalizedStrings.from(this).numberBlockedMessage, new OnUndoClickCallback()
                        {
                            @Override
                            public void onUndoClick(View undoView)
                            {
                                // Undo removes only the formatted key, the one this method just
                                // added.
                                numberMapStore.getNumberMap().remove(formattedPhoneNumber);
                                numberMapStore.setNumberMap(numberMapStore.getNumberMap());
                                ViewPropertyCompat.setAlpha(view, 1f);
                            }
                        }
                );

            } else
            {


                // Blocking a number that is already blocked unblocks it, removing both key forms
                // like handleBlockClick.
                if (numberMapStore.getNumberMap().containsKey(formattedPhoneNumber))
                {
                    Logger.logDebug(TAG, "handleBlock()    removing from blocked list formattedPhoneNumber: " + formattedPhoneNumber);
                    numberMapStore.getNumberMap().remove(formattedPhoneNumber);
                }

                if (numberMapStore.getNumberMap().containsKey(StringUtil.getCleanPhoneNo(formattedPhoneNumber)))
                {
                    Logger.logDebug(TAG, "handleBlock()    removing from blocked list formattedPhoneNumber: " + StringUtil.getCleanPhoneNo(formattedPhoneNumber));
                    numberMapStore.getNumberMap().remove(StringUtil.getCleanPhoneNo(formattedPhoneNumber));
                }

                numberMapStore.setNumberMap(numberMapStore.getNumberMap());

                SnackbarUtil.showSnackbar(CallerIdActivity.getInstance(), rootView, LocalizedStrings.from(this).numberUnblockedMessage);

                ViewPropertyCompat.setAlpha(view, 1f);
            }
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();

        startCounter++;
        // A screen created over the lock screen applies the home key lock at the second start with
        // an ad set, then clears the flag so it happens once. The unlock is scheduled whether or
        // not the lock was taken.
        if (wasLockedAtCreate)
        {
            if (isAdSet && startCounter == 2)
            {
                wasLockedAtCreate = false;
                int homeKeyLockerRange = calldoradoApp.getConfigs().getAftercallConfig().getFrequencyRange();

                if (calldoradoApp.getConfigs().getAftercallConfig().isBlockHomeEnabled()
                        && homeKeyLockRandomValue < homeKeyLockerRange)
                {
                    if (homeKeyLocker != null)
                    {
                        homeKeyLocker.lock(this);

                    }
                }
                scheduleHomeKeyUnlock();
            }

        }

        if (customView != null)
        {
            try
            {
                Logger.logDebug(CalldoradoCustomView.TAG, "executeOnStart()");
                customView.executeOnStart();
            } catch (Exception e)
            {
                Logger.logErrorWithException(CalldoradoCustomView.TAG, "executeOnStart() failed", e);
            }
        }
    }

    /**
     * Makes sure that if ads has loaded and ad listeners haven't been created yet they are
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Logger.logDebug(TAG, "onResume:");
        // Reset on every resume, so the overlay request can run again after the user comes back.
        isOverlayRequested = false;

        if (isOverlayNotification && RemoteConfigManager.getInstance(this).getVariantIndex() == 1)
        {
            Logger.logDebug(TAG, "onResume: from overlay");
            // The first resume after creation does nothing here. Each later resume without the
            // overlay permission finishes the screen through a posted call and skips the rest of
            // onResume.
            if (!overlayFirstResume)
            {
                overlayFirstResume = true;

            } else
            {
                if (!Settings.canDrawOverlays(this))
                {
                    Handler handler = new Handler();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            finish();
                        }
                    });
                    return;
                }

                // With the permission granted, each later resume sends the creation stats that
                // onCreate skipped for this variant.
                sendFirstAftercallStats();
                StatsReceiver.broadCastActivityShown(getApplicationContext(), System.currentTimeMillis());
                StatsReceiver.broadcastActiveUserOldPing(CallerIdActivity.this);
                StatsReceiver.broadcastActiveUserPing(CallerIdActivity.this);


                IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "aftercall_created",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase,
                        "New aftercall created");

                StatsReceiver.broadcastStats(this,
                        "overlay_permission_notification_aftercall_shown_" + RemoteConfigManager.getInstance(this).getVariantName(),
                        null);
            }

        }

        // Variant 2 pushes the current search to the pager on every resume while the overlay
        // permission is present.
        if (isOverlayNotification && Settings.canDrawOverlays(this) && RemoteConfigManager.getInstance(this).getVariantIndex() == 2)
        {
            pagerView.update(searchResult);
        }


        // onPause cancels the impression timer, so it restarts here with a fresh shown time
        // whenever an ad is set.
        if (isAdSet)
        {
            adShownTime = System.currentTimeMillis();
            startAdImpressionTimer();
        }

        // setAd compares resumeCount against 1 to tell the first resume apart.
        resumeCount++;

        if (customView != null)
        {
            try
            {
                Logger.logDebug(CalldoradoCustomView.TAG, "executeOnResume()");
                customView.executeOnResume();
            } catch (Exception e)
            {
                Logger.logErrorWithException(CalldoradoCustomView.TAG, "executeOnResume() failed", e);
            }
        }

        // A return from an ad click is judged here against adClickTime.
        checkAccidentalClick();

        // When the dark mode setting no longer matches the field, the pages are told first. Then
        // the layout and views are rebuilt and the held result is set again unless the click limit
        // is reached.
        if (configs.getCommunicationConfig().isDarkModeUI() != isDarkMode)
        {
            isDarkMode = !isDarkMode;

            notifyDarkModeChanged();
            setupLayout();
            setupViews();

            if (!configs.getClientConfig().isAdClickLimitReached())
            {
                setAd(adResultSet, "onResume");
            }
        }


        SearchBadge.dismiss();
        refreshUi();
        // After at least one pause, the enter interstitial gets another attempt.
        if (InterstitialController.canShowInterstitial(this, true) && pauseCounter > 0)
        {
            Logger.logDebug(TAG, "OnResume shouldShowInterstitials, onPauseCounter=" + pauseCounter);
            interstitialTryAgainAfterResume("aftercall_enter_interstitial");
        }

        // The ad update receiver stays registered only while no ad view is attached. onPause
        // unregisters it once one is.
        if (!isAdLoaded)
        {
            registerAdReceiver();
            Logger.logDebug(TAG, "adUpdateReceiver registered");
        }
        registerCallLogReceiver();


        Logger.logDebug(TAG, "AdLoaded " + isAdLoaded + ", AdSet " + isAdSet);

        // The start of the foreground spell that updateForegroundTime measures.
        resumeTime = SystemClock.elapsedRealtime();
        isStopped = false;

        if (pagerView != null)
        {
            pagerView.updateUI();
            pagerView.onResume();
        }

        if (adClickOverlay != null)
        {
            adClickOverlay.resume();
        }

        callerInfoCard.setBackgroundDrawable();
    }

    @Override
    protected void onPause()
    {
        Logger.logDebug(TAG, "onPause()");

        // The call log listener is removed on every pause, and the pages are told the screen
        // paused.
        CallController
                .getInstance(this)
                .unregisterCallLogListener(this);
        pauseAdPages();

        pauseCounter++;
        // For example, an ad attached at time t and paused at t+800 ms sends no shown stats, and
        // the cancelled timer waits for the next resume. A pause at t+1200 sends the Firebase
        // event and the shown stat once each.
        if (isAdSet)
        {
            if (System.currentTimeMillis() - adShownTime >= 1000)
            {
                reportAdShown();
            }

            // The impression delay is reported only once, only after an ad was attached, and not
            // while the keyguard is on.
            if (!isAdStatsSent && lastAdImpressionTime != 0 && !isKeyguardOn())
            {
                reportAdImpressionTime();
            }

            if (!isAdImpressionReported && System.currentTimeMillis() - adShownTime >= 1000)
            {
                isAdImpressionReported = true;
                StatsReceiver.broadCastAdShown(CallerIdActivity.getInstance(), System.currentTimeMillis(), getAdSource());
                calldoradoApp.getThirdPartyLibraries().sendEvent(ThirdPartyLibraries.TenjinEvent.IMPRESSION);
                if (configs.getAdConfig().isCustomAdReporting())
                {
                    sendAftercallStats("ac_ad_shown");
                }
            } else
            {
                Logger.logDebug(TAG, "No ad set, not sending stats");
            }
            impressionHandler.removeCallbacks(adImpressionRunnable);
            isAdTimerRunning = false;

            broadcastHandler.removeCallbacks(impressionStatsRunnable);
            isImpressionTimerRunning = false;
        }
        if (adClickOverlay != null)
        {
            adClickOverlay.pause();
        }

        if (customView != null)
        {
            try
            {
                Logger.logDebug(CalldoradoCustomView.TAG, "executeOnPause()");
                customView.executeOnPause();
            } catch (Exception e)
            {
                Logger.logErrorWithException(CalldoradoCustomView.TAG, "executeOnPause() failed", e);
            }
        }

        // Window and dialog clean-up failures are ignored, so the rest of onPause still runs.
        try
        {
            WindowManager m = windowManager;
            if (m != null && smsDialogLayout != null)
            {
                m.removeView(smsDialogLayout);
                windowManager = null;
            }
            Dialog d = smsDialog;
            if (d != null)
            {
                d.dismiss();
            }
        } catch (Exception e)
        {

        }

        BadgeHelper.setBadgeCount(this, 0);


        if (isAdLoaded)
        {
            Logger.logDebug(TAG, "adUpdateReceiver unregistered");
            LocalBroadcastManager.getInstance(this).unregisterReceiver(adUpdateReceiver);
        }

        Logger.logDebug(TAG, "AdLoaded " + isAdLoaded + ", AdSet " + isAdSet);
        // The home press path marks the screen as destroying after adding the spell itself, so
        // this keeps the same time from being added twice.
        if (!isDestroying)
        {
            updateForegroundTime();
        }
        super.onPause();

    }

    @Override
    protected void onStop()
    {
        Logger.logDebug(TAG, "onStop()");

        if (customView != null)
        {
            try
            {
                Logger.logDebug(CalldoradoCustomView.TAG, "executeOnStop()");
                customView.executeOnStop();
            } catch (Exception e)
            {
                Logger.logErrorWithException(CalldoradoCustomView.TAG, "executeOnStop() failed", e);
            }
        }

        // Read by the home press task and onDestroy to tell whether onPause has already counted
        // the last foreground spell.
        isStopped = true;
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // The clean-up runs on a single-thread executor, and super.onDestroy below does not wait
        // for it. It stops the waterfall sprint, cancels jobs, unlocks keys, removes receivers and
        // listeners, saves foreground time and sends no-fill stats unless an ad was set or a home
        // press already sent them.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(() ->
        {

            Logger.logDebug(TAG, "onDestroy()");
            configs.getAdConfig().setWaterfallSprintEnabled(false);
            sendEndServiceBroadcast(CallerIdActivity.this);

            cancelAdLoadingJobs("onDestroy()");
            if (homeKeyLocker != null)
            {
                homeKeyLocker.unlock();
                homeKeyLocker = null;
            }
            if (unlockHandler != null && unlockRunnable != null)
            {
                unlockHandler.removeCallbacks(unlockRunnable);
            }

            if (homeKeyWatcher != null)
            {
                try
                {
                    homeKeyWatcher.stopWatch();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            if (dialog != null)
            {
                dialog.dismiss();
                dialog = null;
            }

            if (customView != null)
            {
                try
                {
                    Logger.logDebug(CalldoradoCustomView.TAG, "executeOnDestroy()");
                    customView.executeOnDestroy();
                } catch (Exception e)
                {
                    Logger.logErrorWithException(CalldoradoCustomView.TAG, "executeOnDestroy() failed", e);
                }
            }

            if (this.windowManager != null && smsDialogLayout != null)
            {
                try
                {

                    this.windowManager.removeView(smsDialogLayout);
                    smsDialogLayout = null;
                } catch (Exception e)
                {
                    e.printStackTrace();
                    smsDialogLayout = null;
                }


            }

            InterstitialController interstitialController = InterstitialController.getInstance(this);
            interstitialController.clearInterstitials();


            ContactApi.getApi().setContact(null, false, TAG);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(adUpdateReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callLogReceiver);

            // Only a screen destroyed without stopping adds its last foreground spell here.
            if (!isStopped)
            {
                isDestroying = true;
                updateForegroundTime();

            }

            if (totalForegroundTime != 0)
            {
                saveForegroundTime();
            } else
            {
                Logger.logDebug(TAG, "onDestroy: no total time");
            }
            totalForegroundTime = 0;


            if (!isAdSet && !isNoFillReported)
            {
                Logger.logDebug(TAG, "onDestroy: sending nofill stat");
                StatsReceiver.broadcastStats(CallerIdActivity.this, "noshow_noactivity", null);
                StatsReceiver.broadCastFillType(getApplicationContext(), "ActivityNoFill", null);
                IntentUtil.sendFirebaseEventIfPossible(CallerIdActivity.this, "noshow_noactivity",
                        IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            }


            homeKeyWatcher.stopWatch();

            LocalBroadcastManager.getInstance(this).unregisterReceiver(darkModeReceiver);

            // The same EULA-ignored handling as finishSession, for screens closed without the back
            // path.
            if (!calldoradoApp.getConfigs().getClientConfig().isEulaAccepted())
            {
                if (calldoradoApp.getConfigs().getClientConfig().getEulaState() == 1)
                {
                    calldoradoApp.getConfigs().getClientConfig().setEulaPromptIgnoredTime(System.currentTimeMillis());
                    calldoradoApp.getConfigs().getClientConfig().setEulaState(0);
                    IntentUtil.sendFirebaseEventIfPossible(this, "WB_User_EULA_Ignored",
                            IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
                }
            }
            StatsUtils.closeDb(this);


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                CdoNetworkManager.getInstance(this, this).unregisterNetworkListener();
            }
        });

        es.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Logger.logDebug(TAG, "onSaveInstanceStateCalled");
        try
        {
            // onCreate reads these flags to decide whether to reload the enter interstitial and
            // whether to fetch an ad again.
            outState.putBoolean("SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY", haveShownEnterInterstitial);
            outState.putBoolean("SAVED_INSTANCE_AD_SHOWN_KEY", isAdSet);
            outState.putBoolean("SAVED_INSTANCE_AD_LOADED_KEY", isAdLoaded);
            // The held result goes back into the priority queue, so a recreated screen can consume
            // it in fetchAd.
            calldoradoApp.getAdPriorityQueue().addSorted(this, adResultSet);
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e)
        {
        }
    }

    public com.calldorado.ad.ProviderAdLoader getAdViewHolder()
    {
        return adViewHolder;
    }

    /**
     * Every focus change re-runs the ad layout adjustment.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Logger.logDebug(TAG, "onWindowFocusChanged()");
        refreshUi();
    }

    @Override
    public void onAdLoadingFinished(AdResultSet adResultSet)
    {
        Logger.logDebug(TAG, "onAdLoadingFinished: in aftercall");
        // The waterfall is marked as finished before anything else, so a later postLoadAftercallAd
        // call is not blocked by it.
        calldoradoApp.setWaterfallRunning(false, TAG + " onAdLoadingFinished");
        WaterfallUtil.handleWaterfallStatsAndStatus(this, adResultSet);

        if (adResultSet == null || !adResultSet.isFillResultSuccess())
        {
            com.calldorado.ad.AdScreenObserver.broadcastEvent(this, "AD_BROADCAST_NO_FILL");
        }
        // Under load type 3 fetchAd takes nothing from the shared list, so the screen's own
        // waterfall result is shown here.
        if (configs.getAdConfig().getLoadType() == 3 && configs.getAdConfig().isShowAds())
        {
            this.adResultSet = adResultSet;
            setAd(adResultSet, "onAdLoadingFinished");
        }
        // The result joins the shared queue, and fetchAd then takes the best entry from it.
        calldoradoApp.getAdPriorityQueue()
                .addSorted(this, adResultSet);

        fetchAd("onAdLoadingFinished");
    }

    public void sendSms(String message)
    {


        // For manual searches the number is resolved from the searchNumber extra again before each
        // send.
        if (isManualSearch && getIntent().getStringExtra("searchNumber") != null)
        {
            phoneNumber = TelephonyUtil.getPhoneNo(getApplicationContext(), getIntent().getStringExtra("searchNumber"), searchResult, null, false);
        }

        String error = "";
        Logger.logDebug(TAG, "sms'ing number: " + phoneNumber);
        if (phoneNumber != null && phoneNumber.length() > 0 && message != null && message.length() > 0)
        {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            int simState = tm.getSimState();
            Logger.logDebug(TAG, "handleSMS: phoneNumber for SMS" + phoneNumber);
            // Only the five listed SIM states block sending. A ready SIM and any other state leave
            // the error empty.
            switch (simState)
            {
                case TelephonyManager.SIM_STATE_ABSENT:
                    error = "SIM_STATE_ABSENT";
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    error = "SIM_STATE_NETWORK_LOCKED";
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    error = "SIM_STATE_PIN_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    error = "SIM_STATE_PUK_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    error = "SIM_STATE_UNKNOWN";
                    break;
            }
        } else
        {
            error = "MISSING PHONE NUMBER OR MESSAGE";
        }

        if (!error.equals(""))
        {
            Logger.logDebug(TAG, "We could not send a sms due to error: " + error);
            showSmsError(error);
        } else if (isSmsEnabled || com.calldorado.permissions.PermissionHelper.hasPermission(this, "android.permission.SEND_SMS"))
        {
            SmsManager smsManager = SmsManager.getDefault();
            java.util.ArrayList<String> parts = smsManager.divideMessage(message);
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts,
                    null, null);

            SnackbarUtil.showSnackbar(this, rootView, LocalizedStrings.from(this).smsSentMessage);
        }


    }


    public void updateForegroundTime()
    {
        // The spell is measured with elapsedRealtime in ms and added in seconds. A resume at 10000
        // and a pause at 12500 add 2.5 to the total.
        pauseTime = SystemClock.elapsedRealtime();
        Logger.logDebug(TAG, "executeOnPause: " + pauseTime + " : " + resumeTime);
        lastForegroundDuration = pauseTime - resumeTime;
        Logger.logDebug(TAG, "executeOnPause: " + (lastForegroundDuration) / (1000.0));

        double lastForegroundSeconds = (lastForegroundDuration) / (1000.0);
        Logger.logDebug(TAG, "executeOnPause: totalForgroundTimeInSec = " + lastForegroundSeconds);
        Logger.logDebug(TAG, "executeOnPause: total time before " + totalForegroundTime);
        totalForegroundTime += lastForegroundSeconds;
        Logger.logDebug(TAG, "executeOnPause: total time after " + totalForegroundTime);

    }

    void saveForegroundTime()
    {
        // Stored as a float in seconds in the TimeWrap prefs. commit writes it before the stat
        // check.
        SharedPreferences.Editor editor = timeWrapPrefs.edit();
        editor.putFloat("TotalForegroundTime", (float) totalForegroundTime);
        editor.commit();

        Logger.logDebug(TAG, "executeOnPause: " + (totalForegroundTime) * 1000);
        double foregroundTime = totalForegroundTime * 1000.0;
        Logger.logDebug(TAG, "eventSender total time: " + (int) (foregroundTime));
        // The stat goes out only for notification screens with more than 1200 ms in the
        // foreground; 1.5 s gives 1500 and qualifies.
        if (foregroundTime > 1200 && getIntent() != null && isFromNotification)
        {
            Logger.logDebug(TAG, "eventSender: send aftercall");
            StatsReceiver.broadcastStats(this, "ad_shown_1200ms_after_notification", null);
        } else
        {
            Logger.logDebug(TAG, "eventSender: timespent was not long enough or not from notification ");
        }


    }

    @Override
    public void onNetworkAvailable()
    {
        // The network callback triggers a fetch on the UI thread unless the screen is already
        // closing.
        if (!isDestroying)
        {
            runOnUiThread(() -> fetchAd("Network on available"));
        }

    }

    public interface CustomSmsCallback
    {
        void onSmsChosen(String message);

        void onSmsCancel();
    }
}
