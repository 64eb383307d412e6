package com.jalralin.internal;

/**
 * Marks a value that ObjectSerializer.serializeWithMode may write with one of its SerializeModes.
 */
public interface SerializableValue {
}
