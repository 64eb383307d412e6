package com.calldorado.sdk.framework;

/**
 * Thrown when the collection SDK cannot start or stop, e.g. it is not initialised or lacks a permission.
 */
public class TUException extends Exception
{
    public TUException(String message) {
        super(message);
    }
}
