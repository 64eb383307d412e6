package com.calldorado.ui.wic.animation;

/**
 * Animates a named property of a target object (for a view e.g. "alpha" or "translationX",
 * through its setter) on the platform's ObjectAnimator.
 */
public class PropertyAnimator extends ValueAnimator {

    private PropertyAnimator(android.animation.ObjectAnimator platformAnimator) {
        super(platformAnimator);
    }

    /**
     * Animates the float property propertyName of target through values; a single value is the
     * end, started from the property's current value.
     */
    public static PropertyAnimator ofFloat(Object target, String propertyName, float... values) {
        return new PropertyAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    @Override
    public PropertyAnimator setDuration(long duration) {
        platformAnimator.setDuration(duration);
        return this;
    }
}
