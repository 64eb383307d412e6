/*
 * Keeps a short queue of ad results capped at maxSize, plus one cached ad that was last handed
 * out. addSorted drops expired entries, fills free slots, and when the queue is full swaps out a
 * failed or lower-ranked entry before sorting. consumeAd takes the head and falls back to the
 * cached ad, writing the shared fields reusedLast and lastConsumeTime. A replaced or destroyed
 * cached ad is released through its loader's onClicked.
 */
package app.core;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdResultSet;
import com.calldorado.configs.Configs;

import java.util.ArrayList;
import java.util.Collections;

public class AdResultSetQueue extends ArrayList<AdResultSet> {

    private static final String tag = AdResultSetQueue.class.getSimpleName();

    /**
     * Cap used by addSorted and isFull; it is two until applyConfig or setMaxSize changes it.
     */
    private int maxSize = 2;

    /**
     * Ad last returned fresh by consumeAd. It is reused when the queue cannot supply one and is
     * cleared only by replacement or destroyCachedAd.
     */
    private AdResultSet cachedAd = null;
    private boolean reusedLast;
    private long lastConsumeTime = 0L;

    /**
     * Expired entries are collected first and removed afterwards, because removing while iterating
     * this list would throw ConcurrentModificationException.
     */
    private void removeExpired(Context context) {
        AdResultSetQueue resultSetsToRemove = new AdResultSetQueue();

        for (AdResultSet adResultSet: this) {
            if (adResultSet.isExpired(context)) {
                resultSetsToRemove.add(adResultSet);
            }
        }
        Logger.logDebug(tag, "removed expired ads=" + resultSetsToRemove.size());
        super.removeAll(resultSetsToRemove);

    }

    /**
     * Replaces the first entry whose fill failed with the new ad and reports whether it did so.
     * The break stops at the first hit, so at most one failed entry is chosen.
     */
    private boolean replaceFirstInvalid(AdResultSet resultSetToAdd) {
        AdResultSetQueue resultSetsToRemove = new AdResultSetQueue();
        boolean haveInvalidResultSet = false;
        for (AdResultSet adResultSet: this) {
            if (!adResultSet.isFillResultSuccess()) {
                resultSetsToRemove.add(adResultSet);
                haveInvalidResultSet = true;
                break;
            }
        }

        if (haveInvalidResultSet) {
            super.removeAll(resultSetsToRemove);
            super.add(resultSetToAdd);
        }
        return haveInvalidResultSet;
    }

    public void addSorted(Context context, AdResultSet adResultSet) {

        if (adResultSet == null ) {
            return;
        }

        // An empty queue takes the ad directly, without expiry pruning or sorting.
        if (super.isEmpty()) {
            super.add(adResultSet);
            return;
        }

        removeExpired(context);

        // After pruning, a free slot below maxSize takes the new ad without comparing priorities.
        if (super.size() < maxSize) {
            super.add(adResultSet);
        } else {
            boolean haveRemovedInvalid = replaceFirstInvalid(adResultSet);

            if (!haveRemovedInvalid) {
                // Keeps the last index whose priority is at least the new ad's. For example, with
                // the current order [priority 1, priority 3] and a new ad of priority 2, index 0
                // fails (2 <= 1 is false) and index 1 matches, so the priority 3 entry is dropped.
                // If no entry qualifies, the new ad is discarded.
                int index = -1;
                for (int i = 0; i < this.size(); i++) {
                    if (adResultSet.getPriority() <= this.get(i).getPriority()) {
                        index = i;
                    }
                }
                if (index != -1) {
                    super.remove(index);
                    super.add(adResultSet);
                }
            }
        }
        // The head that consumeAd reads depends on AdResultSet's own compareTo ordering.
        Collections.sort(this);
    }




