/*
 * Measures how long each adapter position of a RecyclerView stays mostly on screen, then reports
 * the totals. resume opens a timing interval and pause closes it. Each onScrolled finds the first
 * contiguous run of positions that are more than 80 percent inside visibleRect. When that run
 * changes, the elapsed time is credited to the old run and a new interval starts. finishSession
 * closes any open interval, records each position's total against its view type in CardScoreStore,
 * notifies the listener and clears all state. setVisibleRect must be called before scrolling is
 * tracked, because isViewVisibleEnough reads visibleRect.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import core.AppLog;
import app.core.CardScoreStore;

import com.calldorado.ui.aftercall.card_list.CardListItem;
import com.calldorado.ui.aftercall.card_list.CardRecyclerAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CardsVisibilityTracker {

    private Context context;
    private RecyclerView recyclerView;
    private CardVisibleListener listener;
    private Rect visibleRect;
    /**
     * Starts out paused, so onScrolled ignores scrolling until resume is called.
     */
    private boolean paused = true;
    /**
     * A value of -1 means no interval is open.
     */
    private long startTime = -1;
    private ArrayList<Integer> visibleItems = new ArrayList<>();
    /**
     * Maps each adapter position to the total milliseconds it has been visible. Totals build up
     * over several intervals until reset.
     */
    ConcurrentHashMap<Integer, Long> visibleTimes = new ConcurrentHashMap<>();

    public CardsVisibilityTracker(Context context, RecyclerView recyclerView, CardVisibleListener listener) {
        this.listener = listener;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * Adds the time since startTime to every position in visibleItems. Example: position 3 holds
     * 1200 and startTime was 500 ms ago, so it becomes 1700. Each caller either checks or sets
     * startTime first, so the -1 marker is never used as a start time.
     */
    private void accumulateTime() {
        for (int i = 0; i < visibleItems.size(); i++) {
            long currentCardVal = 0;
            if (visibleTimes.containsKey(visibleItems.get(i))) {
                currentCardVal = visibleTimes.get(visibleItems.get(i));
            }

            try {
                visibleTimes.put(visibleItems.get(i), currentCardVal + System.currentTimeMillis() - startTime);
            } catch (Exception e) {
            }
        }
    }

    private void reset() {
        startTime = -1;
        visibleItems.clear();
        try {
            visibleTimes.clear();
        } catch (Exception e) {
        }
    }

    // Returns the first contiguous run of sufficiently visible positions, or null if none
    public int[] getVisibleRange() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return null;
        }
        int[] result = {-1, -1};
        // Positions that have no laid-out view return null from findViewByPosition and fail the
        // check, so only bound views can start the run.
        for (int i = 0; i < recyclerView.getLayoutManager().getItemCount(); i++) {
            if (isViewVisibleEnough(recyclerView.getLayoutManager().findViewByPosition(i))) {
                result[0] = i;
                break;
            }
        }

        if (result[0] == -1) {
            return null;
        }
        result[1] = result[0];

        // The run ends at the first position that fails, so any visible positions after that gap
        // are ignored.
        for (int i = result[0] + 1; i < recyclerView.getLayoutManager().getItemCount(); i++) {
            if (!isViewVisibleEnough(recyclerView.getLayoutManager().findViewByPosition(i))) {
                break;
            }
            result[1]++;
        }

        return result;
    }

    // True when more than 80 percent of the view's height lies inside visibleRect
    public boolean isViewVisibleEnough(View view) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        if (view.getHeight() == 0) {
            return false;
        }
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);

        int fromTop = locations[1];
        int totalHeight;

        // If the view's bottom is above the rect's bottom, the code measures from rect.top down to
        // the view's bottom. Otherwise it measures from the view's top down to rect.bottom.
        // Example: height 200, top 900, rect.bottom 1000 gives (1000-900)*100/200 = 50, which is
        // not enough. Integer division truncates.
        if ((fromTop + view.getHeight()) < visibleRect.bottom) {
            totalHeight = fromTop + view.getHeight();
            totalHeight -= visibleRect.top;
            totalHeight *= 100;

            totalHeight /= view.getHeight();

        } else {
            totalHeight = visibleRect.bottom - fromTop;
            totalHeight *= 100;
            totalHeight /= view.getHeight();
        }

        // A view that lies wholly inside the rect can score over 100 in the first branch. A view
        // outside the rect scores below 0, so the result is clamped.
        if (totalHeight > 100) {
            totalHeight = 100;
        } else if (totalHeight < 0) {
            totalHeight = 0;
        }

        return totalHeight > 80;
    }

    public void pause() {
        AppLog.logDebug("CardsVisibilityTracker", "pause: Tracker paused!");
        paused = true;
        // Closes the open interval and clears startTime until the next resume.
        if (startTime != -1) {
            accumulateTime();
            startTime = -1;
        }
    }

    public void resume() {
        AppLog.logDebug("CardsVisibilityTracker", "resume: Tracker resumed!");
        paused = false;
        // visibleItems is kept, so time from now until the next change is credited to the set that
        // was visible before the pause.
        startTime = System.currentTimeMillis();
    }

    public void onScrolled() {
        AppLog.logDebug("CardsVisibilityTracker", "onScrolled: ");

        if (recyclerView == null || paused) {
            return;
        }
        // This reopens an interval after finishSession has reset startTime while the tracker is
        // not paused.
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        int[] visibles = getVisibleRange();
        if (visibles == null) {
            AppLog.logDebug("CardsVisibilityTracker", "onScrolled: Visibles are null");
            return;
        }

        ArrayList<Integer> currentVisibles = new ArrayList<>();
        for (int i = visibles[0]; i <= visibles[1]; i++) {
            currentVisibles.add(i);
        }

        AppLog.logDebug("CardsVisibilityTracker", "onScrolled: size: " + currentVisibles.size());

        // When the set is unchanged, the interval keeps running, and its time is credited in one
        // step once the set changes.
        if (areListsEqual(currentVisibles)) {
            AppLog.logDebug("CardsVisibilityTracker", "onScrolled: Lists are same");

            return;
        }
        // The old set must be credited before it is replaced and the clock restarts, or that
        // interval's time would be lost.
        accumulateTime();
        visibleItems = currentVisibles;
        startTime = System.currentTimeMillis();
    }


    public void setVisibleRect(Rect rect) {
        visibleRect = rect;
    }


    public void finishSession() {
        AppLog.logDebug("CardsVisibilityTracker", "finishSession: ");

        try {
            if (startTime != -1) {
                accumulateTime();
            }

            for (Map.Entry<Integer, Long> entry : visibleTimes.entrySet()) {
                System.out.println(entry.getKey() + " = " + entry.getValue());
                AppLog.logDebug("CardsVisibilityTracker", "finishSession: " + entry.getKey() + " = " + entry.getValue());
                // Positions whose view type is -1 are neither scored nor reported.
                int cardType = recyclerView.getAdapter().getItemViewType(entry.getKey());
                if (cardType != -1) {
                    CardScoreStore.getInstance(context).recordTimeOnScreen(cardType, entry.getValue());
                    if (listener != null) {
                        // Any exception in this loop jumps to the outer catch, which skips the
                        // remaining entries and the reset.
                        listener.onVisible(((CardRecyclerAdapter) recyclerView.getAdapter()).getCardItem(entry.getKey()));
                    }
                }
            }
            reset();
        } catch (Exception e) {
        }
    }

    /**
     * Compares the lists by size and by mutual containment, ignoring order.
     */
    public boolean areListsEqual(ArrayList<Integer> newList) {
        if (newList.size() != visibleItems.size()) {
            return false;
        }
        if (newList.containsAll(visibleItems) && visibleItems.containsAll(newList)) {
            return true;
        }
        return false;
    }

    public interface CardVisibleListener {
        void onVisible(CardListItem cardItem);
    }
}
