/*
 * Turns level-specific logging calls into writeLog calls and leaves the actual output to
 * subclasses, along with the enable flags and the test start, stop and pause hooks. Each helper
 * passes the lowCode of its LogLevel. Calls without a throwable pass an empty client info string,
 * while the throwable and stack variants pass the trace text instead.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * Abstract base logger that provides common logging functionality.
 * Subclasses implement actual log writing.
 */
abstract class BaseLogger
{
    private void logMessage(int logLevel, String tag, String message)
    {
        // The empty string fills the clientInfo slot, so subclasses receive "" rather than null
        // when there is no stack trace.
        writeLog(logLevel, tag, message, "");
    }

    protected static int getLogLevel(Context context)
    {
        // Returns the max daily errors value from the DscConfiguration instance for the given
        // context, unchanged.
        return DscConfiguration.getInstance(context).getMaxDailyErrors();
    }

    protected abstract void setEnabledFlags(boolean mode, boolean remoteLogging);

    protected abstract void onStartTest();

    protected abstract void onStopTest();

    protected abstract void onPauseTest();

    protected abstract void writeLog(int logLevel, String tag, String message, String clientInfo);

    protected final void logThrowable(int logLevel, String tag, String message, Throwable throwable)
    {
        // A null throwable falls back to the plain message path, so writeLog gets an empty
        // clientInfo instead of a trace string.
        if (throwable == null)
        {
            this.logMessage(logLevel, tag, message);
            return;
        }
        // Log.getStackTraceString renders the throwable and its cause chain into the clientInfo
        // argument.
        this.writeLog(logLevel, tag, message, Log.getStackTraceString(throwable));
    }

    protected final void logErrorWithStack(String tag, String message, String stack)
    {
        this.writeLog(LogLevel.ERROR.lowCode, tag, message, stack);
    }

    protected final void logError(String tag, String message, Throwable throwable)
    {
        this.logThrowable(LogLevel.ERROR.lowCode, tag, message, throwable);
    }

    protected final void logWarning(String tag, String message)
    {
        this.logMessage(LogLevel.WARNING.lowCode, tag, message);
    }

    protected final void logInfo(String tag, String message)
    {
        this.logMessage(LogLevel.INFO.lowCode, tag, message);
    }

    protected final void logDebug(String tag, String message)
    {
        this.logMessage(LogLevel.DEBUG.lowCode, tag, message);
    }

}
