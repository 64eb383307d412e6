package com.calldorado.util;

/**
 * Told once a piece of work has finished; object carries its result where it has one, else null.
 */
public interface GenericCompletedListener {
    void onComplete(Object object);
}
