/*
 * Each named entry point, whatever its spelling, calls write with one of four LogLevel codes
 * (DEBUG, INFO, WARNING or ERROR) or with the level the caller passes. write first takes and
 * clears the one-shot force flag, drops filtered messages, joins the message with any details and
 * then fans the text out to two sinks. All state is static and volatile, so setters called on one
 * thread affect logging on every thread.
 */
package com.calldorado.sdk.framework;

/**
 * The package's logging front: every call goes to SdkRegistry's log listener and to the file
 * logger set with setLogSource. Debug and info messages are written only while debug logging is
 * on, or for the one call after setErrorFlag(true).
 */
final class Logger
{
    private static volatile BaseLogger logSource;
    /**
     * Starts from SdkConfig.debugMode when the class loads; setDebugEnabled overrides it
     * afterwards.
     */
    private static volatile boolean debugEnabled = SdkConfig.debugMode;
    /**
     * One-shot: write reads and clears it on every call, so it covers only the next message.
     */
    private static volatile boolean errorFlag;
    private static volatile long lastLogTime;

    private Logger() {
    }

    static void setLogSource(BaseLogger source) {
        logSource = source;
    }

    static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Forces the next message to be written whatever its level.
     */
    static void setErrorFlag(boolean flag) {
        errorFlag = flag;
    }

    static void logTime(long timeMillis) {
        lastLogTime = timeMillis;
    }

    /**
     * The level-taking variants use the caller's level as is and pass the exception on.
     */
    static void log(int level, String tag, String message, Exception exception) {
        write(level, tag, message, exception, null);
    }

    static void logExceptionAtLevel(int level, String tag, String message, Exception exception) {
        write(level, tag, message, exception, null);
    }

    static void logErrorWithCode(int level, String tag, String message, Exception exception) {
        write(level, tag, message, exception, null);
    }

    static void errorWithCode(int level, String tag, String message, Exception exception) {
        write(level, tag, message, exception, null);
    }

    static void d(String tag, String message) {
        write(LogLevel.DEBUG.lowCode, tag, message, null, null);
    }

    static void debug(String tag, String message) {
        write(LogLevel.DEBUG.lowCode, tag, message, null, null);
    }

    static void logDebug(String tag, String message) {
        write(LogLevel.DEBUG.lowCode, tag, message, null, null);
    }

    static void log(String tag, String message) {
        write(LogLevel.DEBUG.lowCode, tag, message, null, null);
    }

    static void log(String tag, String message, String details) {
        write(LogLevel.DEBUG.lowCode, tag, message, null, details);
    }

    static void logMessage(String tag, String message) {
        write(LogLevel.INFO.lowCode, tag, message, null, null);
    }

    static void info(String tag, String message) {
        write(LogLevel.INFO.lowCode, tag, message, null, null);
    }

    static void logInfo(String tag, String message) {
        write(LogLevel.INFO.lowCode, tag, message, null, null);
    }

    static void warn(String tag, String message) {
        write(LogLevel.WARNING.lowCode, tag, message, null, null);
    }

    static void warning(String tag, String message) {
        write(LogLevel.WARNING.lowCode, tag, message, null, null);
    }

    static void logWarning(String tag, String message) {
        write(LogLevel.WARNING.lowCode, tag, message, null, null);
    }

    static void error(String tag, String message) {
        write(LogLevel.ERROR.lowCode, tag, message, null, null);
    }

    static void logFailure(String tag, String message) {
        write(LogLevel.ERROR.lowCode, tag, message, null, null);
    }

    static void error(String tag, String message, Throwable throwable) {
        write(LogLevel.ERROR.lowCode, tag, message, throwable, null);
    }

    static void error(String tag, String message, String details) {
        write(LogLevel.ERROR.lowCode, tag, message, null, details);
    }

    static void e(String tag, String message, Throwable throwable) {
        write(LogLevel.ERROR.lowCode, tag, message, throwable, null);
    }

    static void e(String tag, String message, String details) {
        write(LogLevel.ERROR.lowCode, tag, message, null, details);
    }

    static void e(String tag, String message) {
        write(LogLevel.ERROR.lowCode, tag, message, null, null);
    }

    static void logError(String tag, String message, Throwable throwable) {
        write(LogLevel.ERROR.lowCode, tag, message, throwable, null);
    }

    static void logError(String tag, String message, String details) {
        write(LogLevel.ERROR.lowCode, tag, message, null, details);
    }

    static void logErrorText(String tag, String message, String details) {
        write(LogLevel.ERROR.lowCode, tag, message, null, details);
    }

    static void logException(String tag, String message, Exception exception) {
        write(LogLevel.ERROR.lowCode, tag, message, exception, null);
    }

    private static void write(int level, String tag, String message, Throwable throwable, String details) {
        boolean forced = errorFlag;
        // Cleared even when the message would have been written anyway, so the force is spent by
        // whichever call comes next.
        errorFlag = false;
        // Drops any message whose level code is at least INFO's low code unless debug logging is
        // on or the flag forced it; lower codes always pass.
        if (level >= LogLevel.INFO.lowCode && !debugEnabled && !forced) {
            return;
        }
        // Message "Upload failed" with details "timeout" becomes "Upload failed timeout"; null or
        // empty details leave the message alone.
        String text = details == null || details.isEmpty() ? message : message + " " + details;
        // SdkRegistry only takes an Exception, so an Error reaches it as null, while the file
        // logger still gets the full throwable.
        Exception exception = throwable instanceof Exception ? (Exception) throwable : null;
        SdkRegistry.log(level, tag, text, exception);
        // Read once into a local so a concurrent setLogSource(null) cannot clear it between the
        // check and the call.
        BaseLogger source = logSource;
        if (source != null) {
            try {
                source.logThrowable(level, tag, text, throwable);
            } catch (Exception ignored) {
                // A failing log file must not break the caller.
            }
        }
    }
}
