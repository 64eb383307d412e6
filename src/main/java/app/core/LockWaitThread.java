/*
 * Thread that waits while AbstractReceiver.searchRunning is true, blocking on the monitor of
 * AbstractReceiver.lock. It then runs the subclass's execute() while still holding that monitor.
 * Subclasses supply execute and onInterrupt, and interrupt() calls onInterrupt after setting the
 * interrupt flag.
 */
package app.core;

import com.calldorado.receivers.chain.AbstractReceiver;

public abstract class LockWaitThread extends Thread {

    private String tag;
    private String description;

    @Override
    public synchronized void start() {
        AppLog.logInfo(tag, "Starting thread");
        super.start();
    }

    @Override
    public void run() {
        super.run();
        // The tryLock() inside this message can acquire the lock; the next line releases it when
        // this thread holds it.
        AppLog.logInfo(tag, "Lock - locked=" + AbstractReceiver.lock.isLocked() + ", holdCount=" + AbstractReceiver.lock.getHoldCount() + ", isFair=" + AbstractReceiver.lock.isFair() + ", tryLock=" + AbstractReceiver.lock.tryLock() + ", queueLength=" + AbstractReceiver.lock.getQueueLength());
        if (AbstractReceiver.lock.isHeldByCurrentThread()) AbstractReceiver.lock.unlock();
        AppLog.logInfo(tag, "searchRequestActive=" + AbstractReceiver.searchRunning + ", isInterrupted=" + isInterrupted());
        synchronized (AbstractReceiver.lock) {
            AppLog.logInfo(tag, "Synchronized with lock");
            // searchRunning is checked again after each wake. An interrupt sets the flag through
            // interrupt(), which ends the loop, and execute() still runs afterwards.
            while (AbstractReceiver.searchRunning && !isInterrupted()) {
                try {
                    AppLog.logInfo(tag, "Waiting...");
                    AbstractReceiver.lock.wait();
                } catch (InterruptedException ex) {
                    // When interrupted // cancel the process
                    ex.printStackTrace();
                    interrupt();
                }
            }
            AppLog.logInfo(tag, " runner() called");
            execute();
        }
    }

    protected abstract void execute();

    @Override
    public void interrupt() {
        super.interrupt();
        AppLog.logWarning(tag, "Interrupting");
        onInterrupt();
    }

    protected abstract void onInterrupt();

    public String getDescription() {
        return description;
    }
}
