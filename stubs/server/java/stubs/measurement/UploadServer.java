package stubs.measurement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the measurement SDK's upload endpoints: the database export upload
 * (tut.tutExportLogServerUrl, FileUploader) and the upload throughput test (the configured
 * uploadThroughputTestUrl, with its random numeric suffix). Every POST or PUT, on any path, is
 * stored (getRequests() holds method, path, headers, body and body length) and answered 200 "OK".
 *
 * Point the SDK at it with getUploadUrl(): "tut" key tutExportLogServerUrl in
 * SharedPreferences "TUCPPSharedPreferences" for the export; the "nat" configuration's
 * uploadThroughputTestUrl (or SdkConfig.getUploadUrl()) for the throughput test.
 */
public class UploadServer extends StubHttpServer {
    public static final String UPLOAD_PATH = "/upload";

    public String getUploadUrl() {
        return getBaseUrl() + UPLOAD_PATH;
    }

    @Override
    protected void handle(Request request, HttpExchange exchange) throws IOException {
        if ("POST".equals(request.method) || "PUT".equals(request.method)) {
            respond(exchange, 200, "text/plain", "OK");
        } else {
            respond(exchange, 405, "text/plain", "");
        }
    }
}
