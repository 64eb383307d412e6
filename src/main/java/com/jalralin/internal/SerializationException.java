package com.jalralin.internal;

/**
 * Thrown by ObjectWriter and ObjectReader when an object cannot be written or read.
 */
public class SerializationException extends Exception {
    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
