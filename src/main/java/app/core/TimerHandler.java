/*
 * Keeps one lazily created timer that calls a shared listener's onComplete(null) at a fixed
 * interval until cancelled. startTimer cancels any running task before scheduling a new one, so at
 * most one task from this class is active. The listener is read at each tick, so it may be set or
 * replaced at any time.
 */
package app.core;

import com.calldorado.util.GenericCompletedListener;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Singleton that notifies a listener repeatedly at a fixed interval.
 */
public class TimerHandler {
    private static final String TAG = "Sd0";


    private TimerTask timerTask;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TimerHandler instance;
    private Timer timer;
    private GenericCompletedListener listener;

    public static TimerHandler getInstance() {
        if (instance == null) {
            synchronized (TimerHandler.class) {
                if (instance == null) {
                    AppLog.logDebug(TAG, "New timer handler instance");
                    instance = new TimerHandler();
                }
            }
        }
        return instance;
    }

    private TimerHandler() {
        AppLog.logDebug(TAG, "TimerHandler constructed");
        timer = new Timer();
    }

    private void cancelTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            // purge drops cancelled tasks from the timer's queue so they are not kept until their
            // next scheduled time.
            int purged = timer.purge();
            AppLog.logDebug(TAG, "cancelTimer timertasks purged from manager=" + purged);
        }
    }

    public void setListener(GenericCompletedListener listener) {
        this.listener = listener;
    }


    public void startTimer(final long refreshInterval) {
        AppLog.logDebug(TAG, "startTimer " + refreshInterval);

        cancelTimerTask();

        timerTask = new TimerTask() {
            // Runs on the Timer's own background thread, not the main thread.
            @Override
            public void run() {
                AppLog.logDebug(TAG, "TimerHandler - exec at: " + System.currentTimeMillis() + ", refreshInterval=" + refreshInterval);
                if (listener != null) {
                    listener.onComplete(null);
                }
            }
        };

        // The first run comes after one interval and then repeats with that delay, e.g. 5000 fires
        // at about 5 s, 10 s and 15 s. A zero or negative interval makes Timer throw
        // IllegalArgumentException.
        timer.schedule(timerTask, refreshInterval, refreshInterval);
    }

    public void cancelTimer() {
        AppLog.logDebug(TAG, "cancelTimer");
        cancelTimerTask();
    }
}
