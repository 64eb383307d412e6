package app.core;

import com.calldorado.ui.wic.animation.TypeEvaluator;

/**
 * Animates Integer values by linear interpolation between two ends.
 */
public class IntegerEvaluator implements TypeEvaluator {

    /**
     * This function returns the result of linearly interpolating the start and
     * end Integer values, with <code>fraction</code> representing the proportion
     * between the start and end values. The calculation is a simple parametric
     * calculation: <code>result = v0 + t * (v1 - v0)</code>, where
     * <code>v0</code> is <code>startValue</code>, <code>v1</code> is
     * <code>endValue</code>, and <code>t</code> is <code>fraction</code>.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start Integer value
     * @param endValue   The end Integer value
     * @return A linear interpolation between the start and end values, given the
     * <code>fraction</code> parameter.
     */
    public Integer interpolate(float fraction, Integer startValue, Integer endValue) {
        int startInt = (int) startValue;

        // Example: 0.5 between 10 and 20 gives 15. The cast truncates toward zero, so 0.75 between
        // 0 and 1 gives 0.
        return (int) (startInt + fraction * ((int) endValue - startInt));
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // A non-Integer argument throws ClassCastException.
        return interpolate(fraction, (Integer)startValue, (Integer)endValue);
    }
}
