/*
 * Lazily created singleton that fetches a resource over HTTP and packs the status, headers, body
 * bytes and server date into an HttpResponse. download only delegates to downloadDsc. downloadDsc
 * returns null for a null URL, for a connection that is not HTTP, or after any exception, which it
 * logs at debug level. Once an HttpURLConnection was obtained, it is disconnected in the finally
 * block.
 */
package com.calldorado.sdk.framework;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/*package*/ final class DscDownloader {
    private static DscDownloader instance;

    /*package*/ static DscDownloader getInstance() {
        if(instance == null) {
            instance = new DscDownloader();
        }
        return instance;
    }

    private HttpResponse downloadDsc(URL url) {
        if (url != null) {
            HttpURLConnection httpURLConnection = null;
            try {
                SdkRegistry.log(LogLevel.INFO.lowCode, "TUDSCDownloader", "Downloading DSC", null);
                URLConnection urlConnection = url.openConnection();
                if (urlConnection instanceof HttpURLConnection) {

                    httpURLConnection = ((HttpURLConnection) urlConnection);

                    int responseCode = httpURLConnection.getResponseCode();

                    Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
                    int contentLength = httpURLConnection.getContentLength();

                    // Error detection works on the decimal text of the code, so 404 and 503 count
                    // as errors while 200 or 302 do not. A -1 "no valid code" result is also not
                    // an error.
                    boolean error = (responseCode + "").startsWith("4") || (responseCode + "").startsWith("5");

                    // For error codes the body is read from the error stream. That stream may be
                    // null when the server sent no body.
                    InputStream inputStream = error ? ((HttpURLConnection)httpURLConnection).getErrorStream() : ((HttpURLConnection)httpURLConnection).getInputStream();
                    // A missing stream yields an empty array, not null. The content length is
                    // passed as reported and may be -1 when unknown.
                    byte[] responseBytes = inputStream != null ? StreamUtils.readStream(inputStream, contentLength) : new byte[0];
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    // getDate is epoch milliseconds, or 0 when the Date header is absent. Dividing
                    // by 1000 gives seconds, so a missing header gives 0.
                    return new HttpResponse(responseCode, headerFields, responseBytes, ((HttpURLConnection)httpURLConnection).getDate() / 1000);
                }
            } catch (Exception ex) {
                SdkRegistry.log(LogLevel.DEBUG.lowCode, "TUDSCDownloader", "Exception: " + ex.getMessage(), ex);
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * Downloads the DSC
     * @param url download location
     * @return The DSC contents, or null if something went wrong
     */
    /*package*/ HttpResponse download(URL url) {
        return downloadDsc(url);
    }

}
