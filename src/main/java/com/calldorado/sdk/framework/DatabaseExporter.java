/*
 * Exports a database by checking a zip named TEMPZIP.zip in the app files directory, copying it to
 * a timestamped file and uploading it, and reports the outcome as a Bundle of boolean flags.
 * startExportThread runs the export on a new thread through ExportRunnable. ExportRunnable reads
 * those flags to clear and reopen the database, then sends a local broadcast with the result.
 * Before each return of doExport, deleteGarbageFiles is called to remove leftover files.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

final class DatabaseExporter
{
    /**
     * Will create a new thread that is used to export a copy of the database out of the device.
     *
     * @param context       The current application context.
     * @param databaseName  Name of database to export.
     * @param db            Database to use for clearing afterwards.
     * @param deploymentKey The deployment key used for the upload.
     * @param fromStart     Passed on in the export result broadcast.
     */
    protected static void startExportThread(Context context, String databaseName,
                                            SQLiteDatabase db, String deploymentKey, boolean fromStart)
    {
        // Only InternalError and OutOfMemoryError from creating or starting the thread are caught;
        // they are logged at the warning range's low code and the export does not run.
        try
        {
            Thread exportDBRunnable = new Thread(new ExportRunnable(new ExportParams(context,
                databaseName, db, deploymentKey, fromStart)));
            exportDBRunnable.start();
        }
        catch (InternalError err)
        {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUExportDB",
                "InternalError while starting exportDB thread.", null);
        }
        catch (OutOfMemoryError err)
        {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUExportDB",
                "OOM while starting exportDB thread.", null);
        }
    }

    /**
     * Runs the export on the calling thread; ExportRunnable calls it with exportZipOnly false and
     * a last export time of 0.
     */
    static Bundle exportDatabase(Context context, String databaseName, String deploymentKey,
                                 boolean exportZipOnly, long lastSuccessfulExportSeconds)
    {
        return doExport(context, databaseName, deploymentKey, exportZipOnly,
            lastSuccessfulExportSeconds);
    }

    /**
     * An export abandoned before upload returns an empty Bundle, so Bundle.getBoolean gives false
     * for every flag and the caller neither clears nor reports success. Once an upload is tried,
     * Export_Result_Flag holds its outcome and DB_CLEAR_REQUEST_Flag is set whether or not it
     * succeeded.
     */
    private static Bundle doExport(Context context, String databaseName, String deploymentKey, boolean exportZipOnly,
                                   long lastSuccessfulExportSeconds)
    {
        Bundle returnBundle = new Bundle();
        boolean finalExportResult = false;

        try
        {
            // Taken before any work, so the exported file name carries the export's start time in
            // seconds.
            long epochSeconds = System.currentTimeMillis() / 1000;
            File tempZipFile = new File(context.getFilesDir() + "/TEMPZIP.zip");

            // With exportZipOnly false, archiveDatabase is called with the last export time and
            // the duplicate checks are skipped; otherwise the existing temp zip is vetted instead.
            if (!exportZipOnly)
            {
                UtilityFunctions.archiveDatabase(context, databaseName, lastSuccessfulExportSeconds);
            } else
            {
                ZipInputStream tempZipInputStream = null;

                //================
                // Verify that we are not sending a duplicate file before exporting
                //
                try
                {
                    if (UtilityFunctions.isDuplicateArchive(context, tempZipFile))
                    {
                        UtilityFunctions.deleteGarbageFiles(context, null);
                        return returnBundle;
                    }

                    tempZipInputStream = new ZipInputStream(new FileInputStream(tempZipFile));
                    // Only the first entry is read. Its timestamp lies between the last TNData_
                    // and .sqlite: for TNData_1700.sqlite the substring runs from index 7 to 11,
                    // giving 1700, so with a last successful export at 1800 the archive counts as
                    // already sent and is discarded. Names without TNData_ skip this check. A null
                    // entry from an empty zip, or no digits in that span, throws into the catch
                    // below, which also discards the files.
                    String entryName = tempZipInputStream.getNextEntry().getName();

                    // Entries are named TNData_<timestamp>.sqlite
                    if (entryName.contains("TNData_") && Long.parseLong(entryName.substring(
                        entryName.lastIndexOf("TNData_") + 7, entryName.lastIndexOf(".sqlite")))
                        < lastSuccessfulExportSeconds)
                    {
                        SdkRegistry.log(LogLevel.DEBUG.highCode, "TUExportDB",
                            "Duplicate DB file detected in archive #2", null);
                        UtilityFunctions.deleteGarbageFiles(context, null);
                        return returnBundle;
                    }
                } catch (Exception e)
                {
                    // Any failure while vetting the zip ends the export with an empty Bundle; the
                    // finally still closes the stream, which is null if opening failed.
                    UtilityFunctions.deleteGarbageFiles(context, null);
                    return returnBundle;
                } finally
                {
                    UtilityFunctions.closeQuietly(tempZipInputStream);
                }
            }

            // If the temp zip is missing or the copy below fails, control falls to the cleanup
            // after this block and an empty Bundle is returned.
            if (tempZipFile.exists() && tempZipFile.isFile())
            {
                // For example, databaseName data at 1700 seconds gives the file data_1700.zip in
                // the files directory.
                String dbFile = context.getFilesDir() + "/" + databaseName + "_" + epochSeconds + ".zip";
                File exportedFile = new File(dbFile);
                boolean successfulFile = UtilityFunctions.copyFile(tempZipFile, exportedFile);

                if (successfulFile)
                {
                    // A copy reported as successful but absent or zero bytes long is not uploaded.
                    if (!exportedFile.exists() || exportedFile.length() == 0)
                    {
                        UtilityFunctions.deleteGarbageFiles(context, null);
                        return returnBundle;
                    }

                    finalExportResult = FileUploader.uploadFile(context, deploymentKey,
                        databaseName, exportedFile, false);

                    if (finalExportResult)
                    {
                        if (!UtilityFunctions.deleteGarbageFiles(context, null))
                        {
                            SdkRegistry.log(LogLevel.WARNING.highCode, "TUExportDB",
                                "Could not delete dbFile 2)", null);
                        }
                    } else
                    {
                        // A failed upload is reported as a connectivity issue, and
                        // deleteGarbageFiles gets the temp zip path here instead of null.
                        returnBundle.putBoolean("CONNECTIVITY_ISSUE_Flag", true);

                        if (!UtilityFunctions.deleteGarbageFiles(context, tempZipFile.getAbsolutePath()))
                        {
                            SdkRegistry.log(LogLevel.WARNING.highCode, "TUExportDB",
                                "Could not delete temp files 3", null);
                        }
                    }

                    returnBundle.putBoolean("Export_Result_Flag", finalExportResult);
                    // Set on both upload outcomes, so ExportRunnable clears the database even
                    // after a failed upload.
                    returnBundle.putBoolean("DB_CLEAR_REQUEST_Flag", true);
                    return returnBundle;
                }
            }

            UtilityFunctions.deleteGarbageFiles(context, null);
        } catch (Exception e)
        {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUExportDB",
                "Exception during Exporting files: " + e.getMessage(), e);

            try
            {
                if (!UtilityFunctions.deleteGarbageFiles(context, null))
                {
                    SdkRegistry.log(LogLevel.WARNING.highCode, "TUExportDB",
                        "Could not delete temp files 4", null);
                }
            } catch (Exception e2)
            {
                SdkRegistry.log(LogLevel.ERROR.highCode, "TUExportDB",
                    "Could not delete temp files 5.", e2);
            }

            // DB_CLEAR_REQUEST_Flag is true here only when the upload had already succeeded and a
            // later step threw; this path does not set Export_Result_Flag, so it reads as false.
            returnBundle.putBoolean("CONNECTIVITY_ISSUE_Flag", true);
            returnBundle.putBoolean("DB_CLEAR_REQUEST_Flag", finalExportResult);
        }

        return returnBundle;
    }

    /**
     * Body of the thread started by startExportThread: exports, clears the database when asked,
     * then announces the result.
     */
    static final class ExportRunnable implements Runnable
    {
        private ExportParams params;

        protected ExportRunnable(ExportParams params)
        {
            this.params = params;
        }

        @Override
        public final void run()
        {
            try
            {
                Bundle exportBundle = DatabaseExporter.exportDatabase(params.context,
                    params.databaseName, params.deploymentKey, false, 0L);

                // A missing flag, as in the empty Bundle of an abandoned export, reads as false
                // and leaves the database untouched.
                boolean clearDB = exportBundle.getBoolean("DB_CLEAR_REQUEST_Flag");

                if (clearDB)
                {
                    try
                    {
                        // the export closed the database; it is cleared through a reopened one
                        DatabaseUtilities.initializeDatabase(false);
                        DatabaseUtilityFunctions.clearDatabase(AppConfig.getDatabase(), true);
                        AppConfig.reset();
                        // the clear closed the database and the reset forgot it: opened again for
                        // the next export and for collection
                        DatabaseUtilities.initializeDatabase(false);
                    }
                    catch (Exception e) {
                        SdkRegistry.log(LogLevel.ERROR.highCode, "TUExportDB",
                            "Cannot clear DB after manual export attempt", e);
                    }
                }
                boolean exportResult = exportBundle.getBoolean("Export_Result_Flag");

                try
                {
                    // Only a successful export resets the warning-sent state; the broadcast goes
                    // out either way, carrying the result and params.fromStart.
                    if (exportResult)
                    {
                        DatabaseUtilityFunctions.setWarningSent(false);
                    }

                    Intent intent = new Intent();
                    intent.setAction("tusdk_6");
                    intent.putExtra("tusdk_3", exportResult);
                    intent.putExtra("tusdk_4", params.fromStart);
                    LocalBroadcaster.getInstance(params.context).sendBroadcast(intent);
                } catch (Exception e)
                {
                    SdkRegistry.log(LogLevel.WARNING.highCode, "TUExportDB",
                        "Warning: " + e.getMessage(), e);
                }
            }
            catch (Exception e)
            {
                // If the export call itself throws, the failure is logged and no broadcast is
                // sent.
                SdkRegistry.log(LogLevel.ERROR.highCode, "TUExportDB",
                    "Exception during manual export(ExportDBRunnable).", e);
            }
        }
    }

}
