package com.calldorado.ui.wic.animation;

/**
 * Computes an animated value between a start and an end value for a fraction from 0 to 1; the
 * platform's android.animation.TypeEvaluator for values of any type.
 */
public interface TypeEvaluator extends android.animation.TypeEvaluator<Object> {
    @Override
    Object evaluate(float fraction, Object startValue, Object endValue);
}
