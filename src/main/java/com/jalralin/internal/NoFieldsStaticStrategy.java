package com.jalralin.internal;

/**
 * Strategy marker for ObjectWriter: like NoFieldsStrategy, with the public static fields written
 * too.
 */
public final class NoFieldsStaticStrategy {
    private NoFieldsStaticStrategy() {
    }
}
