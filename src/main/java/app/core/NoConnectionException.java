package app.core;

import java.io.IOException;

/**
 * Thrown by LoggingInterceptor when no network is connected, so the request is never sent.
 */
public class NoConnectionException extends IOException {
}
