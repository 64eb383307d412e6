package app.core;

import android.os.Handler;
import android.os.Looper;

import core.CallLogCallback;

/**
 * The Handler CallController.registerCallLogObserver gives its call-log ContentObserver, so the
 * change is handled on the main thread; carries the callback that gets the newest entry.
 */
public class CallLogListener extends Handler {
    private final CallLogCallback callback;

    public CallLogListener(CallLogCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    public CallLogCallback getCallback() {
        return callback;
    }
}
