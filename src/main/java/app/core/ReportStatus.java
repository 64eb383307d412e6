package app.core;

/**
 * Where a stored custom ad report stands: waiting to be sent, being sent, or sent.
 */
public enum ReportStatus {
    AVAILABLE,
    IN_DISPATCH,
    DISPATCHED
}
