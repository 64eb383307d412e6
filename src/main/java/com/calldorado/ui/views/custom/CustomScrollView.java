/*
 * Turns vertical drags over a NestedScrollView into a height clamped between minHeight and
 * maxHeight, and reports each change to the listener given in addListener. The normal scroll
 * handling still runs afterwards. dispatchTouchEvent tracks the raw Y position from one move to
 * the next and keeps the running height in curHeight. It resets its drag state on release or
 * cancel.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.core.Logger;

import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.shared_wic_aftercall.viewpager.WicAftercallViewPager;

public class CustomScrollView extends NestedScrollView {
    private static final String TAG = "CustomScrollView";
    WicAftercallViewPager.OnScrollListener listener;
    /**
     * Raw screen Y of the previous move, so each move only counts the distance travelled since the
     * last one.
     */
    float lastLoc;
    /**
     * A value of -1 means no drag has been seen yet, and the first move seeds it with maxHeight.
     */
    int curHeight = -1;
    int minHeight;
    int maxHeight;
    /**
     * True until the first move of a gesture, which tells that move to seed lastLoc and curHeight.
     */
    boolean isDown = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True when the single child plus vertical padding is taller than this view. It is false with
     * no child, and true if reading the heights throws.
     */
    private boolean isScrollable() {
        View contentView = getChildAt(0);
        if (contentView != null) {
            try {
                int contentHeight = contentView.getHeight();
                int scrollViewHeight = CustomScrollView.this.getHeight();
                return scrollViewHeight < contentHeight + getPaddingTop() + getPaddingBottom();
            } catch (Exception e) {
                return true;
            }
        }
        return false;
    }

    public void addListener(int maxHeight, int minHeight, WicAftercallViewPager.OnScrollListener listener) {
        this.listener = listener;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            Logger.logDebug(TAG, "dispatchTouchEvent: " + isScrollable());
            // Height tracking is skipped when nothing can scroll and the height is already at its
            // maximum. An IllegalArgumentException from the superclass is swallowed and the touch
            // is reported as unhandled.
            if (!isScrollable() && (curHeight == maxHeight)) {
                try {
                    return super.dispatchTouchEvent(ev);
                } catch (IllegalArgumentException ignored) {
                }
                return false;
            }

            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isDown = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isDown) {
                        isDown = false;
                        lastLoc = ev.getRawY();
                        if (curHeight == -1) {
                            curHeight = maxHeight;
                        }
                    }
                    // A positive offset means the finger moved up. Example: lastLoc 300, rawY 280,
                    // curHeight 500 and minHeight 200 give an offset of 20 and a new height of
                    // 480, and further upward drags stop at 200.
                    float offset = lastLoc - ev.getRawY();
                    Logger.logDebug(TAG, "onScrolled: offset: " + offset + ", lastLoc: " + lastLoc + ", rawY: " + ev.getRawY());

                    lastLoc = ev.getRawY();
                    if (offset > 0) {
                        int newHeight = Math.max(minHeight, (int) (curHeight - offset));
                        Logger.logDebug(TAG, "onTouch: " + newHeight);
                        if (newHeight != curHeight) {
                            curHeight = newHeight;
                            this.listener.onScrolled(newHeight);
                        }
                    } else if (offset < 0) {
                        // A downward drag grows the height up to maxHeight, and the listener fires
                        // only when the clamped value changes.
                        int newHeight = Math.min(maxHeight, (int) (curHeight - offset));
                        Logger.logDebug(TAG, "onTouch: " + newHeight);
                        if (newHeight != curHeight) {
                            curHeight = newHeight;
                            this.listener.onScrolled(newHeight);
                        }
                    }

                    break;
            }

        } catch (Exception e) {
            // Failures are sent as a stats broadcast, and the event still reaches the superclass
            // below.
            StatsReceiver.broadcastStats(getContext(), "NL_ECCustomScrollView.java_dispatchTouchEvent", null);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
