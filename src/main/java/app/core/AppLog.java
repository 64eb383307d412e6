/*
 * Wraps android.util.Log behind static on/off switches per level, and can also write each logged
 * message to its own small file in app storage. Each public logging method checks its level flag
 * and passes the text to logChunked, which splits long messages. logLevel then checks the flag
 * again, writes to logcat and, when file logging is on, hands the same text to the singleton's
 * writeToFile. All flags start false, so nothing is logged until setEnabled(true) is called on an
 * instance. File output also needs getInstance to have run, so that the instance and its Context
 * exist.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class used to log
 */
@SuppressLint("AndroidLogDetector")
public class AppLog {
    /**
     * Every flag below starts false and is shared by all callers; lowLevelEnabled gates verbose,
     * info and debug output, setEnabled sets the first five flags together, and setFileLogging
     * sets fileLoggingEnabled alone.
     */
    private static boolean lowLevelEnabled = false;
    private static boolean warnEnabled = false;
    private static boolean errorEnabled = false;
    private static boolean timingEnabled = false;
    private static boolean wtfEnabled = false;
    private static boolean fileLoggingEnabled = false;
    /**
     * volatile so the unsynchronized first read in getInstance sees a fully constructed object
     * published by another thread.
     */
    private static volatile AppLog instance;
    /**
     * Used as the prefix of log file names in writeToFile, not as a logcat tag, so files are named
     * like Clog0, Clog1 and so on.
     */
    private static String tag = "Clog";
    /**
     * Highest file index: the counter runs 0 through 1000 and then wraps, so up to 1001 files are
     * reused in rotation.
     */
    private static int maxCounter = 1000;
    /**
     * Start of the current timing window; it is shared across all tags, so a second logTiming call
     * from any tag closes the window opened by the first.
     */
    private static long startTime;
    private static boolean timingActive = false;
    private Context context = null;

    protected AppLog(Context context) {
        this.context = context;
    }

