/*
 * Static helpers for the package. They zip the exported SQLite database and payloads in the app's
 * files directory, check and cache permission states, read package, display and network details,
 * parse JSON config arrays and format values as bracketed strings. archiveDatabase holds a shared
 * lock while it chains the database export, zipFiles or replaceDbInZip, and deleteGarbageFiles; an
 * export hash kept in preferences detects a zip that was already sent. Permission results sit in
 * static flags shared by all callers; most only go from false to true, so a grant is remembered
 * and a refusal is rechecked. updateWifiStatePermission must run before isLocationUsable.
 */
package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;

/**
 * This class is to contain general utility functions that are used within the package.
 */
final class UtilityFunctions {

    /**
     * Cached target SDK of the host app; getTargetSdkVersion queries the package manager while
     * this is zero or below and keeps the first positive answer for the rest of the process.
     */
    private static int targetSdkVersion = SdkConfig.getLowSentinel();
    /**
     * In-memory copy of the stored export hash; getExportHash loads it lazily and setExportHash
     * updates it together with preferences, so the two stay in step only when writes go through
     * setExportHash.
     */
    private static String exportHash = null;
    /**
     * Only set to true by hasLocationPermission, never reset here, so a later revoked grant is not
     * noticed; a false value is rechecked on every call.
     */
    private static boolean hasLocationPermissionCached = false;
    private static boolean hasBackgroundLocationPermissionCached = false;
    private static boolean hasStoragePermissionCached = false;
    private static boolean hasPhoneStatePermissionCached = false;
    private static boolean hasWifiStatePermissionCached = false;
    private static boolean hasNetworkStatePermissionCached = false;
    /**
     * Written on every buildTelephonyFlags call: reset to false, then set to true only when fine
     * location access passes.
     */
    static boolean hasPreciseLocationAvailable = false;
    private static boolean hasBasicPhoneStatePermissionCached = false;
    /**
     * Monitor for archiveDatabase, so two callers never export, rename and rezip TEMPZIP.zip at
     * the same time.
     */
    private static final Object lock = new Object();

