/*
 * Singleton uncaught-exception handler that logs every uncaught throwable with its thread name
 * and, for some failures, stops collection through AutomatedCollection.stopNat; it does not
 * rethrow or delegate.
 */
package com.calldorado.sdk.framework;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    protected static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        Logger.error("ExceptionHandler", "Uncaught Exception in thread: " + t.getName(), e);
        // Collection stops for a thread whose name contains TUSdk while MonitorState reports
        // running, or for any OutOfMemoryError or AbstractMethodError on any thread.
        if ((t.getName().contains("TUSdk") && MonitorState.isRunning()) || e instanceof OutOfMemoryError || e instanceof AbstractMethodError) {
            AutomatedCollection.stopNat(false, true, true, true);
        }
    }
}
