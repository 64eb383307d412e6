package core;

import app.core.CallLogEntry;

/**
 * Told the newest call-log entry once CallController's call-log observer sees the call log change.
 */
public interface CallLogCallback {
    void onCallLogRead(CallLogEntry callLogObject);
}