    /**
     * @param directoryToZip Directory to zip
     * @param zippedFile     File to be zipped
     * @throws IOException Rethrows
     */
    protected static void zipDirectory(File directoryToZip, File zippedFile) throws IOException {
        // Declared outside the try so the finally block can close whatever was opened, including
        // when the constructor chain fails.
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zippedFile));
            // The root directory is passed twice: the first argument moves down the tree on
            // recursion while the second stays fixed so entry names stay relative to the root.
            addFilesToZip(directoryToZip, directoryToZip, zos, zippedFile);
        } catch (Exception e) {
            // addFilesToZip catches its own failures, so this handler mainly sees failures to
            // create the output file; cleanup runs before the exception is passed on to the
            // caller.
            ExportCleanup.cleanUp();
            throw e;
        } finally {
            // Closing the zip stream also writes the central directory; a stream that is never
            // closed leaves an unreadable archive.
            closeQuietly(zos);
        }
    }

    /**
     * Recursively adds the files of a directory to the zip, leaving out the zip file itself.
     *
     * @param currentPath The directory whose files are added in this call
     * @param rootPath    The root path, entry names are relative to it
     * @param zipOut      The zip stream to write to
     * @param zipFile     The zip file, excluded from the archive
     */
    private static void addFilesToZip(File currentPath, File rootPath,
                                      ZipOutputStream zipOut, File zipFile) {
        final int BUFFER = 8192;
        File[] files;
        String logTag = "TUUtilityFunctions";

        FileInputStream fi = null;

        try {
            // listFiles returns null when the path is not a directory or cannot be read, which the
            // else branch reports.
            files = currentPath.listFiles();
            if (files != null) {
                byte[] data = new byte[BUFFER];
                for (File file : files) {
                    // Absolute paths are compared so a zip being written inside the directory it
                    // archives is not added to itself.
                    if (file.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
                        SdkRegistry.log(LogLevel.INFO.highCode, logTag, "Excluding files", null);
                    } else if (file.isDirectory()) {
                        // A failure inside a subdirectory is caught by that nested call, so the
                        // parent loop goes on with its remaining files.
                        addFilesToZip(file, rootPath, zipOut, zipFile);
                    } else {
                        fi = new FileInputStream(file);

                        String unmodifiedFilePath = file.getPath();
                        // Strips the root path and its separator. With root "/data/x" and file
                        // "/data/x/logs/a.txt", the entry name is "logs/a.txt".
                        String relativePath = unmodifiedFilePath
                                .substring(rootPath.getPath().length() + 1);
                        ZipEntry entry = new ZipEntry(relativePath);
                        // Starting a new entry closes the previous one, so no explicit closeEntry
                        // is needed between files.
                        zipOut.putNextEntry(entry);
                        int count;
                        while ((count = fi.read(data)) != -1) {
                            zipOut.write(data, 0, count);
                        }
                        // Each input stream is closed right after its copy and the reference
                        // cleared, so the finally block only closes a stream left open by an
                        // exception mid-copy.
                        closeQuietly(fi);
                        fi = null;
                    }
                }
            } else {
                SdkRegistry.log(LogLevel.INFO.highCode, logTag, "There is no file to archive", null);
            }
        } catch (Exception e) {
            // Any read or write failure ends this directory's loop; the remaining files at this
            // level are not added, but the partly written archive stays open for the caller.
            SdkRegistry.log(LogLevel.INFO.highCode, logTag, e.getMessage(), e);
        } finally {
            closeQuietly(fi);
        }
    }

    /**
     * Rebuilds the zip from its previous entries and adds the new DB file to it. Entries named like
     * the new DB file, empty entries and DB files older than the last successful export are left out.
     *
     * @param zipFile                     The zip to update
     * @param newDBFile                   The DB file to add
     * @param lastSuccessfulExportSeconds Timestamp of the last successful export in seconds
     * @throws Exception Rethrows
     */
    protected static void replaceDbInZip(File zipFile, File newDBFile, long lastSuccessfulExportSeconds)
            throws Exception {
        String logTag = "TUUtilityFunctions";
        FileInputStream is = null;
        ZipInputStream zis = null;
        ZipOutputStream zos = null;
        // The old zip is moved to this ".tuttmp" name and read back while a fresh file takes the
        // original name; deleteGarbageFiles removes any leftover file with this suffix.
        File zipToCopyFrom = new File(zipFile.getAbsolutePath() + ".tuttmp");
        try {
            // A stale temporary file from an earlier failed run would block the rename, so it is
            // removed first; a failed delete is only logged and the rename below decides whether
            // to go on.
            if (zipToCopyFrom.exists() && !zipToCopyFrom.delete()) {
                SdkRegistry.log(LogLevel.WARNING.highCode, logTag, "File " + zipToCopyFrom.getAbsoluteFile()
                        + " could not be deleted", null);
            }
            // Without the rename there is no source to copy from, so the method stops with a
            // TUException that carries both existence flags.
            if (!zipFile.renameTo(zipToCopyFrom)) {
                SdkRegistry.log(LogLevel.WARNING.highCode, logTag, "Could not rename the file "
                        + zipFile.getAbsolutePath() + " to " + zipToCopyFrom.getAbsolutePath(), null);
                throw new TUException(
                        "Could not rename the file " + zipFile.getAbsolutePath() + " to "
                                + zipToCopyFrom.getAbsolutePath() + ", zipFile exist:" + zipFile
                                .exists() + " temp exist:" + zipToCopyFrom.exists());
            }

            byte[] buffer = new byte[Constants.BUFFER_SIZE];

            zis = new ZipInputStream(new FileInputStream(zipToCopyFrom));
            zos = new ZipOutputStream(new FileOutputStream(zipFile));

            // From here on the original zip exists only as the temporary file; if anything throws,
            // the finally block closes the streams and the temporary file is left for the caller's
            // garbage cleanup.
            ZipEntry entry = zis.getNextEntry();

            while (entry != null) {
                String name = entry.getName();
                // only add if it is not the same entry name as the new DB file
                boolean writeToTarget = !newDBFile.getName().equals(name);
                if (writeToTarget && name.contains("TNData_")) {
                    try {
                        // "TNData_" is seven characters, so the digits between it and ".sqlite"
                        // are read as seconds. "TNData_1000.sqlite" gives 1000, and with
                        // lastSuccessfulExportSeconds at 2000 the entry is left out as already
                        // exported.
                        long timeStampOfDb = Long.parseLong(name.substring(name
                                .lastIndexOf("TNData_") + 7, name.lastIndexOf(".sqlite")));
                        if (timeStampOfDb < lastSuccessfulExportSeconds) {
                            writeToTarget = false;
                            SdkRegistry.log(LogLevel.DEBUG.highCode, logTag,
                                    "Duplicate DB file detected in archive.", null);
                        }
                    } catch (Exception e) {
                        SdkRegistry.log(LogLevel.DEBUG.highCode, logTag,
                                "Exception during attempt to skip possible duplicate DB file.", e);
                    }
                }

                // empty entries are not copied
                if (entry.getCompressedSize() != 0 && writeToTarget) {
                    zos.putNextEntry(new ZipEntry(name));
                    int bytesRead;
                    // read on a ZipInputStream stops at the end of the current entry, so this loop
                    // copies exactly one entry.
                    while ((bytesRead = zis.read(buffer)) > 0) {
                        zos.write(buffer, 0, bytesRead);
                    }
                    zos.closeEntry();
                }

                // A corrupt or truncated tail ends the copy here without failing the method, so
                // the new DB file is still added after whatever entries were read.
                try {
                    entry = zis.getNextEntry();
                } catch (Exception e) {
                    // a failing read of the next entry ends the copy of the old entries
                    entry = null;
                }
            }

            SdkRegistry.log(LogLevel.INFO.highCode, logTag, "Adding file " + newDBFile.getAbsoluteFile()
                    + " into zip: " + zipFile.getAbsolutePath(), null);
            is = new FileInputStream(newDBFile);
            // The new DB file always goes last, after the kept entries, under its own file name
            // without directories.
            zos.putNextEntry(new ZipEntry(newDBFile.getName()));

            int byteCount;
            while ((byteCount = is.read(buffer)) > 0) {
                zos.write(buffer, 0, byteCount);
            }
            zos.closeEntry();
        } finally {
            closeQuietly(is);
            closeQuietly(zis);
            closeQuietly(zos);
        }
        // Only reached when no exception was thrown; on failure the temporary copy stays on disk.
        if (!zipToCopyFrom.delete()) {
            SdkRegistry.log(LogLevel.WARNING.highCode, logTag, "File " + zipToCopyFrom.getAbsoluteFile()
                    + " could not be deleted", null);
        }
    }

    /**
     * Let null be a valid parameter and silently catch internal exceptions.
     *
     * @param closeable Can be null
     */
    static void closeQuietly(Object closeable) {
        // Types other than the four stream kinds are ignored without a message, so passing another
        // Closeable does nothing.
        String logTag = "TUUtilityFunctions";
        if (closeable != null) {
            try {
                if (closeable instanceof InputStream) {
                    ((InputStream) closeable).close();
                } else if (closeable instanceof OutputStream) {
                    ((OutputStream) closeable).close();
                } else if (closeable instanceof Writer) {
                    ((Writer) closeable).close();
                } else if (closeable instanceof Reader) {
                    ((Reader) closeable).close();
                }
            } catch (Exception e) {
                // Close failures are swallowed so cleanup code in finally blocks cannot mask the
                // caller's original exception.
                SdkRegistry.log(LogLevel.WARNING.lowCode, logTag, "Error closing stream.", e);
            }
        }
    }

    /**
     * Zips the first of the provided PRIVATE file paths into the target file in the app's files
     * directory.
     *
     * @param filesToZip  Array of file paths
     * @param target      Target file name for zip
     * @param thisContext Context corresponding to generation of file paths
     * @return String    Target file name on success, "Failed" otherwise
     */
    private static String zipFiles(String[] filesToZip, String target, Context thisContext) {
        String logTag = "TUUtilityFunctions";
        BufferedInputStream origin = null;
        FileInputStream streamIn = null;
        ZipOutputStream out = null;
        try {
            // openFileOutput with MODE_PRIVATE writes into the app's files directory and replaces
            // any file with the same name.
            out = new ZipOutputStream(new BufferedOutputStream(
                    thisContext.openFileOutput(target, Context.MODE_PRIVATE)));
            byte[] data = new byte[2048];

            // Only the first path is archived; any further array elements are ignored, and an
            // empty array throws and yields "Failed".
            String fileToZip = filesToZip[0];
            streamIn = new FileInputStream(fileToZip);
            origin = new BufferedInputStream(streamIn, 2048);
            // The entry is named after the part after the last '/', so
            // "/data/files/TNData_1000.sqlite" becomes "TNData_1000.sqlite".
            ZipEntry entry = new ZipEntry(fileToZip
                    .substring(fileToZip.lastIndexOf("/") + 1));
            out.putNextEntry(entry);
            int count;

            while ((count = origin.read(data, 0, 2048)) != -1) {
                out.write(data, 0, count);
            }
            // These early closes release the input file as soon as the copy ends; the finally
            // block closes them again, which closeQuietly tolerates.
            closeQuietly(streamIn);
            closeQuietly(origin);
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, logTag, "Zip failed: " + e.getMessage(), e);
            // archiveDatabase appends this value to the files directory path, so failure shows up
            // there as a path ending in "Failed" that fails its isFile check.
            return "Failed";
        } finally {
            // Closing the zip stream in finally flushes the buffer and writes the archive
            // directory, on success and failure.
            closeQuietly(out);
            closeQuietly(origin);
            closeQuietly(streamIn);
        }

        return target;
    }

    /**
     * Payload is saved in the files directory of the app.
     *
     * @param rawPayload  as String
     * @param zipFileName name of the zip file in the files directory
     * @return zipped payload File, null on failure
     */
    static File createPayloadZip(String rawPayload, String zipFileName, Context thisContext) {
        String logTag = "TUUtilityFunctions";

        final File payloadZipFile = new File(thisContext.getFilesDir(), zipFileName);
        ZipOutputStream outStream = null;
        try {
            // An old payload zip is removed first; if it cannot be deleted or a new empty file
            // cannot be made, null is returned before anything is written.
            if (payloadZipFile.exists() && !payloadZipFile.delete()) {
                return null;
            }

            if (!payloadZipFile.createNewFile()) {
                return null;
            }
            outStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(payloadZipFile)));
            // The entry name carries the current time in whole seconds, so "payload_1700" for a
            // clock at 1,700,000 ms.
            ZipEntry entry = new ZipEntry("payload_" + (System.currentTimeMillis() / 1000));
            outStream.putNextEntry(entry);
            // The payload is encoded as UTF-8 regardless of the device's default charset.
            outStream.write(rawPayload.getBytes("UTF-8"));
            outStream.closeEntry();
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, logTag, "Zipping payload failed: "
                    + e.getMessage(), e);
            return null;
        } finally {
            // The stream must be closed before length() is checked below, since closing writes the
            // buffered data and zip directory to disk.
            closeQuietly(outStream);
        }

        // Check and return zip file, an empty one is removed
        if (payloadZipFile.length() > 0) {
            return payloadZipFile;
        }
        if (payloadZipFile.exists()) {
            payloadZipFile.delete();
        }
        return null;
    }

    /**
     * Copies src to dst byte for byte and returns false on any failure; dst may then hold a
     * partial copy, and an existing dst is overwritten.
     */
    protected static boolean copyFile(File src, File dst) {
        String logTag = "TUUtilityFunctions";
        boolean result = true;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            int bytesRead;
            byte[] buf = new byte[Constants.BUFFER_SIZE];
            // Stops when read returns 0 or -1; for a FileInputStream with a non-empty buffer, 0
            // does not occur before end of file.
            while ((bytesRead = in.read(buf)) > 0) {
                out.write(buf, 0, bytesRead);
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, logTag,
                    "Error while copying file(" + src.getAbsolutePath() +
                            ") to" + dst.getAbsolutePath(), e);
            result = false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
        return result;
    }

    /**
     * Non-recursive listing of files with specified file extension from specified folder.
     *
     * @param folder            The folder to list files from.
     * @param fileNameExtension The file name extension to list
     * @return List of File objects.
     */
    protected static ArrayList<File> listFilesWithExtension(File folder, String
            fileNameExtension) {
        ArrayList<File> fileList = new ArrayList<>();
        // A path that is not a directory, or whose listing fails, yields an empty list rather than
        // null.
        if (!folder.isDirectory()) {
            return fileList;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return fileList;
        }
        for (File file : files) {
            // The dot is prepended, so extension "sqlite" matches "a.sqlite" but not "asqlite";
            // matching is case-sensitive and subfolders are not searched.
            if (file.getName().endsWith("." + fileNameExtension)) {
                fileList.add(file);
            }
        }
        return fileList;
    }

    /**
     * Returns the unique UID for the current application (fetched from the
     * {@link ApplicationInfo} object).
     *
     * @return the current application UID
     */
    protected static int getAppUid(Context thisContext) {
        // Returns 0 for a null context or when the lookup throws, so callers cannot tell failure
        // apart from a UID of 0.
        ApplicationInfo ai = null;
        try {
            if (thisContext != null) {
                String packageName = thisContext.getPackageName();
                ai = thisContext.getPackageManager().getApplicationInfo(packageName, 0);
            }
            return ai != null ? ai.uid : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A PackageInfo already at hand can be passed to skip the package manager lookup; on any
     * failure the low sentinel is returned.
     */
    static int getVersionCode(Context context, PackageInfo packageInfo) {
        try {
            if (packageInfo == null) {
                packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
            }
            // versionCode is deprecated from API 28, so newer devices read getLongVersionCode.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                return packageInfo.versionCode;
            } else {
                long value = packageInfo.getLongVersionCode();
                // The cast keeps only the low 32 bits of the long version code, so any high part
                // is dropped.
                return (int) value;
            }
        } catch (Exception ignored) {

        }
        return SdkConfig.getLowSentinel();
    }

    protected static int getTimezoneOffsetSeconds() {
        try {
            // getOffset takes the current moment, so daylight saving is included; a zone at UTC+2
            // gives 7200 and one at UTC-5 gives -18000.
            return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        } catch (Exception ignored) {
            return -1;
        }
    }

    static String getScreenResolution(Context context) {
        // Fallback string built from two low-sentinel values, returned whenever the size cannot be
        // read.
        final String lowSentinelReturn = SdkConfig
                .buildArrayString(2, SdkConfig.getLowSentinelString());
        try {
            final WindowManager windowManager = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE));
            if (windowManager == null) {
                return lowSentinelReturn;
            }

            final Display currentDisplay = windowManager.getDefaultDisplay();
            if (currentDisplay == null) {
                return lowSentinelReturn;
            }

            final DisplayMetrics dm = new DisplayMetrics();
            currentDisplay.getMetrics(dm);

            Point point = new Point();
            // getRealSize includes system bars, unlike the size reported by DisplayMetrics.
            currentDisplay.getRealSize(point);
            // The longer side is always reported as width, so the result does not depend on
            // orientation: a 1080 by 2340 screen gives "[2340,1080]" in portrait and landscape.
            int width = Math.max(point.x, point.y);
            int height = Math.min(point.x, point.y);

            // Each non-positive side is replaced on its own by the low sentinel, so one bad side
            // does not hide the other.
            width = width > 0 ? width : SdkConfig.getLowSentinel();
            height = height > 0 ? height : SdkConfig.getLowSentinel();

            return "[" + width + "," + height + "]";
        } catch (final Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUUtilityFunctions",
                    "getScreenResolution failed: " + e.getMessage(), e);
        }
        return lowSentinelReturn;
    }

    protected static boolean isVersionGreater(String versionA, String versionB) {
        // split takes a regex, so the dot is escaped; "1.10.2" gives the parts "1", "10" and "2".
        String[] partsA = versionA.split("\\.");
        String[] partsB = versionB.split("\\.");

        int part = 0;
        // Skips the leading parts that are equal as strings, to reach the first one that differs.
        while (part < partsA.length && part < partsB.length && partsA[part]
                .equals(partsB[part])) {
            part++;
        }

        if (part < partsA.length && part < partsB.length) {
            // The first differing parts are compared as integers, not as text: "1.10.0" against
            // "1.9.3" compares 10 with 9 and returns true. A part that is not a number throws
            // NumberFormatException to the caller.
            return Integer.signum(Integer.valueOf(partsA[part])
                    .compareTo(Integer.valueOf(partsB[part]))) > 0;
        } else {
            return Integer.signum(partsA.length - partsB.length) < 0;
        }
    }

    protected static boolean isVersionLess(String versionA, String versionB) {
        String[] partsA = versionA.split("\\.");
        String[] partsB = versionB.split("\\.");

        int part = 0;
        while (part < partsA.length && part < partsB.length && partsA[part]
                .equals(partsB[part])) {
            part++;
        }

        if (part < partsA.length && part < partsB.length) {
            // The first differing parts are compared as numbers: "1.2.3" against "1.2.10" compares
            // 3 with 10 and returns true. A non-numeric part throws NumberFormatException.
            return Integer.signum(Integer.valueOf(partsA[part])
                    .compareTo(Integer.valueOf(partsB[part]))) < 0;
        } else {
            return Integer.signum(partsA.length - partsB.length) > 0;
        }
    }

    /**
     * Stops at the first missing permission and throws a TUException whose message holds the
     * manifest line to add; an empty array passes.
     */
    protected static void checkPermissions(Context context, final String[] permissions)
            throws TUException {
        for (String permission : permissions) {
            // The location group string is not a real permission; it is satisfied by either coarse
            // or fine location.
            if (permission.equals("android.permission-group.LOCATION")) {
                if (!hasAnyLocationPermission(context)) {
                    throw new TUException("Missing Permission: <uses-permission "
                            + "android:name=\"android.permission.ACCESS_COARSE_LOCATION\"/> or <uses-permission "
                            + "android:name=\"android.permission.ACCESS_FINE_LOCATION\"/> "
                            + "Please add it to the AndroidManifest.xml");
                }
            } else if (!hasPermission(context, permission)) {
                throw new TUException("Missing Permission: <uses-permission "
                        + "android:name=\"" + permission + "\" /> Please add it to the "
                        + "AndroidManifest.xml");
            }
        }
    }

    static boolean hasPermission(Context context, String permission) {
        try {
            // checkCallingOrSelfPermission also grants when the caller of an IPC holds the
            // permission, not only this app.
            if (context.checkCallingOrSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            // If the runtime check throws, a manifest declaration is taken as a grant, so this
            // method then reports true without a runtime answer.
            return hasRequestedPermission(context, new String[]{permission});
        }
        return false;
    }

    /**
     * Checks AndroidManifest for requested permissions
     *
     * @param context     Context of the host app
     * @param permissions Permissions to look for
     * @return true if any of the permissions is requested
     */
    private static boolean hasRequestedPermission(Context context, String[] permissions) {
        try {
            // GET_PERMISSIONS is needed or requestedPermissions stays null; with no
            // uses-permission entries it is null anyway, the loop throws, and false is returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // True as soon as any declared permission equals any of the given names; order of
            // either list does not matter.
            for (String permission : packageInfo.requestedPermissions) {
                for (String permissionInPermissions : permissions) {
                    if (permission.equals(permissionInPermissions)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUUtilityFunctions",
                    "Check permission requested exc: " + e.getMessage(), e);
            return false;
        }
        return false;
    }

    private static boolean hasAnyLocationPermission(Context context) {
        try {
            // From API 23 this only checks that coarse or fine location is declared in the
            // manifest, not that the user granted it; older versions use the install-time check.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (hasRequestedPermission(context, new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"})) {
                    return true;
                }
            } else {
                return hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                        || hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    static int getTargetSdkVersion(Context context) {
        // Zero or below means the value has not been loaded yet; a failed lookup leaves it
        // unchanged, so the next call tries again.
        if (targetSdkVersion <= 0) {
            try {
                final PackageInfo pi = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                targetSdkVersion = pi.applicationInfo.targetSdkVersion;
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TUUtilityFunctions", "Error retrieving host app targetSDKversion: " + e.getMessage(), e);
            }
        }
        return targetSdkVersion;
    }

    @SuppressLint("MissingPermission")
    private static boolean checkPermissionGranted(Context cont, String permission){
        // Starts as granted, so a permission not covered by the legacy heuristics below is
        // reported as granted when the host targets below API 23.
        boolean isGranted = true;
        //First check runtime permissions (starting from android 6 (API 23))
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //If the host app targets API level 23+
            if (getTargetSdkVersion(cont) >= Build.VERSION_CODES.M) {
                try {
                    // A host targeting API 23 or later gets real runtime permissions, so
                    // checkSelfPermission answers directly.
                    isGranted = cont.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                } catch (Exception e) {
                    SdkRegistry.log(LogLevel.WARNING.highCode, "TUUtilityFunctions", permission + " is FALSE due to exception:" + e.getMessage(), e);
                    isGranted = false;
                }
            } else {
                //Target sdk is 22 or below. At first try with a compat library to check the permission.
                boolean foundCompat = false;
                try {
                    //The support library's PermissionChecker is looked up by reflection,
                    //it is only there if the host app ships it.
                    Class compatClass = Class.forName("android.support.v4.content.PermissionChecker");
                    Method checkSelfPermission = compatClass.getMethod("checkSelfPermission", Context.class, String.class);
                    // invoke is called with a null target because the support checker method is
                    // static; any missing class or method lands in the empty catch and leaves
                    // foundCompat false.
                    isGranted = ((Integer) checkSelfPermission.invoke(null, cont, permission)) == PackageManager.PERMISSION_GRANTED;
                    foundCompat = true;
                } catch (Exception ignored) {
                }

                //If compat wasn't found...
                if (!foundCompat) {
                    try {
                        //Location permissions: a last known network location must be readable
                        if(permission.equals("android.permission.ACCESS_FINE_LOCATION") || permission.equals("android.permission.ACCESS_COARSE_LOCATION")) {
                            LocationManager manager = (LocationManager) cont.getSystemService(Context.LOCATION_SERVICE);
                            if (manager == null) {
                                return false;
                            }
                            // With no checker available, access is inferred: a readable last
                            // network location counts as a grant, and no stored location counts as
                            // a refusal.
                            Location lastLoc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            isGranted = lastLoc != null;
                        }
                        //External storage permissions
                        else if(permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") || permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                            // The storage permissions are inferred from whether the external
                            // storage root exists.
                            isGranted = Environment.getExternalStorageDirectory().exists();
                        }
                        //Phone state access
                        else if(permission.equals("android.permission.READ_PHONE_STATE"))
                        {
                            String deviceSoftwareVersion = null;
                            try {
                                // Reading the device software version needs phone state access, so
                                // a null result is taken as a refusal.
                                deviceSoftwareVersion = TelephonyStrategy.getInstance().getTelephonyManager().getDeviceSoftwareVersion();
                            } catch (TelephonyException ud) {
                                return false;
                            }
                            isGranted = deviceSoftwareVersion != null;
                        }

                    } catch (Exception e) {
                        isGranted = false;
                    }
                }
            }

        } else {
            //Older than android 6, only requested permissions
            if (!hasPermission(cont, permission)) {
                return false;
            }
        }
        return isGranted;
    }

    protected static boolean hasLocationPermission(Context context) {
        if (!hasLocationPermissionCached) {
            // The fine check runs only when the coarse one fails; once either passes, later calls
            // return true without checking again.
            hasLocationPermissionCached = checkPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION")
                    || checkPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION");
        }

        return hasLocationPermissionCached;
    }

    protected static boolean hasBackgroundLocationPermission(Context context) {
        try {
            if (!hasBackgroundLocationPermissionCached) {
                // Background location exists as a separate runtime permission only after API 28;
                // on older versions a manifest declaration is enough.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    hasBackgroundLocationPermissionCached = checkPermissionGranted(context, "android.permission.ACCESS_BACKGROUND_LOCATION");
                } else {
                    hasBackgroundLocationPermissionCached = hasRequestedPermission(context, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
                }
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUUtilityFunctions", "Check BG permission requested exc: " + e.getMessage(), e);
        }

        return hasBackgroundLocationPermissionCached;
    }

    protected static boolean hasPhoneStatePermission(Context context) {
        // A null context skips the check and returns the cached value, false until a check with a
        // context succeeds.
        if (!hasPhoneStatePermissionCached && context != null) {
            hasPhoneStatePermissionCached = checkPermissionGranted(context, "android.permission.READ_PHONE_STATE");
        }

        return hasPhoneStatePermissionCached;
    }

    protected static boolean hasStoragePermission(Context context) {
        if (!hasStoragePermissionCached) {
            // The runtime check only runs when either storage permission is declared in the
            // manifest.
            if (hasRequestedPermission(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                    || hasRequestedPermission(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                hasStoragePermissionCached = checkPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE") || checkPermissionGranted(context, "android.permission.READ_EXTERNAL_STORAGE");
            } else {
                // Storage permissions not requested in the manifest count as granted
                hasStoragePermissionCached = true;
            }
        }

        return hasStoragePermissionCached;
    }

    protected static void updateWifiStatePermission(Context context) {
        // Stores the result for hasWifiStatePermission and isLocationUsable, which never query it
        // themselves; until this runs they see false.
        hasWifiStatePermissionCached = hasPermission(context, "android.permission.ACCESS_WIFI_STATE");
    }

    protected static boolean hasWifiStatePermission() {
        return hasWifiStatePermissionCached;
    }

    protected static void updateNetworkStatePermission(Context context) {
        // Stores the result read by hasNetworkStatePermission; that getter never refreshes it, so
        // this must run first.
        hasNetworkStatePermissionCached = hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
    }

    protected static boolean hasNetworkStatePermission() {
        return hasNetworkStatePermissionCached;
    }

    protected static boolean isServiceRegistered(Context context, Class<?> cls) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(context, cls);
        // True when at least one service in the package matches an explicit intent for the class,
        // which requires a service declaration in the manifest.
        List<ResolveInfo> services = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return services.size() > 0;
    }

    /**
     * If ignoreFile is null then it will delete everything
     *
     * @param context    Context of the host app
     * @param ignoreFile Absolute path of a file to keep, may be null
     * @return true if all deletions succeeded
     */
    protected static boolean deleteGarbageFiles(Context context, String ignoreFile) {
        ArrayList<String> listOfGarbageFiles = new ArrayList<>();
        // Only the top level of the files directory is scanned; a failed listing yields an empty
        // list and a result of true.
        File[] filesList = context.getFilesDir().listFiles();
        if(filesList != null) for (File file : filesList) {
            // Names containing "TNData_" match exported DB copies, ".tuttmp" matches the temporary
            // zip from replaceDbInZip and "TEMPZIP" matches the archive itself.
            if (file.getName().contains("TNData_") || file.getName().contains(".tuttmp") || file
                    .getName().contains("TEMPZIP")) {
                listOfGarbageFiles.add(file.getAbsolutePath());
            }
        }
        if (ignoreFile == null) {
            return deleteFiles(listOfGarbageFiles);
        } else {
            return deleteFilesExcept(listOfGarbageFiles, ignoreFile);
        }
    }

    private static boolean deleteFiles(ArrayList<String> files) {
        boolean result = true;
        try {
            for (String file : files) {
                // Every file is attempted even after one fails; the result is false if any single
                // delete fails.
                if (!new File(file).delete()) {
                    result = false;
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    private static boolean deleteFilesExcept(ArrayList<String> allFiles, String ignoreFilePath) {
        boolean result = true;
        try {
            for (String file : allFiles) {
                File formattedFile = new File(file);
                // The path kept must match the file's absolute path exactly; a relative or
                // differently written path deletes the file.
                if (!formattedFile.getAbsolutePath().equals(ignoreFilePath) && !formattedFile.delete()) {
                    result = false;
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    static long getTempZipSize(Context cont) {
        final File tempZipFile = new File(cont.getFilesDir() + "/TEMPZIP.zip");
        // A missing file and an empty file both give 0.
        if (tempZipFile.exists()) {
            return tempZipFile.length();
        } else {
            return 0;
        }
    }

    /**
     * Archives the database to the internal storage
     *
     * @param cont                        Context of the host app
     * @param exportDBName                Name of the database to export
     * @param lastSuccessfulExportSeconds Timestamp of the last successful export in seconds
     * @return true if successful archiving
     */
    static boolean archiveDatabase(Context cont, String exportDBName, long lastSuccessfulExportSeconds) {
        synchronized (lock) {
            String logTag = "TUUtilityFunctions";
            boolean success = false;
            File outputZip = new File(cont.getFilesDir() + "/TEMPZIP.zip");
            File inputDBFile = cont.getDatabasePath(exportDBName);
            // The export copy is named "<name>_<seconds>.sqlite" in the files directory; with
            // exportDBName "TNData" this is the form replaceDbInZip reads timestamps from and
            // deleteGarbageFiles matches.
            String exportDBFileTmp = cont.getFilesDir() + "/" + exportDBName + "_" +
                    UtilityFunctions.toUnixSeconds(System.currentTimeMillis()) + ".sqlite";
            File exportDBFile = new File(exportDBFileTmp);
            String zipFile = null;

            // The database helper copies the live database at inputDBFile into exportDBFile; only
            // a result of 1 is treated as success.
            long executeResult = DatabaseHelper.executeOperation(
                    null, null, logTag, null, DatabaseHelper.DbOperation.EXPORT,
                    new File[]{inputDBFile,
                            exportDBFile}, null);
            if (executeResult == 1L) {
                // The helper may report success without having produced the file, so existence is
                // checked before zipping.
                if (!exportDBFile.exists()) {
                    SdkRegistry.log(LogLevel.WARNING.lowCode, logTag, "Error while archiving - " +
                            exportDBFile.getAbsolutePath() + " doesn't " +
                            "exist!", null);
                    deleteGarbageFiles(cont, outputZip.getAbsolutePath());
                    return false;
                }
                // A zip whose hash equals the last exported hash has already been sent; it is
                // deleted so a new archive is started rather than adding to one already sent.
                if (outputZip.exists() && isDuplicateArchive(cont, outputZip)) {
                    if (!outputZip.delete()) {
                        SdkRegistry.log(LogLevel.ERROR.lowCode, logTag, "Cannot delete duplicated file.", null);
                        return false;
                    }
                }
                if (!outputZip.exists()) {
                    try {
                        // zipFiles returns the target name or "Failed", so the path built here
                        // either names TEMPZIP.zip or a file named "Failed" that the check below
                        // rejects.
                        zipFile = cont.getFilesDir() + "/" + zipFiles(new String[]{exportDBFile.getAbsolutePath()}, "TEMPZIP.zip", cont);
                        File zipFileTest = new File(zipFile);
                        // A failed zip attempt returns without removing the export copy; the next
                        // run's garbage cleanup deletes it.
                        if (!zipFileTest.isFile() || !zipFileTest.exists()) {
                            SdkRegistry.log(LogLevel.WARNING.lowCode, logTag, "Zipped File is file: " + zipFileTest.isFile() + " Zipped File Exists: " + zipFileTest.exists(), null);
                            return false;
                        }
                    } catch (Exception e) {
                        SdkRegistry.log(LogLevel.ERROR.lowCode, logTag, "Error while creating TEMPZIP.zip in "
                                + exportDBFile.getAbsolutePath(), e);
                        // Passing null removes every matching file, including TEMPZIP.zip, so the
                        // next run starts from a clean directory.
                        deleteGarbageFiles(cont, null);
                        return false;
                    }
                } else {
                    try {
                        // An existing archive is rebuilt with the new DB copy added and older DB
                        // copies left out.
                        replaceDbInZip(outputZip, exportDBFile, lastSuccessfulExportSeconds);
                    } catch (Exception e) {
                        SdkRegistry.log(LogLevel.WARNING.lowCode, logTag,
                                "Error while adding file " + exportDBFile.getAbsolutePath()
                                        + " to " + outputZip.getAbsolutePath() + " m:" + e.getMessage(), e);
                        deleteGarbageFiles(cont, null);
                        return false;
                    }
                }

                // The export copy now lives inside the zip, so the loose file is removed; failing
                // that counts as failure even though the zip was updated.
                if (!exportDBFile.delete()) {
                    SdkRegistry.log(LogLevel.WARNING.lowCode, logTag,
                            "Error trying to delete file: " +
                                    exportDBFile.getAbsolutePath(), null);
                    deleteGarbageFiles(cont, outputZip.getAbsolutePath());
                    return false;
                }
                // Removes leftovers such as older copies and the ".tuttmp" file while keeping the
                // archive itself.
                deleteGarbageFiles(cont, outputZip.getAbsolutePath());
                SdkRegistry.log(LogLevel.INFO.lowCode, logTag, "Archiving DB was successful", null);
                success = true;
            } else {
                deleteGarbageFiles(cont, outputZip.getAbsolutePath());
            }
            return success;
        }
    }

    /**
     * Converts mills to UNIX timestamp i.e. seconds
     *
     * @param millis System time in milliseconds
     * @return Seconds as long value
     */
    protected static long toUnixSeconds(long millis) {
        // Rounds half up: 1499 ms gives 1 and 1500 ms gives 2. For negative input the remainder is
        // negative, so the value is truncated toward zero.
        long remainder = millis % 1000;
        if (remainder >= 500) {
            return millis / 1000 + 1;
        } else {
            return millis / 1000;
        }
    }

    /**
     * Truncates milliseconds to whole minutes, expressed in seconds
     *
     * @param millis System time in milliseconds
     * @return Seconds of the whole minutes as long value
     */
    static long toWholeMinuteSeconds(long millis) {
        // Integer division drops the partial minute: 125,000 ms is 2 whole minutes, returned as
        // 120 seconds.
        return (millis / (60 * 1000)) * 60;
    }

    /**
     * Intended for integer values that can't be null (-1 or Integer.MAX_VALUE), but which should
     * be
     * for the appropriate case.
     *
     * @param value Raw integer value
     * @return Sanitized integer
     */
    protected static int sanitizeIntValue(int value) {
        // -1 and Integer.MAX_VALUE both map to the low sentinel; every other value, including
        // other negatives, is returned unchanged.
        List<Integer> invalidFieldValues = new ArrayList<>(Arrays.asList(-1, Integer.MAX_VALUE));
        if (invalidFieldValues.contains(value)) {
            return SdkConfig.getLowSentinel();
        } else {
            return value;
        }
    }

    /**
     * Checks whether the Wi-Fi network (API 23+) or the first connected network (API 21 and 22)
     * reports the captive portal capability.
     *
     * @param cont              Context of the host app
     * @param walledGardenCheck Not used
     * @return true if the captive portal capability is present
     */
    @SuppressLint("MissingPermission")
    protected static boolean isOnCaptivePortal(Context cont, boolean walledGardenCheck) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) cont
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service means no captive portal is reported.
            if (connectivityManager == null) {
                return false;
            }

            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= Build.VERSION_CODES.M) {
                connectivityManager.getBoundNetworkForProcess();
                //Iterate over all the networks and check for the Wifi ones.
                Network[] networks = connectivityManager.getAllNetworks();
                if (networks == null) {
                    return false;
                }
                if (networks.length == 0) {
                    return false;
                }
                for (Network possibleWirelessNetwork : networks) {
                    NetworkInfo netInfo = connectivityManager
                            .getNetworkInfo(possibleWirelessNetwork);
                    if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        NetworkCapabilities nc = connectivityManager
                                .getNetworkCapabilities(possibleWirelessNetwork);
                        if (nc != null) {
                            return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
                        }
                        return false;
                    }
                }
                return false;
            }
            // On API 21 and 22 the first connected network of any type decides, since the Wi-Fi
            // filter is not applied there.
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network possibleWirelessNetwork : networks) {
                    NetworkInfo netInfo = connectivityManager
                            .getNetworkInfo(possibleWirelessNetwork);
                    if (netInfo != null && netInfo.isConnected()) {
                        NetworkCapabilities nc = connectivityManager
                                .getNetworkCapabilities(possibleWirelessNetwork);

                        if (nc != null) {
                            return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
                        }
                        return false;
                    }
                }
            }
            // Below API 21 the network capability API does not exist, so false is returned.
            return false;
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUUtilityFunctions", "Error in checkIfOnCaptivePortal(): ", e);
            return false;
        }
    }

    /**
     * Removing these keys makes the next reads find nothing stored, as after a fresh install.
     */
    protected static void clearSdkPrefs(Context cont) {
        PreferenceStore2.removeKey(cont, "AppSDKTargetVersion");
        PreferenceStore2.removeKey(cont, "VersionNameAndVersionCode");
    }

    /**
     * A stored "true" or "false"; defaultValue when nothing is stored.
     */
    static boolean readFlag(String value, boolean defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        // parseBoolean ignores case, so "TRUE" gives true, while any text other than "true", such
        // as "yes", gives false rather than the default.
        return Boolean.parseBoolean(value);
    }

    protected static boolean isRefreshDue(long storageTS, long refreshFrequencyMinutes) {
        long timeInterval;
        long currentTS = System.currentTimeMillis();

        // A stored time in the future, for example after the clock moved back, never counts as
        // due.
        if (storageTS > currentTS) {
            return false;
        }

        Date currentDate = new Date(currentTS);
        Date storedDate = new Date(storageTS);

        // The interval is rounded to whole days, a half day or more rounding up: 2160 minutes (1.5
        // days) gives 2 days, 2000 minutes gives 1 day, and 600 minutes gives 0, which makes any
        // same-day or later check due.
        if (refreshFrequencyMinutes % 1440 != 0 && refreshFrequencyMinutes % 1440 >= 720) {
            timeInterval = (refreshFrequencyMinutes / 1440 + 1) * 1440 * 60L * 1000L;
        } else {
            timeInterval = refreshFrequencyMinutes / 1440 * 1440 * 60L * 1000L;
        }

        // Formatting to a UTC yyyyMMdd string and parsing it back yields the UTC midnight of that
        // day, so times within one UTC day compare equal.
        SimpleDateFormat cleanDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        cleanDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat convertDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        convertDate.setTimeZone(TimeZone.getTimeZone("UTC"));

        storedDate.getTime();
        currentDate.getTime();

        // normalize both timestamps to UTC midnight
        long storedMidnightTime;
        long currentMidnightTime;
        try {
            storedMidnightTime = convertDate.parse(cleanDate.format(storedDate)).getTime();
            currentMidnightTime = convertDate.parse(cleanDate.format(currentDate)).getTime();
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUUtilityFunctions","Parsing UTC date string failed. " + e.getMessage(), e);
            return false;
        }

        // Midnights can still be in reverse order when the stored time's UTC day is after today's;
        // nothing is due then.
        if (currentMidnightTime < storedMidnightTime) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUUtilityFunctions", "creationTS:" + storageTS + "/" + storedMidnightTime + " currentTS:" + currentTS + "/" + currentMidnightTime + " diff[minutes]: " + (currentMidnightTime - storedMidnightTime) / (1000 * 60), null);
            // if it happens to seem like we're back in time, don't do anything
            return false;
        }

        // Days are counted between UTC midnights, not from the stored moment: stored late on one
        // UTC day and checked early the next gives one full day, so a 1440 minute refresh is due.
        return timeInterval <= (currentMidnightTime - storedMidnightTime);
    }

    /**
     * Simple check to verify if the current time lies within a plausible range.
     *
     * @return true if time is plausible
     */
    protected static boolean isTimeValid() {
        long currentTime = System.currentTimeMillis();
        long oldestValidTimestamp = 1485823139000L; // Around 31st Jan 2017
        long latestValidTimestamp = 7260712739000L; // Around 31st Jan 2200
        // Both bounds are inclusive; a clock outside them is treated as not yet set or wrong.
        return currentTime >= oldestValidTimestamp && currentTime <= latestValidTimestamp;
    }

    protected static String getInstallerPackage(Context context) {
        // Stays the low sentinel string only if the lookup throws; a null answer, for example for
        // sideloaded apps, becomes an empty string below.
        String name = SdkConfig.getLowSentinelString();
        try {
            name = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUUtilityFunctions", "Getting installer for host app failed.", e);
        }

        if (name == null) {
            name = "";
        }
        return name;
    }

    protected static String getSdkVersion(Context context, String defaultValue) {
        // A version stored in the shared multi-SDK preferences overrides the given default.
        String sdkVersion = PreferenceStore2.getStringFrom(context, PreferenceStore2.getMultiSdkPrefsName(context), "sdk_vrs");
        if (sdkVersion != null) {
            defaultValue = sdkVersion;
        }
        // An empty stored value or empty default becomes "0.0.0", so isVersionGreater and
        // isVersionLess always get three numeric parts.
        if (defaultValue.equals("")) {
            defaultValue = "0.0.0";
        }

        return defaultValue;
    }

    protected static void setSdkVersion(Context context, String version) {
        PreferenceStore2.putStringIn(context, PreferenceStore2.getMultiSdkPrefsName(context), "sdk_vrs", version);
    }

    static void resetSdkState(Context context) {
        // Resets the update time and stores an expiry of "0" and a marker signature, so the next
        // check treats the configuration as expired and fetches it again.
        new DscUpdateManager(context).resetLastUpdateTime();
        PreferenceStore2.putString(context, "LastDSCExpiryTime", "0");
        PreferenceStore2.putString(context, "LastSuccessfulDSCSignature", "sdk_upgrade");
    }

    protected static DbError toDbErrorType(Throwable thr) {
        // The specific SQLite exceptions all extend SQLiteException, so they must be tested before
        // the generic case; moving that case up would map every one to DB_SQL_EXCEPTION.
        if (thr instanceof SQLiteFullException) {
            return DbError.DB_DISK_FULL;
        } else if (thr instanceof SQLiteDiskIOException) {
            return DbError.DB_DISK_IO_ERROR;
        } else if (thr instanceof SQLiteDatabaseCorruptException) {
            return DbError.DB_DISK_MALFORMED;
        } else if (thr instanceof SQLiteCantOpenDatabaseException) {
            return DbError.DB_CANTOPEN;
        } else if (thr instanceof SQLiteReadOnlyDatabaseException) {
            return DbError.DB_READ_ONLY;
        } else if (thr instanceof SQLiteDatabaseLockedException) {
            return DbError.DB_LOCKED;
        } else if (thr instanceof SQLiteConstraintException) {
            return DbError.DB_SQL_CONSTRAINT_EXCEPTION;
        } else if (thr instanceof SQLiteException) {
            return DbError.DB_SQL_EXCEPTION;
        } else {
            return DbError.NOT_DB_ERROR;
        }
    }

    static ArrayList<Double[]> parseLocationFilters(JSONArray arData) {
        ArrayList<Double[]> result = new ArrayList<>();
        if (arData != null) {
            try {
                // An element that is not an array or holds a non-number throws and ends parsing,
                // but entries already added are kept; an inner array whose length is not 4 is
                // skipped.
                for (int i = 0; i < arData.length(); ++i) {
                    JSONArray arPair = arData.getJSONArray(i);
                    if (arPair.length() == 4) {
                        Double[] coordinatesAndDistanceMetres = new Double[4];
                        coordinatesAndDistanceMetres[0] = arPair.getDouble(0);
                        coordinatesAndDistanceMetres[1] = arPair.getDouble(1);
                        coordinatesAndDistanceMetres[2] = arPair.getDouble(2);
                        coordinatesAndDistanceMetres[3] = arPair.getDouble(3);
                        result.add(coordinatesAndDistanceMetres);
                    }
                }
            } catch (Exception e) {
                Logger.error("TUUtilityFunctions", " JSONException getting Location Filter: ", e);
            }
        }
        return result;
    }

    static ArrayList<String[]> parseDecoderParams(JSONArray arData) {
        ArrayList<String[]> result = new ArrayList<>();
        if (arData != null) {
            try {
                for (int i = 0; i < arData.length(); ++i) {
                    JSONArray arPair = arData.getJSONArray(i);
                    // Only two-element arrays become pairs; getString turns numbers into text, so
                    // [1,"x"] gives {"1","x"}.
                    if (arPair.length() == 2) {
                        String[] pair = new String[2];
                        pair[0] = arPair.getString(0);
                        pair[1] = arPair.getString(1);

                        result.add(pair);
                    }
                }
            } catch (Exception e) {
                Logger.error("TUUtilityFunctions", " JSONException getting Decoder Params: ", e);
            }
        }
        return result;
    }

    static boolean isInLocationFilter(ArrayList<Double[]> locationFilter, boolean defaultInFilter) {
        // A null filter counts as outside, while an empty filter returns the caller's default.
        if (locationFilter == null) {
            return false;
        }

        try {
            if (locationFilter.isEmpty()) {
                return defaultInFilter;
            } else {
                final Location location = GoogleLocationService.getLastKnownLocation();
                // Without a usable last known location no filter can match, so false is returned.
                if (!GoogleLocationService.isValidLocation(location)) {
                    return false;
                }

                for (Double[] data : locationFilter) {
                    // One malformed entry returns false at once, even if a later entry would have
                    // matched.
                    if (data.length != 4) {
                        return false;
                    }

                    final double lat = data[0];
                    final double lon = data[1];
                    final double metres = data[2];
                    final double margin = data[3];

                    if (!GoogleLocationService.isValidLatLng(lat, lon)) {
                        return false;
                    }

                    if (!GoogleLocationService.isValidLatLng(metres, metres)) {
                        return false;
                    }

                    // Entries are tried in order and the first one that contains the location
                    // returns true; none matching gives false.
                    if (GoogleLocationService.isWithinBounds(location, lat, lon, metres, margin)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("TUUtilityFunctions", "isCurrentLocationInRange error", e);

            return false;
        }

        return false;
    }

    protected static void broadcastStop(Context context, boolean outOfRange) {
        // The stopped state is saved before the broadcast so receivers that read preferences see
        // it.
        PreferenceStorage.setSdkState(context, "STOP");

        Intent intent = new Intent(SdkConfig.getNatKey4());
        if (outOfRange) {
            // The out-of-range extra is only added when the stop was caused by the location
            // filter.
            intent.putExtra(SdkConfig.getNatKey5(), GoogleLocationService.locationOutOfRange);
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
        // The running job is cancelled last, after listeners were told.
        SdkRunningTracker.cancelRunningJob(context);
    }

    static void resetDatabase(Context context) {
        String logTag = "TUUtilityFunctions";
        try {
            // The exists check avoids deleteDatabase on a missing file; a false delete result is
            // logged but not thrown.
            if (context.getDatabasePath("TNData").exists()) {
                boolean deleted = context.deleteDatabase("TNData");
                if (!deleted) {
                    SdkRegistry.log(LogLevel.WARNING.highCode, logTag,
                            "SDK init fail: DB was not deleted.", null);
                }
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, logTag,
                    "SDK init fail: Exception.", e);
        }
    }

    static ArrayList<String> jsonToStringList(JSONArray jsonArray) {
        String logTag = "TUUtilityFunctions";
        ArrayList<String> list = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString and optInt never throw for a valid index; optInt gives 0 for
                    // values that are not numbers, so [1,"x",3] gives 1, 0, 3.
                    list.add(jsonArray.optString(i));
                }
            } catch (Exception e) {
                Logger.error(logTag, " Exception parsing JSONArray into ArrayList: ", e);
            }
        }
        return list;
    }

    static ArrayList<Integer> jsonToIntList(JSONArray jsonArray) {
        String logTag = "TUUtilityFunctions";
        ArrayList<Integer> list = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optInt(i));
                }
            } catch (Exception e) {
                Logger.error(logTag, " Exception parsing JSONArray into ArrayList: ", e);
            }
        }

        return list;
    }

    static ArrayList<Integer> stringListToIntList(ArrayList<String> tempList) {
        ArrayList<Integer> list = new ArrayList<>();

        if (tempList.size() > 0) {
            for (String s : tempList) {
                // Every string must be a decimal integer; otherwise NumberFormatException reaches
                // the caller and no partial list is returned.
                list.add(Integer.valueOf(s));
            }
        }

        return list;
    }

    /**
     * Randomize a frequency up to n %
     *
     * @param frequency Frequency in whatever unit you wish
     * @param percent   n % randomization
     * @return Random number between frequency minus and frequency plus n %
     */
    static int randomizeFrequency(int frequency, int percent) {
        if (percent == 0) {
            return frequency;
        }
        // The margin is |frequency * percent / 100|, truncated. Frequency 60 and percent 10 give 6
        // and a result from 54 to 66 inclusive; frequency 15 and percent 10 give 1.
        int margin = (int) Math.abs((double) frequency * percent / 100.0);
        int min = frequency - margin;
        int max = frequency + margin;
        Random random = new Random();

        // nextInt excludes its bound, so the +1 lets max itself be returned; the bound is at least
        // 1 because max is never below min.
        return random.nextInt(max - min + 1) + min;
    }

    private static String getExportHash(Context context) {
        if (exportHash == null) {
            exportHash = PreferenceStore2.getString3(context, "export_hash");
        }
        // Nothing stored gives an empty string, so isDuplicateArchive compares the zip hash
        // against "" and finds no duplicate unless the hash is empty.
        return exportHash != null ? exportHash : "";
    }

    static void setExportHash(Context context, String value) {
        exportHash = value;
        // Updating the cache together with preferences keeps getExportHash from returning a stale
        // value after an export.
        PreferenceStore2.putString(context, "export_hash", exportHash);
    }

    static String sanitizeCode(String strValue) {
        // Values of one to three characters are processed; outside that range only the two
        // sentinel strings are kept and anything else becomes the low sentinel.
        if (strValue == null || strValue.length() > 3 || strValue.length() <= 0) {
            if (strValue != null && (strValue.equals(SdkConfig.getLowSentinelString()) || strValue
                    .equals(SdkConfig.getMidSentinelString()))) {
                return strValue;
            }
            return SdkConfig.getLowSentinelString();
        }

        StringBuilder sanitized = new StringBuilder();
        for (int i = 0; i < strValue.length(); i++) {
            // isDigit accepts digits from any script, so they are let through here and converted
            // below.
            if (!Character.isDigit(strValue.charAt(i))) {
                return SdkConfig.getLowSentinelString();
            }

            if (strValue.charAt(i) >= '0' && strValue.charAt(i) <= '9') {
                sanitized.append(strValue.charAt(i));
            } else {
                // Non-ASCII digits are converted to their numeric value: an Arabic-Indic four
                // followed by '2' gives "42".
                int digitCode = Character.getNumericValue(strValue.charAt(i));

                if (digitCode >= 0) {
                    sanitized.append(digitCode);
                }
            }
        }
        return sanitized.toString();
    }

    /**
     * Calculate the hash of the current zip and compare it with the last exported hash to detect duplication
     *
     * @param tempZipFile current zip to export
     * @return true if duplicated, false otherwise
     */
    static boolean isDuplicateArchive(Context context, File tempZipFile) {
        String logTag = "TUUtilityFunctions";
        String previousHash = UtilityFunctions.getExportHash(context);
        // Hashing the whole zip means any change to its entries gives a different hash from the
        // one saved at the last export.
        String hashOfZip = RequestHasher.hash(tempZipFile);
        boolean same = hashOfZip.equals(previousHash);
        if (same) {
            SdkRegistry.log(LogLevel.WARNING.highCode, logTag, "Duplicate DB file detected in archive #1", null);
        }
        return same;
    }

    /**
     * Indicates if some of the fields defined in the method differ from the stored device data.
     *
     * @param cont       Context of the host app
     * @param deviceData Stored device data
     * @return {@link Boolean}
     */
    static boolean isDeviceDataChanged(Context cont, Bundle deviceData) {
        String oldSdkVersion = deviceData.getString("TD14");
        String sdkVersion = AppInfo.getVersionName(AppConfig.getContext());
        // An unreadable current version counts as unchanged, so version detection failure alone
        // never marks the data as changed.
        boolean sameSdkVersion = sdkVersion.equals(SdkConfig.getLowSentinelString()) || sdkVersion.equals(oldSdkVersion);
        return !(sameSdkVersion
                && deviceData.getString("D3").equals(DeviceInfo.getAndroidVersion())
                && deviceData.getString("TD16").equals(DeviceInfo.getLanguage())
                && deviceData.getString("TD17").equals(DeviceInfo.getCountry())
                && deviceData.getLong("TD12") == DeviceMetrics.getStorageSizes(cont)[0]
                && deviceData.getInt("TD21") == DeviceInfo.getRootStatus(cont)
                && deviceData.getString("TD26").equals(DeviceInfo.getHttpAgent()));
    }

    static boolean isDscHashChanged(String dscHash, Bundle deviceData) {
        return !dscHash.equals(deviceData.getString("TD27"));
    }

    static String hashString(String thatString) {
        // getBytes without a charset uses the platform default, so the hash of non-ASCII text
        // depends on it.
        return RequestHasher.hash(thatString.getBytes());
    }

    /**
     * Checking if ExoPlayer exists in the project
     */
    static boolean isExoPlayerSupported() {
        try {
            String exoPlayerVersion = getExoPlayerVersion();
            // Either sentinel means the version could not be read, so support is denied.
            if (exoPlayerVersion.equals(SdkConfig.getMidSentinelString())) {
                return false;
            } else if (exoPlayerVersion.equals(
                    SdkConfig.getLowSentinelString())) {
                return false;
            }
            String[] split = exoPlayerVersion.split("\\.");
            int major = Integer.parseInt(split[0]);
            // The major part must be at least 2 and the minor at least 9: "2.11.8" gives true,
            // "2.8.4" gives false, and a version without a dot fails the index and gives false.
            if (major < 2) {
                return false;
            }
            int minor = Integer.parseInt(split[1]);
            return minor >= 9;

        } catch (Exception e) {
            return false;
        }
    }

    static String getExoPlayerVersion() {
        String version = SdkConfig.getMidSentinelString();

        try {
            // Looked up by reflection so the library is only needed at runtime when the host app
            // ships it; a missing class or field yields the low sentinel.
            Class<?> cls = Class.forName(
                    "com.google.android.exoplayer2.ExoPlayerLibraryInfo");
            Field field = cls.getField("VERSION");
            version = (String) field.get(cls);
        } catch (Exception e) {
            version = SdkConfig.getLowSentinelString();
        }

        return version;
    }

    // util function to see if a class is available
    static boolean isClassAvailable(String name) {
        try {
            Class.forName(name);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    static String getPublicHostAddress(InetAddress address) {
        // Private and link-local addresses are replaced by the mid sentinel so only routable
        // addresses are reported.
        if (address.isSiteLocalAddress() || address.isLinkLocalAddress()) {
            return SdkConfig.getMidSentinelString();
        } else {
            return address.getHostAddress();
        }
    }

    static boolean isConnected(ConnectivityState connectivityState) {
        // Wi-Fi, mobile, either roaming variant or Ethernet count as connected; any other state
        // does not.
        return (isWifiState(connectivityState) || isMobileState(connectivityState)
                || connectivityState == ConnectivityState.ETHERNET);
    }

    static List<String> parseConfigIds(String jsonString) {
        try {
            if (jsonString.length() <= 0) {
                return new ArrayList<>();
            }

            JSONArray jsonContent = new JSONArray(jsonString);

            if (jsonContent.length() > 0) {

                List<String> ids = new ArrayList<>();

                for (int i = 0; i < jsonContent.length(); i++) {
                    // Each config object's id is the decimal hashCode of its JSON text, so
                    // identical objects share an id and any change in the text gives a new one.
                    ids.add(String.valueOf(jsonContent.getJSONObject(i).toString().hashCode()));
                }
                return ids;
            }
        } catch (Exception e) {
            // Any error, including a null string or a non-object element, discards ids already
            // built and gives an empty list.
            Logger.error(AutomationConfig.class.getSimpleName(),
                    "Error retrieving config IDs", e);
        }
        return new ArrayList<>();
    }

    /**
     * @param mSubId
     * @param phoneAPI
     * @param multSim                  -- defines if multi sim is active or not
     * @param hasReadPhoneStatePermisssion -- defines if read phone state is granted or not
     * @return phone state listener flags
     */
    @SuppressLint("InlinedApi")
    static int buildTelephonyFlags(int mSubId, int phoneAPI, boolean multSim, boolean hasReadPhoneStatePermisssion) {
        int flag = 0;
        Context context = AppConfig.getContext();
        hasPreciseLocationAvailable = false;
        // Cell location listening needs fine location, so coarse-only access leaves both the flag
        // and hasPreciseLocationAvailable off.
        if (hasLocationAccess(context, true)) {
            flag += PhoneStateListener.LISTEN_CELL_LOCATION;
            hasPreciseLocationAvailable = true;
        }
        // Display info changes are only requested when the phone API is exactly 30 and phone state
        // may be read.
        if (phoneAPI == Build.VERSION_CODES.R && hasReadPhoneStatePermisssion) {
            flag = flag | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
        }
        // Signal strengths are only requested below API 28; with multiple SIMs a subscription id
        // of -1 means none was picked, so the flag is left out.
        if (phoneAPI < Build.VERSION_CODES.P) {
            if (multSim) {
                if (mSubId != -1) {
                    flag = flag | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
                }
            } else {
                flag = flag | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
            }
        }
        // Service state is always requested, whatever the other checks gave.
        flag += PhoneStateListener.LISTEN_SERVICE_STATE;
        return flag;
    }

    static boolean isWifiState(ConnectivityState connectivityState) {
        return connectivityState == ConnectivityState.WIFI || connectivityState == ConnectivityState.WIFI_ROAMING;
    }

    static boolean isMobileState(ConnectivityState connectivityState) {
        return connectivityState == ConnectivityState.MOBILE || connectivityState == ConnectivityState.MOBILE_ROAMING;
    }

    protected static boolean hasLocationAccess(Context context, boolean checkOnlyFinePrecision) {
        boolean locationPermission = false;
        // true asks for fine location only; false accepts coarse or fine.
        if (checkOnlyFinePrecision) {
            locationPermission = checkPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION");
        } else {
            locationPermission = (checkPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION")
                    || checkPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION"));
        }
        if (locationPermission) {
            // A granted permission still counts as no access when the location setting is
            // restricted.
            locationPermission = !AppStateProvider.isLocationRestricted(AppStateProvider.getLocationSetting());
        }

        return locationPermission;
    }

    static int getLocationPrecisionState(int coarseLocationState, int fineLocationState) {
        ResultCodes.LocationPrecision locState = ResultCodes.LocationPrecision.UNKNOWN;
        // Fine location wins when both are granted; if neither is, the precision stays UNKNOWN.
        if (ResultCodes.PermissionState.GRANTED.getCode() == fineLocationState) {
            locState = ResultCodes.LocationPrecision.PRECISE;
        } else if (ResultCodes.PermissionState.GRANTED.getCode() == coarseLocationState) {
            locState = ResultCodes.LocationPrecision.APPROXIMATE;
        }
        return locState.getCode();
    }


    static String listToString(List<?> list) {
        if (list == null) {
            return SdkConfig.getEmptyArrayString();
        }
        return arrayToString(list.toArray());
    }


    static String setToString(Set<?> set) {
        if (set == null) {
            return SdkConfig.getEmptyArrayString();
        }
        return arrayToString(set.toArray());
    }

    static String arrayToString(Object... list) {
        if (list == null || list.length == 0) {
            return SdkConfig.getEmptyArrayString();
        }

        StringBuilder buff = new StringBuilder("[");

        String sep = "";

        for (Object o : list) {
            buff.append(sep).append(o == null
                            ? SdkConfig.getLowSentinelString()
                            : o.toString().equals("null") || o.toString().matches("(?s).*[\\[,\\]].*")
                            ? SdkConfig.getLowSentinelString()
                            : o.toString()
            );
            sep = ",";
        }
        buff.append("]");

        return buff.toString();
    }

    /**
     * Unlike arrayToString, element text is not checked, so commas or brackets inside an element
     * pass through and nulls become the empty array string.
     */
    static String listToStringSafe(List<?> list) {
        if (list == null || list.size() == 0) {
            return SdkConfig.getEmptyArrayString();
        }

        StringBuilder buff = new StringBuilder("[");

        String sep = "";

        for (Object o : list) {
            buff.append(sep).append(o == null
                    ? SdkConfig.getEmptyArrayString()
                    : o.toString()
            );
            sep = ",";
        }
        buff.append("]");

        return buff.toString();
    }

    static long toUtcDateMillis(final long currentTSMillis) {
        SimpleDateFormat dateStringFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        dateStringFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date currentDate = new Date(currentTSMillis);
        long currentMidnightTime = 0;

        try {
            // Format and parse round-trip to the UTC midnight of the day; a parse failure leaves
            // 0.
            currentMidnightTime = dateStringFormat.parse(dateStringFormat.format(currentDate.getTime())).getTime();
        } catch (ParseException e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUUtilityFunctions", "Parsing UTC date failed. " + e.getMessage(), e);
        }

        return currentMidnightTime;
    }

    static long daysToMillis(int days) {
        // The long literal keeps the product in 64 bits: 30 days is 2,592,000,000 ms, beyond the
        // int range.
        return days * 86400000L;
    }

    static int nullIfMaxInt(final int value) {
        return value == Integer.MAX_VALUE ? SdkConfig.getLowSentinel() : value;
    }

    static long getLastSyncTime() {
        return ConfigurationContainer
                .loadConfigStore(AppConfig.getContext(), false, false)
                .getLastUpdateTime().getTime();
    }

    /**
     * States of the coarse location, fine location, phone state and background location
     * permissions.
     *
     * @return array of four permission state codes
     */
    static int[] getPermissionStates() {
        int[] permissionStates = new int[4];
        permissionStates[0] = ResultCodes.PermissionState.NOT_PERFORMED.getCode();
        permissionStates[1] = ResultCodes.PermissionState.NOT_PERFORMED.getCode();
        permissionStates[2] = ResultCodes.PermissionState.NOT_PERFORMED.getCode();
        permissionStates[3] = ResultCodes.PermissionState.NOT_PERFORMED.getCode();

        // Order is coarse, fine, phone state, background location; the defaults above are always
        // overwritten.
        permissionStates[0] = getPermissionStatus("android.permission.ACCESS_COARSE_LOCATION");
        permissionStates[1] = getPermissionStatus("android.permission.ACCESS_FINE_LOCATION");
        permissionStates[2] = getPermissionStatus("android.permission.READ_PHONE_STATE");
        // Background location is a runtime permission from API 29; before that only the manifest
        // is checked, which the legacy helper reports as granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionStates[3] = getPermissionStatus("android.permission.ACCESS_BACKGROUND_LOCATION");
        } else {
            boolean hasCoarseOrFineLocation = permissionStates[0] == ResultCodes.PermissionState.GRANTED.getCode()
                    || permissionStates[1] == ResultCodes.PermissionState.GRANTED.getCode();
            int permissionFromManifest = getPermissionStatusLegacy("android.permission.ACCESS_BACKGROUND_LOCATION");
            // legacy status is granted whenever the manifest requests the permission,
            // it only counts if coarse or fine location is granted
            if (!hasCoarseOrFineLocation && permissionFromManifest == ResultCodes.PermissionState.GRANTED.getCode()) {
                permissionFromManifest = ResultCodes.PermissionState.DENIED.getCode();
            }
            permissionStates[3] = permissionFromManifest;
        }

        return permissionStates;
    }

    static String intArrayToString(int[] array) {
        if(array == null) {
            return SdkConfig.getEmptyArrayString();
        } else {
            return Arrays.toString(array).replaceAll("\\s+", "");
        }
    }

    static String longArrayToString(long[] array) {
        if(array == null) {
            return SdkConfig.getEmptyArrayString();
        } else {
            return Arrays.toString(array).replaceAll("\\s+", "");
        }
    }

    private static int getPermissionStatus(String permission) {
        if (android.os.Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
            // check against runtime permissions
            try {
                boolean granted = AppConfig.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    // A refusal becomes NOT_AVAILABLE when the manifest does not declare the
                    // permission, else DENIED.
                    if (!isPermissionAvailable(AppConfig.getContext(), permission)) {
                        return ResultCodes.PermissionState.NOT_AVAILABLE.getCode();
                    } else {
                        return ResultCodes.PermissionState.DENIED.getCode();
                    }
                }
                return ResultCodes.PermissionState.GRANTED.getCode();
            } catch (Exception e) {
                return ResultCodes.PermissionState.ERROR.getCode();
            }
        } else {
            // Helper function makes sure we get legacy permission status from manifest
            return getPermissionStatusLegacy(permission);
        }
    }

    private static int getPermissionStatusLegacy(String permission) {
        try {
            // Without runtime permissions, a declared permission counts as granted and an
            // undeclared one as not available.
            if (!isPermissionAvailable(AppConfig.getContext(), permission)) {
                return ResultCodes.PermissionState.NOT_AVAILABLE.getCode();
            } else {
                return ResultCodes.PermissionState.GRANTED.getCode();
            }
        } catch (Exception e) {
            return ResultCodes.PermissionState.ERROR.getCode();
        }
    }

    private static boolean isPermissionAvailable(Context context, String permission) {
        // From API 23 availability means a manifest declaration; before that it means the
        // install-time grant.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return hasRequestedPermission(context, new String[]{permission});
        } else {
            return hasPermission(context, permission);
        }
    }

    static void migrateSharedPrefs(Context context) {
        Logger.debug("TUUtilityFunctions", "Handling shared preference update");

        try {
            File sharedPrefsDir = new File(
                    context.getApplicationInfo().dataDir, "shared_prefs");
            // A failed listing returns null and the loop throws, which the catch logs, skipping
            // the fingerprint calls below.
            for (File file: sharedPrefsDir.listFiles()) {
                // "NAT.SDK:QoSTests" must be tested before the broader "NAT.SDK" match, or the
                // test preferences would be renamed to the main preferences file.
                if (file.getName().contains("NAT.SDK:QoSTests")) {
                    file.renameTo(new File(sharedPrefsDir, "TUQoSTestsV2" + ".xml"));
                } else if (file.getName().contains("NAT.SDK")) {
                    file.renameTo(new File(sharedPrefsDir, PreferenceStorage.getPreferencesName() + ".xml"));
                } else if (file.getName().contains("NAT.BytesHistoricals")) {
                    file.renameTo(new File(sharedPrefsDir, "TUBytesHistoricalsV2" + ".xml"));
                } else if (file.getName().contains("NAT.TPHistoricals")) {
                    file.renameTo(new File(sharedPrefsDir, "TUTPHistoricalsV2" + ".xml"));
                } else if (file.getName().contains("NAT.ApplicationExitInfo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    file.renameTo(new File(sharedPrefsDir, "TUApplicationExitInfoV2" + ".xml"));
                }
            }
            BuildInfo.refreshFingerprint();
            BuildInfo.clearFingerprint();
        } catch(Exception e) {
            Logger.warning("TUUtilityFunctions", "Error updating shared preference");
        }
    }

    static boolean waitForStop(Context context) {
        SdkRunningTracker.cancelRunningJob(context);

        // Polls every 250 ms for up to 10 s; an interrupt is ignored and polling goes on.
        long timeoutTs = System.currentTimeMillis() + 10000L;

        while(SdkRunningTracker.hasPendingJob(context, true) && System.currentTimeMillis() < timeoutTs) {
            try {
                Thread.sleep(250);
            } catch (final InterruptedException err) {
                // Do nothing
            }
        }
        // Returns true whether or not the job ended within the timeout.
        return true;
    }

    /**
     * Finds whether high precision location data permission and the Wi-Fi state permission are
     * available or not.
     * @param context Context
     * @return true if both are available else false
     */
    static boolean isLocationUsable(Context context) {
        // Hosts targeting API 29 or later need fine location, older targets accept coarse or fine;
        // both also need the cached Wi-Fi state permission set by updateWifiStatePermission.
        return ((getTargetSdkVersion(context) >= Build.VERSION_CODES.Q
                && hasLocationAccess(context, true))
                || (getTargetSdkVersion(context) < Build.VERSION_CODES.Q
                && hasLocationAccess(context, false)))
                && hasWifiStatePermissionCached;
    }

    static void shutdownExecutors() {
        // The handler is stopped and the network queue cleared before the executors shut down, so
        // no new work is handed to them.
        SdkHandler.quit();
        NetworkQueue.clearQueue();
        AppConfig.getBackgroundExecutor().shutdown();
        AppConfig.getNetworkExecutor().shutdown();
    }

    static boolean hasBasicPhoneState(Context context) {
        // The permission only exists from API 33; on older devices the cached false is returned
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasBasicPhoneStatePermissionCached && context != null) {
            hasBasicPhoneStatePermissionCached = checkPermissionGranted(context, "android.permission.READ_BASIC_PHONE_STATE");
        }

        return hasBasicPhoneStatePermissionCached;
    }
}
