package com.calldorado.sdk.framework;

/**
 * Thrown when a signed server reply fails its signature check.
 */
class VerificationException extends TUException
{
    VerificationException(String message) {
        super(message);
    }
}
