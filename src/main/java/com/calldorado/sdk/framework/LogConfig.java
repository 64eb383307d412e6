/*
 * Holds one SDK's reporting identity and version strings, plus the log locations worked out from
 * them when the object is built. The directory is <app files dir>/TLogs/<sdkReportingName>/, and
 * it holds <sdkReportingName>.tdinfo and <sdkReportingName>.tlog. All fields are final, so the
 * paths never change after construction. Equality and hashing both go through toString.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

import java.io.File;

final class LogConfig
{
    private final Context context;
    private final String deploymentKey;
    private final String sdkReportingName;
    private final String sdkVer;
    private final String dbVer;
    private final String gpsVersion;
    private final File logDir;
    private final File infoFile;
    private final File logFile;

    protected LogConfig(Context context, String deploymentKey, String sdkReportingName, String sdkVer, String dbVer, String gpsVersion)
    {
        this.context = context;
        this.deploymentKey = deploymentKey;
        this.sdkReportingName = sdkReportingName;
        this.sdkVer = sdkVer;
        this.dbVer = dbVer;
        this.gpsVersion = gpsVersion;
        // Building a File object only computes a path and creates nothing on disk. For example,
        // files dir "/f" and name "abc" give "/f/TLogs/abc/", with info file
        // "/f/TLogs/abc/abc.tdinfo".
        this.logDir = new File(context.getFilesDir().getAbsolutePath() + "/TLogs" + "/" + sdkReportingName + "/");
        this.infoFile = new File(logDir, sdkReportingName + ".tdinfo");
        this.logFile = new File(logDir, sdkReportingName + ".tlog");
    }

    protected final Context getContext()
    {
        return context;
    }

    protected final String getDeploymentKey()
    {
        return deploymentKey;
    }

    final String getSdkReportingName()
    {
        return sdkReportingName;
    }

    final String getSdkVer()
    {
        return sdkVer;
    }

    final String getDbVer()
    {
        return dbVer;
    }

    final String getGpsVersion()
    {
        return gpsVersion;
    }

    final File getLogDir()
    {
        return logDir;
    }

    final File getInfoFile()
    {
        return infoFile;
    }

    final File getLogFile()
    {
        return logFile;
    }

    @Override
    public final String toString()
    {
        // Leaves out the context and the three files, so equals and hashCode compare only the key,
        // the name and the version strings.
        return "TULC: [deploymentKey=" + deploymentKey + ", sdkReportingName=" + sdkReportingName
                + ", sdkVer=" + sdkVer + ", dbVer=" + dbVer + ", gps_version=" + gpsVersion + "]";
    }

    @Override
    public final int hashCode()
    {
        // Hashes the same string that equals compares, so equal configs always give equal hash
        // codes.
        return this.toString().hashCode();
    }

    // Two configs are equal when their string forms match.
    @Override
    public final boolean equals(Object o)
    {
        if (null == o)
        {
            return false;
        }

        if (!(o instanceof LogConfig))
        {
            return false;
        }

        LogConfig other = (LogConfig) o;

        return this.toString().equals(other.toString());
    }
}
