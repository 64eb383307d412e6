/*
 * Makes a ViewPager that ignores touches until paging is enabled, and then holds the parent off
 * while a mostly horizontal drag is in progress. Its height is set by measuring one child at its
 * natural height. Touch handling and measuring share no state beyond the paging flag and the child
 * index.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private GestureDetector gestureDetector;
    private boolean gestureConsumed;
    private boolean pagingEnabled = false;
    /**
     * Index of the child whose unconstrained height becomes the pager's height; nothing shown
     * changes it from 0.
     */
    private int childIndex = 0;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A mostly horizontal scroll claims the gesture for the pager.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return Math.abs(distanceX) > Math.abs(distanceY);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            // Once the detector sees a scroll with more horizontal than vertical movement, the
            // flag latches true and the detector is no longer fed for the rest of that gesture.
            if (gestureConsumed == false) gestureConsumed = gestureDetector.onTouchEvent(event);
            // Clearing on ACTION_UP lets the next gesture start undecided.
            if (event.getAction() == MotionEvent.ACTION_UP) gestureConsumed = false;
            // While the flag is true the parent cannot intercept, so a vertical-scrolling
            // container does not steal a sideways swipe.
            getParent().requestDisallowInterceptTouchEvent(gestureConsumed);
            return super.onTouchEvent(event);
        }

        // With paging off, returning false declines the event so it passes to the views behind.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int newHeightMeasureSpec = heightMeasureSpec;
        try {
            View child = getChildAt(childIndex);
            if (child != null) {
                // An UNSPECIFIED height spec lets the child report its natural height; for
                // example, a child that wants 480 px gives the pager an EXACTLY 480 spec.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);

            }
        } catch (Exception e) {
            // On any failure the pager falls back to the spec it was given.
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
