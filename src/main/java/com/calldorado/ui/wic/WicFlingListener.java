/*
 * Detects horizontal flings on the wic view and, when one qualifies, slides that view away with
 * WicAnimations.animateSwipeOut before calling the FlingCallback. The dp thresholds are converted
 * to pixels once, in the constructor. A fling is rejected when it travels more than 250 dp
 * vertically. Otherwise it needs more than 120 dp of horizontal travel and a horizontal speed
 * above the 150 dp value. WicLayoutBase wires the callback to destroy the wic.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import core.AppLog;

import com.calldorado.util.CustomizationUtil;

public class WicFlingListener extends GestureDetector.SimpleOnGestureListener {

    private static final String TAG = WicFlingListener.class.getSimpleName();
    private int maxFlingY;
    private ViewGroup wicView;
    private int minFlingX;
    private int minFlingVelocity;
    private FlingCallback callback;

    public interface FlingCallback {
        void onFlingDone();
    }

    public WicFlingListener(Context context, ViewGroup wicView, FlingCallback callback) {
        this.wicView = wicView;
        this.callback = callback;
        maxFlingY = CustomizationUtil.dpToPx(context, 250);
        minFlingX = CustomizationUtil.dpToPx(context, 120);
        minFlingVelocity = CustomizationUtil.dpToPx(context, 150);

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Example: where 250 dp is 500 px, a gesture from y=100 to y=900 moves 800 px
            // vertically, so it counts as vertical and is not handled.
            if (Math.abs(e1.getY() - e2.getY()) > maxFlingY) {

                return false;
            }
            // e1 is the starting event and e2 the ending one, so a positive e1.x minus e2.x means
            // leftward travel; the right branch below mirrors this with the sign swapped.
            if (e1.getX() - e2.getX() > minFlingX && Math.abs(velocityX) > minFlingVelocity) {
                AppLog.logInfo(TAG, "WIC SCREEN fling left");
                WicAnimations.animateSwipeOut(wicView, true, new WicAnimations.AnimationEndCallback() {
                    @Override
                    public void onAnimationEnd() {
                        if(callback != null){
                            callback.onFlingDone();
                        }
                    }
                });

                // Returning true marks the fling as consumed; WicTouchListener then sends the
                // dismiss stat and skips its own drag handling for that event.
                return true;
            } else if (e2.getX() - e1.getX() > minFlingX && Math.abs(velocityX) > minFlingVelocity) {
                AppLog.logInfo(TAG, "WIC SCREEN fling right");
                WicAnimations.animateSwipeOut(wicView, false, new WicAnimations.AnimationEndCallback() {
                    @Override
                    public void onAnimationEnd() {
                        if(callback != null){
                            callback.onFlingDone();
                        }
                    }
                });
                return true;
            }
        } catch (Exception e) {
        }
        // Any exception thrown while checking or animating is swallowed, and the fling is then
        // reported as not handled.
        return false;
    }

}
