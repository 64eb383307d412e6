package com.jalralin.internal;

/**
 * Serialization modes of ObjectSerializer.serializeWithMode: NF writes the field values without
 * their names, NFST does the same and includes static fields.
 */
public enum SerializeMode {
    NF,
    NFST
}
