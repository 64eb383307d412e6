package com.calldorado.sdk.framework;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the log lines of one reporting name to its .tlog file (LogConfig) while logging is on
 * and not paused; the .tdinfo file holds the SDK, database and location-service versions.
 */
final class SdkLogger extends BaseLogger
{
    private final LogConfig config;
    private volatile boolean enabled;
    private volatile boolean remoteLogging;
    private volatile boolean paused;

    SdkLogger(LogConfig config) {
        this.config = config;
    }

    @Override
    protected void setEnabledFlags(boolean mode, boolean remoteLogging) {
        this.enabled = mode;
        this.remoteLogging = remoteLogging;
        if (mode) {
            writeInfoFile();
        }
    }

    @Override
    protected void onStartTest() {
        paused = false;
    }

    @Override
    protected void onStopTest() {
        enabled = false;
    }

    @Override
    protected void onPauseTest() {
        paused = true;
    }

    @Override
    protected synchronized void writeLog(int logLevel, String tag, String message, String clientInfo) {
        if (!enabled || paused) {
            return;
        }
        File logFile = config.getLogFile();
        if (!config.getLogDir().exists() && !config.getLogDir().mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(time + "|" + logLevel + "|" + tag + "|" + message
                    + (clientInfo == null || clientInfo.isEmpty() ? "" : "|" + clientInfo) + "\n");
        } catch (IOException ignored) {
            // Nothing else to report a failing log file to.
        }
    }

    private synchronized void writeInfoFile() {
        if (!config.getLogDir().exists() && !config.getLogDir().mkdirs()) {
            return;
        }
        try (Writer writer = new FileWriter(config.getInfoFile(), false)) {
            writer.write(config.getSdkReportingName() + "|" + config.getSdkVer() + "|" + config.getDbVer() + "|"
                    + config.getGpsVersion() + "|" + remoteLogging + "\n");
        } catch (IOException ignored) {
            // Nothing else to report a failing log file to.
        }
    }
}
