/*
 * Base for provider ad loaders: keeps the call state, the listeners that report load results,
 * clicks and completion, and a list of provider errors. Subclasses call the protected send helpers
 * to forward click, callback and waterfall events to StatsReceiver. Owners register listeners
 * through the setters.
 */
package com.calldorado.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import app.core.CustomAdReport;

import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.stats.StatsReceiver;

import java.util.ArrayList;

public abstract class BaseAdLoader {
    public static final String TAG = "mcg";

    //info about call
    protected boolean isIncoming;
    /**
     * These call-state fields are written only through setCallState() and are shown in
     * ProviderAdLoader.toString().
     */
    protected boolean isBusiness;
    protected boolean isInContacts;
    protected boolean completedCall;

    /**
     * Receives the load outcome; ProfileAdLoader registers itself here, so onAdSuccess and
     * onAdFailed end up in its onLoadFinished.
     */
    protected AdLoadListener adListener;

    protected ClickListener clickListener;

    protected ClickListener doneListener;

    private ArrayList<ProviderError> providerErrors = new ArrayList<>();

    /**
     * Broadcasts the click to stats first, then tells the click listener if one is set; without a
     * listener only the stats event goes out.
     */
    protected void sendAdClickEvent(Context context, AdProfileModel profile, String provider,
                                    String adUnit, String zone) {
        StatsReceiver.broadCastAdClickEventProvider(context, profile, provider, adUnit, zone);

        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    /**
     * Lets a subclass signal that it has finished; this is a no-op when setDoneListener was never
     * called or was given null.
     */
    protected void notifyDone() {
        if (doneListener != null) {
            doneListener.onClick();
        }
    }

    public void sendAdCallbackEvent(Context context, AdProfileModel profile, String event,
                                    String provider, String adUnit, String zone) {
        StatsReceiver.broadCastAdCallbackEventProvider(context, profile, event, provider, adUnit, zone);
    }

    protected void sendWaterfallEvent(Context context, AdProfileModel profile, String event,
                                      String zone) {
        StatsReceiver.broadCastWaterfallEventProvider(context, profile, event, zone);
    }

    public void setCallState(boolean isIncoming,
                             boolean isBusiness,
                             boolean isInContacts,
                             boolean completedCall) {
        this.isIncoming = isIncoming;
        this.isBusiness = isBusiness;
        this.isInContacts = isInContacts;
        this.completedCall = completedCall;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDoneListener(ClickListener doneListener) {
        this.doneListener = doneListener;
    }

    public void setAdListener(AdLoadListener cdoAdListener) {
        this.adListener = cdoAdListener;
    }

    /**
     * Does nothing by default.
     */
    public void onClicked() {
    }

    /**
     * Null is rejected and reported with false; any non-null error is appended, so repeats of the
     * same constant are kept in order of arrival.
     */
    public boolean addProviderError(ProviderError error) {
        if (error != null) {
            providerErrors.add(error);
            return true;
        }
        return false;
    }

    /**
     * Does nothing by default.
     */
    public void onCustomReport(@NonNull Context context, @NonNull CustomAdReport customAdReport) {
    }

    public enum ProviderError {
        ERROR_GENERIC,
        ERROR_NO_FILL
    }

    public interface ClickListener {
        void onClick();
    }

    public interface AdLoadListener {
        void onAdSuccess();

        void onAdFailed(String reason);
    }

}
