package com.calldorado.ui.wic.animation;

/**
 * A named property of some type that an animation can set on a target, on the platform's
 * android.util.Property. Subclasses give the setter (and the getter where one is read).
 */
public abstract class Property extends android.util.Property<Object, Object> {

    public Property(Class type, String name) {
        super(type, name);
    }

    @Override
    public abstract void set(Object object, Object value);
}
