/*
 * Adapts the untyped Property setter to typed float calls: set casts the target and value, and the
 * Float overload unboxes into the abstract primitive applyValue.
 */
package app.core;

import com.calldorado.ui.wic.animation.Property;

public abstract class TypedFloatProperty<T> extends Property {
    public TypedFloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void applyValue(T target, float value);

    public final void applyValue(T target, Float value) {
        applyValue(target, value.floatValue());
    }

    @Override
    public void set(Object target, Object value) {
        applyValue((T) target, (Float) value);
    }
}
