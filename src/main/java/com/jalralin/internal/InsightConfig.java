/*
 * Wraps a Properties object that is loaded once from the given stream. Each getter reads one key
 * and falls back to a default when the key is absent. Number and boolean values are trimmed before
 * they are parsed, and the host lists are returned as raw text.
 */
package com.jalralin.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The configuration InsightCore.init reads from the raw resource it is given: a Java properties
 * text (key=value lines). Keys: configKey, pingHosts, downloadHosts, uploadHosts (comma separated;
 * a host, a "host:port" or a URL), pingCount, testSockets, speedtestPort, useIcmpPing,
 * useFileDownload, useFileUpload, statsDatabaseEnabled, skipLocationOnEnd.
 */
public class InsightConfig {
    private final Properties properties = new Properties();

    public InsightConfig(InputStream in) throws IOException {
        try {
            properties.load(in);
        } finally {
            // The stream is closed in finally whether load succeeds or throws, so callers must not
            // reuse it.
            in.close();
        }
    }

    public String getConfigKey() {
        // An absent key gives an empty string; the comma-separated host lists are not split or
        // checked here.
        return properties.getProperty("configKey", "");
    }

    public String getPingHosts() {
        return properties.getProperty("pingHosts", "");
    }

    public String getDownloadHosts() {
        return properties.getProperty("downloadHosts", "");
    }

    public String getUploadHosts() {
        return properties.getProperty("uploadHosts", "");
    }

    public int getPingCount() {
        // Only an absent key falls back to 10; a value that is not an integer makes
        // Integer.parseInt throw NumberFormatException to the caller.
        return Integer.parseInt(properties.getProperty("pingCount", "10").trim());
    }

    public int getTestSockets() {
        return Integer.parseInt(properties.getProperty("testSockets", "4").trim());
    }

    public int getSpeedtestPort() {
        return Integer.parseInt(properties.getProperty("speedtestPort", "80").trim());
    }

    public boolean useIcmpPing() {
        // Boolean.parseBoolean is true only for "true" in any letter case; any other text, such as
        // "yes" or "1", gives false.
        return Boolean.parseBoolean(properties.getProperty("useIcmpPing", "false").trim());
    }

    public boolean useFileDownload() {
        return Boolean.parseBoolean(properties.getProperty("useFileDownload", "false").trim());
    }

    public boolean useFileUpload() {
        return Boolean.parseBoolean(properties.getProperty("useFileUpload", "false").trim());
    }

    public boolean isStatsDatabaseEnabled() {
        return Boolean.parseBoolean(properties.getProperty("statsDatabaseEnabled", "false").trim());
    }

    public boolean skipLocationOnEnd() {
        return Boolean.parseBoolean(properties.getProperty("skipLocationOnEnd", "false").trim());
    }
}
