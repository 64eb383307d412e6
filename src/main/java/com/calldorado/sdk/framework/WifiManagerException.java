package com.calldorado.sdk.framework;

/**
 * Thrown when the system WifiManager cannot be had or fails.
 */
class WifiManagerException extends Exception
{
    WifiManagerException(String message) {
        super(message);
    }
}
