package com.jalralin.internal;

/**
 * Strategy marker for ObjectWriter: the public instance fields are written as a list of values,
 * without their names.
 */
public final class NoFieldsStrategy {
    private NoFieldsStrategy() {
    }
}
