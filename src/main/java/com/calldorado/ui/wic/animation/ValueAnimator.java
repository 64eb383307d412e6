package com.calldorado.ui.wic.animation;

/**
 * Animates a value between given values over time on the platform's ValueAnimator; listeners read
 * the current value with getAnimatedValue.
 */
public class ValueAnimator extends Animator {

    /**
     * Told on every frame of the animation.
     */
    public interface AnimatorUpdateListener {
        void onAnimationUpdate(ValueAnimator animation);
    }

    final android.animation.ValueAnimator platformAnimator;

    ValueAnimator(android.animation.ValueAnimator platformAnimator) {
        this.platformAnimator = platformAnimator;
    }

    /**
     * An animator running through the given int values.
     */
    public static ValueAnimator ofInt(int... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofInt(values));
    }

    @Override
    android.animation.Animator getPlatformAnimator() {
        return platformAnimator;
    }

    public void addUpdateListener(final AnimatorUpdateListener listener) {
        platformAnimator.addUpdateListener(animation -> listener.onAnimationUpdate(ValueAnimator.this));
    }

    /**
     * The value of the current frame.
     */
    public Object getAnimatedValue() {
        return platformAnimator.getAnimatedValue();
    }

    @Override
    public ValueAnimator setDuration(long duration) {
        platformAnimator.setDuration(duration);
        return this;
    }
}
