package com.calldorado.sdk.framework;

import android.content.Context;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Base functionality for retrieving a video test payload and resolving its media URL.
 */

abstract class MediaUrlResolver {
    private static final String DEFAULT_USER_AGENT = DeviceInfo.getHttpAgent();
    private final String baseUrl;
    private final String userAgent;
    final ArrayList<String[]> urlDecoderValues;
    final String testPattern;
    private String cookie;
    /**
     * Stays READ_EXCEPTION until resolveRemotely runs; no code here ever sets a success value.
     */
    private TestStatus status = TestStatus.READ_EXCEPTION;

    MediaUrlResolver(String baseURL, VideoTestConfig videoConfig) {
        this.baseUrl = baseURL;
        this.userAgent = videoConfig.getVideoTestUserAgent();
        this.urlDecoderValues = videoConfig.getVideoUrlDecoderValues();
        this.testPattern = videoConfig.getVideoTestPattern();
        this.cookie = videoConfig.getVideoTestCookie();
    }

    abstract String resolveUrl(Context ctx, String baseUrl, String testOptions);

    abstract String getPayloadKey();

    /**
     * Creates an HTTPS Url connection to the baseURL for this test.
     *
     * @return an {@link HttpsURLConnection} to the baseURL.
     */
    private HttpsURLConnection openConnection() {
        HttpsURLConnection connection;
        try {
            // A null configured agent falls back to the device-wide default agent.
            String ua = (userAgent == null ? DEFAULT_USER_AGENT : userAgent);
            URL url = new URL(baseUrl);
            // A non-https baseUrl makes this cast fail; the catch below then turns it into a null
            // connection.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", ua);
            if (cookie != null) {
                // Substitute the date and random placeholders in the cookie.
                int rand = new Random().nextInt(1000);
                // The substituted result is stored back into the cookie field, so the literal
                // \date\ and \rand\ tokens are replaced only on the first call. Later calls on the
                // same instance reuse that eight-digit yyyyMMdd date and that 0-999 number.
                cookie = cookie.replaceAll("\\\\date\\\\", new SimpleDateFormat("yyyyMMdd").format(new Date()))
                        .replaceAll("\\\\rand\\\\", String.valueOf(rand));
                connection.setRequestProperty("Cookie", cookie);
            }

            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
        } catch (Exception ex) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUMediaURLResolver", "Ex thrown while constructing connection - Video.", ex);
            connection = null;
        }
        return connection;
    }

    /**
     * Uses the provided connection to read in the test content.
     *
     * @param connection the {@link HttpsURLConnection} with which to read the payload.
     * @return the test data as a string, or null if it couldn't be read.
     */
    private static String readPayload(HttpsURLConnection connection) {
        BufferedReader reader = null;
        String content = null;
        // Lines are appended without their line breaks, so patterns run against a single joined
        // string.
        StringBuffer payload = new StringBuffer();
        try {
            String line;
            reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream()), "UTF-8"));
            while ((line = reader.readLine()) != null) {
                payload.append(line);
            }
            content = payload.toString();
        } catch (Exception ex) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUMediaURLResolver", "Ex while retrieving payload for media.", ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    SdkRegistry.log(LogLevel.WARNING.lowCode, "TUMediaURLResolver", "Ex while closing inputStream.", ex);
                }
            }
        }

        // Bodies shorter than 100 characters are treated as unusable and reported as null, just
        // like a read failure.
        return ((content == null || content.length() < 100) ? null : content);
    }

    /**
     * Extracts the stream url or video url from the payload.
     *
     * @param payload A String containing the entire web UA response from the GET request. The content
     *                includes the video url.
     * @param pattern The {@link VideoTestConfig#getVideoTestPattern()} with which to extract the url.
     * @return String containing the video url to be tested.
     */
    static String extractMatch(String payload, String pattern) {
        String url = null;
        Matcher regMatcher;
        if (payload == null) {
            return null;
        }

        try {
            // The pattern needs at least one capturing group, and only the first match's group 1
            // is used. A malformed pattern or a missing group throws, and the catch reports that
            // as null instead of propagating it.
            regMatcher = Pattern.compile(pattern).matcher(payload);
            if (regMatcher.find()) {
                url = regMatcher.group(1);
            }

        } catch (Exception ex) {
            return null;
        }
        return url;
    }

    /**
     * Decodes a URL-encoded string as UTF-8.
     *
     * @param encodedString the string to decode.
     * @return the decoded string, or null if the input was null or could not be decoded.
     */
    static String decodeUrl(String encodedString) {
        String url = null;
        if (encodedString != null) {
            try {
                url = URLDecoder.decode(encodedString, "UTF-8");
            } catch (Exception ex) {
                SdkRegistry.log(LogLevel.WARNING.highCode, "TUMediaURLResolver", "Ex while decoding URL", ex);
            }
        }
        return url;
    }

    /**
     * Determines if a String can be used to construct a valid {@link URL}.
     *
     * @param url the string to convert to a URL.
     * @return TRUE if {@code url} represents a URL, else FALSE.
     */
    static Boolean isValidUrl(String url) {
        try {
            // Only checks that the string parses with a known protocol; nothing is contacted.
            URL URL = new URL(url);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Retrieves the payload for this test.
     *
     * @return the payload, null if it couldn't be retrieved.
     */
    final String fetchPayload() {
        HttpsURLConnection connection = null;
        String payload;
        try {
            if ((connection = openConnection()) == null) {
                return null;
            }
            payload = readPayload(connection);
            return payload;
        } catch (Exception ex) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUMediaURLResolver", "Ex thrown while retrieving video payload.", ex);
            return null;
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    //Do nothing.
                }
            }
        }
    }

    /**
     * Uploads the zipped payload to the resolver server, which returns the stream or video url.
     *
     * @param payloadDirPath the path of the payload to upload.
     * @return the resulting video stream url, or null if it could not be resolved.
     */
    final String resolveRemotely(Context ctx, String videoResolverUrl, String videoType, String videoTestIdentifier, String payloadDirPath, String deploymentKey) {
        final String responseKey = "url";
        HttpsURLConnection connection = null;
        File uploadPayload = null;
        DataOutputStream os = null;
        BufferedReader reader = null;
        InputStreamReader inputStream = null;
        FileInputStream fis = null;
        String payloadPath = payloadDirPath;
        // Set before any work, so every failure from here on reports UNABLE_TO_EXTRACT_URL.
        status = TestStatus.UNABLE_TO_EXTRACT_URL;

        // A null path is replaced by an empty string before zipping.
        if (payloadPath == null) {
            payloadPath = "";
        }

        try {
            uploadPayload = UtilityFunctions.createPayloadZip(payloadPath, "_temp_", ctx);
            if (uploadPayload == null) {
                return null;
            }
            fis = new FileInputStream(uploadPayload);

            // videoResolverUrl is concatenated directly with "v1", so it must end with its own
            // separator. For example, base + "v1/" + type + "/" + id + "?os=android&...".
            String url = String.format(Locale.ENGLISH, "%s%s/%s/%s?os=android&osVersion=%s&sdkVersion=%s",
                    videoResolverUrl, "v1", videoType, videoTestIdentifier,
                    Build.VERSION.RELEASE, BuildInfo.getSdkVersion());
            URL adr = new URL(url);

            connection = (HttpsURLConnection) adr.openConnection();
            FileUploader.configureConnection(connection);
            String deviceID = SdkConfig.getNotApplicableString();

            File test = uploadPayload;
            os = new DataOutputStream(connection.getOutputStream());

            FileUploader.writeFileField(os, fis, "payload", "payload", uploadPayload);
            FileUploader.writeFormField(os, "deployment", deploymentKey);
            FileUploader.writeFormField(os, "deviceid", deviceID);
            // The hash covers the zipped file, the deployment key and the same deviceID sent in
            // the field above, so these must stay consistent.
            FileUploader.writeFormField(os, "hash", RequestHasher.computeHash(test, deploymentKey, deviceID));
            FileUploader.writeFormField(os, "videoTestLink", baseUrl);

            // Write the UA and pattern
            if (userAgent != null) {
                FileUploader.writeFormField(os, "videoTestUserAgent", userAgent);
            }
            if (testPattern != null) {
                FileUploader.writeFormField(os, "videoTestPattern", testPattern);
            }

            // Add in the url decoder values
            if (urlDecoderValues.size() > 0) {
                StringBuilder vals = new StringBuilder();
                vals.append("[");
                for (String[] val : urlDecoderValues) {
                    // Pairs {"a","b"},{"c","d"} build "[[a,b],[c,d]," and the last comma is then
                    // swapped for "]", giving "[[a,b],[c,d]]". Values are neither quoted nor
                    // escaped. An entry with fewer than two elements throws, and the outer catch
                    // handles it.
                    vals.append("[").append(val[0]).append(",").append(val[1]).append("],");
                }
                int pos = vals.lastIndexOf(",");
                vals.replace(pos, pos + 1, "]");
                FileUploader.writeFormField(os, "videoURLDecoderValues", vals.toString());
            }

            FileUploader.writeFormField(os, "latitude", String.valueOf(LocationController.getLatitude()));
            FileUploader.writeFormField(os, "longitude", String.valueOf(LocationController.getLongitude()));

            // Closing multipart boundary
            os.writeBytes("--*****--\r\n");

            // This is where the request is actually sent. Any status other than 200 falls through
            // to return null.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                inputStream = new InputStreamReader(connection.getInputStream(), "UTF-8");
                reader = new BufferedReader(inputStream);
                String line;
                StringBuilder response = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                String data = response.toString();
                // The substring test only skips JSON parsing for bodies that cannot contain the
                // key. A body that has "url" but is not a JSON object throws, and that is logged
                // below.
                if (data.contains(responseKey)) {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has(responseKey)) {
                        return jsonObject.getString(responseKey);
                    }
                }

            }
        } catch (IOException e) {
            SdkRegistry.log(LogLevel.DEBUG.lowCode, "TUMediaURLResolver", "IO Ex thrown while resolving link remotely1.", e);

        } catch (Exception ex) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUMediaURLResolver", "Ex thrown while resolving link remotely2.", ex);
        } finally {

            // Closing the reader also closes the wrapped stream, which is why the stream is closed
            // only when no reader was made.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    //Ignore
                }
            } else if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    //Ignore
                }
            }
            UtilityFunctions.closeQuietly(fis);
            UtilityFunctions.closeQuietly(os);

            if (connection != null) {
                try {
                    // The error stream is closed before disconnecting so a failed response does
                    // not leave it open.
                    UtilityFunctions.closeQuietly(connection.getErrorStream());
                    connection.disconnect();
                } catch (Exception ex) {
                    // Ignore
                }
            }

            // The temporary zip is removed on every exit path, including early returns.
            if (uploadPayload != null) {
                try {
                    if (uploadPayload.exists()) {
                        uploadPayload.delete();
                    }
                } catch (Exception ex) {
                    //Do nothing
                }
            }
        }

        return null;
    }

    /**
     * Returns the status of the {@link MediaUrlResolver}
     *
     * @return the status of the {@link MediaUrlResolver}
     */
    final TestStatus getStatus() {
        return this.status;
    }

    String applyDecoderValues(String url) {
        if (urlDecoderValues.size() > 0) {
            for(String[] entry : urlDecoderValues) {
                url = url.replace(entry[0], entry[1]);
            }
        } else {
            url = url.replace("\\u0026", "&");
        }
        return url;
    }
}