    /**
     * Returns the ad to show or null, and sets reusedLast to say whether the cached ad came back
     * instead of a queue entry. Only a fresh head entry updates lastConsumeTime and becomes the
     * new cached ad.
     */
    public AdResultSet consumeAd(Context context) {
        reusedLast = false;
        AdResultSet returnAd;

        // Within 10000 ms of the last fresh ad, a still-loaded cached ad is returned without
        // checking expiry. For example, consumed at t=50000 and called at t=58000 gives 8000 <
        // 10000. While lastConsumeTime is still 0, the difference is far too large to match.
        long currentTime = System.currentTimeMillis();
        Logger.logDebug(tag, "CAXX: currentTime = "+ currentTime);
        Logger.logDebug(tag, "CAXX: lastConsumeAdTimeLng = "+lastConsumeTime);
        // Case where we should reuse cached ad no matter what
        if ((currentTime - lastConsumeTime) < 10000 && cachedAd != null && cachedAd.getAdLoader() !=null &&
                cachedAd.getAdLoader().isLoaded()) {
            Logger.logDebug(tag, "CAXX: reuse ad consumed within the last 10 seconds");
            Logger.logDebug(tag, "CAXX: adkey = "+cachedAd.getAdKey()+", adid = "+cachedAd.getTimeStamp());
            reusedLast = true;
            return cachedAd;
        }

        // Case where the queue is empty
        if (super.isEmpty()) {
            // Case queue is empty but recent ad exists. Return this instead if not expired
            if (cachedAd != null) {
                if (cachedAd.isExpired(context) || cachedAd.getAdLoader()==null
                || !cachedAd.getAdLoader().isLoaded()) {
                    Logger.logDebug(tag, "CAXX: no ads in queue and recent expired, returning null");
                    reusedLast = false;
                    return null;
                } else {
                    Logger.logDebug(tag, "CAXX: reuse ad previously consumed because not expired");
                    Logger.logDebug(tag, "CAXX: adkey = "+cachedAd.getAdKey()+", adid = "+cachedAd.getTimeStamp());
                    reusedLast = true;
                    return cachedAd;
                }
            } else {
                Logger.logDebug(tag, "CAXX: no ads in queue and no recent, returning null");
                reusedLast = false;
                return null;
            }
        }

        // The head is only peeked here; it is removed after it is known to be non-null, so a null
        // head stays in the queue.
        returnAd = super.get(0);



        // Case where adresult at index 0 is null
        if (returnAd == null) {
            // Case where result at index(0) is null but recent(cached) is not null.
            if (cachedAd != null &&
                    cachedAd.getAdLoader() != null && cachedAd.getAdLoader().isLoaded()) {
                //Valid reuse of ad
                if (!cachedAd.isExpired(context)) {
                    Logger.logDebug(tag, "CAXX: ad in queue was null, reusing recent ad");
                    Logger.logDebug(tag, "CAXX: adkey = "+cachedAd.getAdKey()+", adid = "+cachedAd.getTimeStamp());
                    reusedLast = true;
                    return cachedAd;
                } else {
                    Logger.logDebug(tag, "CAXX: ad in queue was null and recent expired, returning null");
                    reusedLast = false;
                    return null;
                }
            }
            // Case where it is null and recent is also null
            else {
                Logger.logDebug(tag, "CAXX: no ads in queue and no recent, returning null");
                reusedLast = false;
                return null;
            }
        }
        // Case where result is not null
        // Remove from queue
        super.remove(0);

        // Case where new ad expired
        if (returnAd.isExpired(context)) {
            // An expired head is dropped and null is returned, without trying the next entry or
            // the cached ad.
            Logger.logDebug(tag, "CAXX: first ad in queue expired. returning null");
            reusedLast = false;
            return null;
            // Case where we return a new valid ad
        } else {
            Logger.logDebug(tag, "CAXX: first ad in queue valid :-)");

            lastConsumeTime = System.currentTimeMillis();

            // Destroy old ad if new one is loaded.
            if (cachedAd != null) {
                Logger.logDebug(tag, "CAXX: destroying cached ad.");
                // Any exception from releasing the old cached ad is swallowed, including one
                // caused by a null loader.
                try {
                    cachedAd.getAdLoader().onClicked();
                } catch (Exception e) {

                }
            }
            cachedAd = returnAd;
            Logger.logDebug(tag, "CAXX: adkey = "+returnAd.getAdKey()+", adtimestamp = "+returnAd.getTimeStamp());
            reusedLast = false;
            return returnAd;
        }
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * True when any entry failed to fill or has a loader that is not loaded. Because && binds
     * tighter than ||, a filled entry with no loader does not count. An empty queue gives false.
     */
    public boolean hasNoFillResults() {
        for (AdResultSet adResultSet: this) {
            if (!adResultSet.isFillResultSuccess() || adResultSet.getAdLoader() != null && !adResultSet.getAdLoader().isLoaded()) {
                Logger.logDebug(tag, "containsNoFillResults: AD IS VALID = " + (adResultSet.getAdLoader() != null && adResultSet.getAdLoader().isLoaded()));
                return true;
            }
        }
        return false;
    }

    /**
     * True only if some entry filled, has a view and has a loaded loader.
     */
    public boolean hasValidAd() {
        for (AdResultSet adResultSet: this) {
            if (adResultSet.isFillResultSuccess() && adResultSet.hasView() && adResultSet.getAdLoader() != null && adResultSet.getAdLoader().isLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Behavior 0 caps the queue at one ad, 1 at two, and any other value at 99.
     */
    public void applyConfig(Configs cfg) {
        int adShowBehavior = cfg.getAdConfig().getAdShowBehavior();
        if (adShowBehavior == 0) {
            setMaxSize(1);
        } else if (adShowBehavior == 1) {
            setMaxSize(2);
        } else {
            setMaxSize(99);
        }
    }

    /**
     * Empties the list only; cachedAd is kept, so consumeAd can still return it.
     */
    public void clearQueue() {
        removeAll(this);
    }

    /**
     * Releases the cached ad only when the debug config flag is set.
     */
    public void destroyCachedIfAllowed(Context context) {
        if(CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().isDebugConfig()) {
            destroyCachedAd();
        }
    }
    public void destroyCachedAd() {
        if(cachedAd != null) {
            try {
                cachedAd.getAdLoader().onClicked();
            } catch (Exception e) {
                e.printStackTrace();
            }
            cachedAd = null;
        }
    }

    /**
     * Because this compares against maxSize, lowering the cap can make an already larger queue
     * report full.
     */
    public boolean isFull() {
        return size() >= maxSize;
    }

    /**
     * Reflects only the most recent consumeAd call.
     */
    public boolean wasLastReused() {
        return this.reusedLast;
    }

}
