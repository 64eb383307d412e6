/*
 * Builds multipart/form-data POST bodies by hand over HttpURLConnection. uploadFile opens the
 * export log URL that DscConfiguration supplies, optionally installs a pinned SSL socket factory,
 * and applies the shared settings of configureConnection. It then writes one file part, three text
 * fields and the closing boundary before reading the status code. Each write helper appends
 * exactly one part to an already open stream, so the caller sets their order and must write the
 * final "--*****--" line itself.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Multipart (boundary "*****") POST uploads: the database export to the export server and the
 * payload the video resolver server receives.
 */
final class FileUploader {

    /**
     * Each part opens with "--" plus this marker, and the body ends with it followed by "--"; it
     * must match the boundary named in the Content-Type header set below.
     */
    private static final String BOUNDARY = "*****";
    private static final String LINE_END = "\r\n";
    /**
     * Applied separately to connecting and to reading, so one request can wait up to 30 s for
     * each.
     */
    private static final int TIMEOUT_MS = 30000;

    private FileUploader() {
    }

    static void configureConnection(HttpURLConnection connection) throws IOException {
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
    }

    /**
     * Streams the file in 8 KB chunks instead of loading it whole; fis must sit at the start of
     * the same file whose length goes into the Content-Length header.
     */
    static void writeFileField(DataOutputStream os, FileInputStream fis, String name, String fileName, File file)
            throws IOException {
        os.writeBytes("--" + BOUNDARY + LINE_END);
        os.writeBytes(String.format(Locale.ENGLISH,
                "Content-Disposition: form-data; name=\"%s\";filename=\"%s\"%s", name, fileName, LINE_END));
        os.writeBytes("Content-Length: " + file.length() + LINE_END);
        os.writeBytes(LINE_END);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = fis.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
        os.writeBytes(LINE_END);
    }

    static void writeFormField(DataOutputStream os, String name, String value) throws IOException {
        os.writeBytes("--" + BOUNDARY + LINE_END);
        os.writeBytes(String.format(Locale.ENGLISH, "Content-Disposition: form-data; name=\"%s\"%s", name, LINE_END));
        os.writeBytes(LINE_END);
        // A null value is sent as an empty line, so the field still appears in the body.
        os.writeBytes((value == null ? "" : value) + LINE_END);
    }

    /**
     * Uploads an exported database to the export server. With pinnedCertificate the HTTPS
     * connection trusts only the stored upload certificate. True on HTTP 200.
     */
    static boolean uploadFile(Context context, String deploymentKey, String databaseName, File file,
                              boolean pinnedCertificate) {
        HttpURLConnection connection = null;
        try (FileInputStream fis = new FileInputStream(file)) {
            String url = DscConfiguration.getInstance(context).getExportLogServerUrl();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The factory has to be set before the connection is configured and its output stream
            // opened; a plain http URL does not yield an HttpsURLConnection and so gets no
            // factory.
            if (pinnedCertificate && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(SignatureVerifier.createSslSocketFactory(context));
            }
            configureConnection(connection);
            String deviceId = SdkConfig.getNotApplicableString();
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            writeFileField(os, fis, databaseName, file.getName(), file);
            writeFormField(os, "deployment", deploymentKey);
            writeFormField(os, "deviceid", deviceId);
            // The hash is computed from the same file, key and device id that the fields above
            // carry.
            writeFormField(os, "hash", RequestHasher.computeHash(file, deploymentKey, deviceId));
            os.writeBytes("--" + BOUNDARY + "--" + LINE_END);
            os.flush();
            os.close();
            // Reading the status sends the request; any code other than 200, including other 2xx
            // codes, makes the method return false.
            int code = connection.getResponseCode();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.lowCode, "TUFileUploader", "Upload failed", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
