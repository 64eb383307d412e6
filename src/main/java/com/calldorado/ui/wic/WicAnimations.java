/*
 * Slides a view sideways by animating its translationX property. animateSwipeOut moves the view
 * from its current offset to one full view width left or right, then calls the optional callback.
 * resetTranslationX snaps the offset back to zero. The fling and touch listeners in this package
 * use these when a swipe finishes.
 */
package com.calldorado.ui.wic;

import android.view.View;

import app.core.ViewPropertyCompat;

import com.calldorado.ui.wic.animation.Animator;
import com.calldorado.ui.wic.animation.PropertyAnimator;

public class WicAnimations {
    public interface AnimationEndCallback{
        void onAnimationEnd();
    }


    /**
     * Example: for a 300 px wide view the target is -300 when animateLeft is true and 300
     * otherwise, so the view ends shifted off its own position by exactly its width.
     */
    public static void animateSwipeOut(View wicView, boolean animateLeft, final WicAnimations.AnimationEndCallback callback) {
        float nextX = 0;

        if (animateLeft) {
            nextX = -wicView.getWidth();
        } else {
            nextX = wicView.getWidth();
        }

        // The start value is getX minus the left position, which is the current translationX,
        // the animated property.
        float[] vals = {ViewPropertyCompat.getX(wicView) - wicView.getLeft(), nextX};
        PropertyAnimator animator = PropertyAnimator.ofFloat(wicView, "translationX", vals);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * With a single target value and zero duration, translationX jumps straight to 0, which undoes
     * any drag offset or partial swipe.
     */
    public static void resetTranslationX(View wicView) {
        float[] vals = new float[1];
        vals[0] = 0;
        PropertyAnimator.ofFloat(wicView, "translationX", vals).setDuration(0).start();
    }
}
