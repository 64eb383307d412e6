/*
 * Specializes the animation Property for int values: subclasses implement setValue(T, int), and
 * the generic set() and the boxed setValue() both unbox and forward to it.
 */
package app.core;

import com.calldorado.ui.wic.animation.Property;

public abstract class IntProperty<T> extends Property {

    public IntProperty(String name) {
        super(Integer.class, name);
    }

    /**
     * A type-specific variant of setValue(T, Integer) that avoids auto-boxing.
     */
    public abstract void setValue(T object, int value);

    public final void setValue(T object, Integer value) {
        setValue(object, value.intValue());
    }

    @Override
    public void set(Object object, Object value) {
        // Both casts are unchecked, and a null value throws NullPointerException when it is
        // unboxed.
        setValue((T) object, (Integer) value);
    }
}
