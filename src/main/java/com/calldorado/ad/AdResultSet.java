/*
 * Holds the outcome of one ad load: its loader, whether it filled, when it loaded, its priority,
 * its ad profile and the trigger that started the load. compareTo orders results by ascending
 * priority. isExpired and describe both ask the profile for a timeout that depends on the load
 * trigger, counted from the stored timestamp. A no-fill reason can be attached after construction
 * and shows up only in describe.
 */
package com.calldorado.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calldorado.ad.data_models.AdProfileModel;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class AdResultSet implements Comparable<AdResultSet>, Serializable
{

    private ProviderAdLoader adLoader;
    private boolean fillResultSuccess;
    private long timeStamp;
    private AdProfileModel profileModel;
    private int priority;
    /**
     * Set only through setNoFillCause; while it stays null, describe leaves out the nofill line.
     */
    private String noFillCause;
    private LoadedFrom loadedFrom;

    public AdResultSet(ProviderAdLoader adLoader, boolean fillResultSuccess, long timeStamp, int priority, AdProfileModel profileModel, LoadedFrom loadedFrom)
    {
        this.adLoader = adLoader;
        this.profileModel = profileModel;
        this.fillResultSuccess = fillResultSuccess;
        this.timeStamp = timeStamp;
        this.priority = priority;
        this.loadedFrom = loadedFrom;
    }

    public AdProfileModel getProfileModel()
    {
        return profileModel;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public ProviderAdLoader getAdLoader()
    {
        return adLoader;
    }

    public boolean isFillResultSuccess()
    {
        return fillResultSuccess;
    }

    /**
     * True only when a loader exists and it returns a view; a null loader counts as no view
     * instead of throwing.
     */
    public boolean hasView()
    {
        return adLoader != null && adLoader.getAdView() != null;
    }

    public int getPriority()
    {
        return priority;
    }

    @Override
    public String toString()
    {
        return "AdResultSet{" +
                "adLoader=" + adLoader +
                ", fillResultSuccess=" + fillResultSuccess +
                ", hasView=" + hasView() +
                ", priority=" + priority +
                ", timeStamp=" + timeStamp +
                ", profileModel=" + profileModel +
                ", loadedFrom=" + loadedFrom +
                '}';
    }

    /**
     * Builds multi-line debug text; unlike toString it calls into adLoader, profileModel and
     * loadedFrom, so all three must be non-null here.
     */
    public String describe(Context context)
    {
        Timestamp ts = new Timestamp(timeStamp);
        String time = new SimpleDateFormat("HH:mm:ss:S").format(ts);
        String nonFill = "";
        if (noFillCause != null)
        {
            nonFill = ",\n" +
                    "     nofill cause=" + noFillCause;
        }
        return "AdResultSet{" + "\n" +
                "    hashCode=" + hashCode() + ",\n" +
                "     provider=" + adLoader.getProviderName() + ",\n" +
                "     fillResultSuccess=" + fillResultSuccess + nonFill + ",\n" +
                "     hasView=" + hasView() + ",\n" +
                "     priority=" + priority + ",\n" +
                "     click zone=" + profileModel.getClickZone() + ",\n" +
                "     loaded from=" + loadedFrom.toString() + ",\n" +
                "     ad key=" + profileModel.getAdunitId() + ",\n" +
                "     timestamp=" + time + ",\n" +
                "     ad timeout=" + profileModel.getAdTimeout(context, loadedFrom)/1000 + "sec.\n" +
                "}";
    }

    public boolean isExpired(Context context)
    {
        // Without a profile there is no timeout to apply, so such a result never expires.
        if (profileModel == null)
        {
            return false;
        }
        long timeout = profileModel.getAdTimeout(context, loadedFrom);

        long now = System.currentTimeMillis();

        // Fresh while the deadline is still ahead: timestamp 1000 plus timeout 5000 gives 6000, so
        // at now 5999 it is fresh and at 6000 it is expired.
        if ((timeStamp + timeout) > now)
        {
            return false;
        } else
        {
            return true;
        }
    }

    @Override
    public int compareTo(@NonNull AdResultSet o)
    {
        // The priority difference decides the order: 1 against 3 gives -2, so the priority-1
        // result sorts first.
        return this.getPriority() - o.getPriority();
    }

    public LoadedFrom getLoadedFrom()
    {
        return loadedFrom;
    }

    public void setNoFillCause(String noFillCause)
    {
        this.noFillCause = noFillCause;
    }

    public String getAdKey()
    {
        return (profileModel != null ? profileModel.getAdunitId() : "");
    }

    public enum LoadedFrom {
        INIT_SDK, UPGRADE, CALL, TIMER, SEARCH, RECOVERED, END_CALL, AFTERCALL_INTENT, DISMIS_SERVICE, REFRESH_AD, CARD_LIST
    }
}
