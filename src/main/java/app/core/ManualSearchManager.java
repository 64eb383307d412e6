package app.core;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.ui.aftercall.CallerIdActivity;

/**
 * Forwards the results of a manual search to the registered listener and
 * starts the caller id screen when bypassing is enabled.
 */
public class ManualSearchManager {

    private static volatile ManualSearchManager instance;
    private Context context;
    private Configs configs;
    private CDOSearchProcessListener searchListener;
    private String searchNumber;
    private static final String TAG = "TaU";
    private boolean bypassEnabled = true;

    private ManualSearchManager(Context context) {
        this.context = context;
        this.configs = CalldoradoApplication.getInstance(context).getConfigs();
    }

    /**
     * The first caller's context is kept for the life of the process, and contexts passed on later
     * calls are ignored. Passing an application context avoids keeping a short-lived activity
     * alive.
     */
    public static ManualSearchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ManualSearchManager.class) {
                if (instance == null) {
                    instance = new ManualSearchManager(context);
                }
            }
        }
        return instance;
    }

    public void setSearchProcessListener(CDOSearchProcessListener cbListener) {
        searchListener = cbListener;
    }

    /**
     * Nothing happens unless a listener is registered. The "SEARCH_INTENT" call is skipped when
     * the ad load type (AdConfig.getLoadType()) equals 3.
     */
    public void notifySearchSent() {
        if (searchListener != null) {
            searchListener.onSearchSent();

            if (CalldoradoApplication.getInstance(context).getConfigs()
                    .getAdConfig().getLoadType() != 3) {
                com.calldorado.ad.AdLoadingJobService.scheduleAdLoadingJob(context, "SEARCH_INTENT");
            }
        }
    }

    /**
     * setBypassActionRec(false) runs even without a listener. The caller id screen opens only when a listener is
     * set and bypassing is on, which it is by default.
     */
    public void handleSearchSuccess(boolean freshResult) {
        if (searchListener != null) {
            searchListener.onSearchSuccess(freshResult);
            if (bypassEnabled) {
                startCallerIdActivity();
            }
        }
        configs.getCommunicationConfig().setBypassActionRec(false);
        Logger.logDebug(TAG, "onSearchSuccess - bypassing set to false");
    }

    /**
     * @param message short description of the error occurred
     */
    public void handleSearchFailed(String message) {
        if (searchListener != null) {
            searchListener.onSearchFailed(message);

            // When a listener is registered, message must not be null. Only the no-result server
            // error opens the screen; other failures just notify the listener.
            if (message.equals("ERROR_SERVER_NO_RESULT") && bypassEnabled) {
                startCallerIdActivity();
            }
        }
        configs.getCommunicationConfig().setBypassActionRec(false);
        Logger.logError(TAG, "onSearchFailed - bypassing set to false " + message);

    }

    private void startCallerIdActivity() {
        Logger.logInfo(TAG, "Starting activity after manual search");

        Intent startIntent = new Intent(context, CallerIdActivity.class);
        startIntent.putExtra("from", "SearchManager");
        startIntent.putExtra("manualSearch", true);
        startIntent.putExtra("searchNumber", searchNumber);
        startIntent.putExtra("triggerAcFromHost", true);
        // FLAG_ACTIVITY_NEW_TASK is required because the stored context need not be an activity.
        // searchNumber stays null unless setSearchNumber was called first.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_FROM_BACKGROUND);
        // The screen is started only while the phone is idle; any other state just logs the skip.
        if (CalldoradoApplication.getInstance(context.getApplicationContext()).getPhoneState()
                        .getPhoneState()
                == TelephonyManager.CALL_STATE_IDLE) {
            try {
                Logger.logDebug(TAG, "Starting calleridactivity");
                context.startActivity(startIntent);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        } else {
            Logger.logDebug(TAG, "Skipping start of activity");
        }
    }


    public void setBypassEnabled(boolean bypassEnabled) {
        this.bypassEnabled = bypassEnabled;
    }

    public void setSearchNumber(String searchNumber) {
        this.searchNumber = searchNumber;
    }
}
