package stubs.measurement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the download test file server of the measurement SDK's download throughput test
 * (serverUrls[0] + the test profile's file path) and of SpeedtestRunner's download stage. A GET
 * on any path answers 200 with `size` bytes of filler (application/octet-stream); a "size=N"
 * query overrides the size for that request.
 *
 * Point the SDK at it with getDownloadUrl(): the "nat" configuration's downloadThroughputTestUrl
 * (or SdkConfig.getDownloadUrl()), or SpeedtestRunner.setTestServers / insightconfig
 * downloadHosts.
 */
public class DownloadServer extends StubHttpServer {
    public static final String DOWNLOAD_PATH = "/download/testfile";

    private final long size;

    public DownloadServer(long size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return getBaseUrl() + DOWNLOAD_PATH;
    }

    @Override
    protected void handle(Request request, HttpExchange exchange) throws IOException {
        if (!"GET".equals(request.method) && !"HEAD".equals(request.method)) {
            respond(exchange, 405, "text/plain", "");
            return;
        }
        long length = size;
        if (request.query != null) {
            for (String parameter : request.query.split("&")) {
                if (parameter.startsWith("size=")) {
                    length = Long.parseLong(parameter.substring(5));
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(request.method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        OutputStream out = exchange.getResponseBody();
        byte[] buffer = new byte[64 * 1024];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) i;
        }
        long left = length;
        while (left > 0) {
            int chunk = (int) Math.min(buffer.length, left);
            out.write(buffer, 0, chunk);
            left -= chunk;
        }
        out.close();
    }
}