    /**
     * Only the Context of the first call is kept; later calls return the same instance whatever
     * Context they pass.
     */
    public static AppLog getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLog.class) {
                if (instance == null) {
                    instance = new AppLog(context);
                }
            }
        }
        return instance;
    }

    /**
     * Writes one message per file and stores the next file index in SharedPreferences, so rotation
     * resumes after a restart; synchronized so two threads cannot read the same counter and write
     * the same file.
     */
    private synchronized void writeToFile(String tag, String message) {
        // Without a Context there is nowhere to write, so file logging is switched off for all
        // later messages rather than retried.
        if (context == null) {
            fileLoggingEnabled = false;
            return;
        }

        Date currentDate = new Date(System.currentTimeMillis());
        String time = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault()).format(currentDate);

        SharedPreferences sharedPreferences = context.getSharedPreferences("clogpref", Context.MODE_PRIVATE);
        // Index of the file to write next; 0 when the key has never been stored.
        int counter = sharedPreferences.getInt("clogCounter", 0);

        try {
            // File name is built from the fixed log file prefix, not the message tag
            File file = new File(context.getFilesDir(), AppLog.tag + counter);
            // false opens the file in overwrite mode, so each file holds only the latest message
            // written to that index.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
            writer.write(time + "; TAG: " + tag + "; Log message: " + message);
            writer.close();
            // Example: after writing Clog1000 the counter becomes 0, so the next message
            // overwrites Clog0.
            counter = (counter == maxCounter) ? 0 : counter + 1;
            // commit writes synchronously, so the new index is stored before the method returns
            // and the next call reads it.
            sharedPreferences.edit().putInt("clogCounter", counter).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * used for logging (non major) events of debug function
     */
    public static void logVerbose(String tag, String message) {
        // The flag is checked here and again in logLevel; this early check skips the chunking work
        // when the level is off.
        if (lowLevelEnabled) {
            try {
                logChunked(Log.VERBOSE, tag, message, null, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * used for logging (non major) events of debug function
     */
    public static void logInfo(String tag, String message) {
        if (lowLevelEnabled) {
            try {
                logChunked(Log.INFO, tag, message, null, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * used for logging (non major) events of debug function
     */
    public static void logDebug(String tag, String message) {
        if (lowLevelEnabled) {
            try {
                logChunked(Log.DEBUG, tag, message, null, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * used for logging (non major) events of debug function
     */
    public static void logDebugWithThrowable(String tag, String message, Throwable throwable) {
        if (lowLevelEnabled) {
            try {
                logChunked(Log.DEBUG, tag, message, null, throwable);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * used for logging warning events of debug function
     */
    public static void logWarning(String tag, String message) {
        if (warnEnabled) {
            try {
                logChunked(Log.WARN, tag, message, null, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same gate as logWarning; the exception goes to logcat as the Throwable argument, so its
     * stack trace is printed with the message.
     */
    public static void logWarningWithException(String tag, String message, Exception e) {
        if (warnEnabled) {
            try {
                logChunked(Log.WARN, tag, message, null, e);
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * used for logging error events of debug function
     */
    public static void logError(String tag, String message) {
        if (errorEnabled) {
            try {
                logChunked(Log.ERROR, tag, message,null, null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logErrorWithException(String tag, String message, Exception e) {
        if (errorEnabled) {
            try {
                logChunked(Log.ERROR, tag, message,null, e);
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Short forms some callers use: log, logd, d and debug log at debug level, info, warn and
     * verbose at their own levels, error at error level.
     */
    public static void log(String tag, String message) {
        logDebug(tag, message);
    }

    public static void logd(String tag, String message) {
        logDebug(tag, message);
    }

    public static void d(String tag, String message) {
        logDebug(tag, message);
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void warn(String tag, String message) {
        logWarning(tag, message);
    }

    public static void verbose(String tag, String message) {
        logVerbose(tag, message);
    }

    public static void error(String tag, String message) {
        logError(tag, message);
    }

    /**
     * Unlike the two-argument error, this calls logChunked directly so the Throwable reaches
     * logcat.
     */
    public static void error(String tag, String message, Throwable throwable) {
        if (errorEnabled) {
            try {
                logChunked(Log.ERROR, tag, message, null, throwable);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For performance logging
     *
     * @param tag used for performance logging
     */
    public static void logTiming(String tag) {
        // Calls alternate: the first opens a timing window and the next logs the elapsed time and
        // closes it; while timingEnabled is false nothing toggles.
        if (timingEnabled) {
            timingActive = !timingActive;

            //used for performance logging
            if (timingActive) {
                startTime = System.currentTimeMillis();
            } else {
                long endTime = System.currentTimeMillis();
                long elapsedTime;
                if (endTime > startTime) {
                    elapsedTime = endTime - startTime;
                    int compare = Long.compare(elapsedTime, 0L);
                    if (compare > 0) {
                        // Example: start at 1000 ms and end at 1250 ms logs "250ms."; code 99 is
                        // not an android.util.Log level and logLevel maps it to info output gated
                        // by timingEnabled.
                        logChunked(99, tag,"Performance logging in milis: " + elapsedTime + "ms.", null, null);
                    } else if (compare == 0) {
                        logChunked(Log.WARN, tag,"Performance logging 1 operation is faster than 1 millisecond", null, null);
                    } else {
                        logChunked(Log.ERROR, tag,"Performance logging failed - negative value", null, null);
                    }
                } else {
                    // Reached when the clock did not move forward: equal readings log a warning,
                    // and an earlier end time, which a change of the system clock can cause, logs
                    // an error.
                    if (endTime == startTime) {
                        logChunked(Log.WARN, tag,"Performance logging 2 operation is faster than 1 millisecond", null, null);
                    } else {
                        logChunked(Log.ERROR, tag,"Performance logging failed...negative performance value makes no sense (at least in this universe)", null, null);
                    }
                }
            }
        }
    }

    /**
     * Messages over 3500 characters are logged as numbered pieces. Example with 8000 characters:
     * length = 8000 / 3500 = 2, so i runs 0 to 2 and logs [0,3500), [3500,7000) and the rest from
     * 7000, headed "chunk 0 of 2: " and so on. additionalTag, when not null, follows the count.
     */
    private static void logChunked(int logType, String tag, String logMessage, String additionalTag, Throwable tr) {
        int MAX_LENGTH = 3500;
        if (logMessage != null) {
            if (logMessage.length() > MAX_LENGTH) {
                int length = logMessage.length() / MAX_LENGTH;
                int i = 0;
                while (i <= length) {
                    StringBuilder builder = new StringBuilder();

                    builder.append("chunk ").append(i).append(" of ")
                            .append(length)
                            .append(additionalTag != null ? additionalTag : "")
                            .append(": ");
                    int maxCount = (MAX_LENGTH * (i + 1));
                    // Pieces after the first put their text on a new line below the header.
                    if (i != 0) {
                        builder.append("\n");
                    }
                    // The last piece may be shorter than MAX_LENGTH, so it takes everything from
                    // its start offset instead of using an end index past the string.
                    if (maxCount >= logMessage.length()) {
                        builder.append(logMessage.substring(MAX_LENGTH * i));
                    } else {
                        builder.append(logMessage.substring(MAX_LENGTH * i, maxCount));
                    }
                    builder.append("\n");

                    logLevel(logType, tag, builder.toString(), tr);

                    i++;
                }
            } else {
                logLevel(logType, tag, logMessage, tr);
            }
        } else {
            // A null message is still passed on; the concatenation in logLevel turns it into "
            // null".
            logLevel(logType, tag, logMessage, tr);
        }
    }

    /**
     * The flag is checked again here because logTiming calls logChunked for warnings and errors
     * without checking it; unknown codes fall back to verbose.
     */
    private static void logLevel(int logType, String tag, String message, Throwable tr) {
        switch (logType) {
            case Log.VERBOSE:
                // The leading space goes only into the logcat line, not into the text written to
                // file.
                if (lowLevelEnabled) Log.v(tag, " " + message, tr);
                break;
            case Log.INFO:
                if (lowLevelEnabled) Log.i(tag, " " + message, tr);
                break;
            case Log.DEBUG:
                if (lowLevelEnabled) Log.d(tag, " " + message, tr);
                break;
            case Log.WARN:
                if (warnEnabled) Log.w(tag, " " + message, tr);
                break;
            case Log.ERROR:
                if (errorEnabled) Log.e(tag, " " + message, tr);
                break;
            case 7:
                if (wtfEnabled) Log.wtf(tag, " " + message, tr);
                break;
            case 99:
                if (timingEnabled) Log.i(tag, " " + message, tr);
                break;
            default:
                if (lowLevelEnabled) Log.v(tag, " " + message, tr);
                break;
        }

        // File writing ignores the level flags: it depends only on fileLoggingEnabled and on
        // getInstance having created the instance, and every chunk of a long message lands in a
        // separate file.
        if (fileLoggingEnabled) {
            if (instance != null) {
                instance.writeToFile(tag, message);
            }
        }
    }

    /**
     * An instance method that sets static state, so it affects all logging in the process.
     */
    public void setFileLogging(boolean set) {
        fileLoggingEnabled = set;
    }

    /**
     * Leaves fileLoggingEnabled unchanged.
     */
    public void setEnabled(boolean enabled) {
        errorEnabled = enabled;
        lowLevelEnabled = enabled;
        warnEnabled = enabled;
        timingEnabled = enabled;
        wtfEnabled = enabled;
    }

}
