package com.calldorado.sdk.framework;

/**
 * Thrown when the system TelephonyManager cannot be had or fails.
 */
class TelephonyException extends Exception
{
    TelephonyException(String message) {
        super(message);
    }
}
