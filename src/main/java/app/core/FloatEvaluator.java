/*
 * Linearly interpolates between two numbers as floats for the animation framework's untyped
 * evaluator interface.
 */
package app.core;

import com.calldorado.ui.wic.animation.TypeEvaluator;

public class FloatEvaluator implements TypeEvaluator {
    public Float interpolate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        // Example: fraction 0.25 from 10 to 30 gives 10 + 0.25 * 20 = 15.
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (Number) startValue, (Number) endValue);
    }
}
