package stubs.measurement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Base of the stub servers that stand in for the measurement SDK's remote servers in tests: a
 * JDK HTTP server on the loopback address and an ephemeral port, which records every request it
 * gets (method, path with query, headers, body: the first MAX_STORED_BODY bytes and the full
 * length) and lets the subclass answer it. With an
 * SSLContext it serves HTTPS instead (the test supplies the context and makes the client trust
 * it).
 */
public abstract class StubHttpServer {
    /**
     * How much of a request body is kept; throughput uploads send far more, and only their length
     * is of use.
     */
    public static final int MAX_STORED_BODY = 16 * 1024 * 1024;

    /**
     * One request as the stub received it.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        public final long bodyLength;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body, long bodyLength) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.bodyLength = bodyLength;
        }

        public String bodyText() {
            return new String(body, java.nio.charset.StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }
    }

    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer server;
    private ExecutorService executor;
    private boolean https;

    /**
     * Starts plain HTTP on the loopback address and an ephemeral port.
     */
    public StubHttpServer start() throws IOException {
        return start(null);
    }

    /**
     * Starts on the loopback address and an ephemeral port; HTTPS when sslContext is given.
     */
    public synchronized StubHttpServer start(SSLContext sslContext) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        if (sslContext != null) {
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server = httpsServer;
            https = true;
        } else {
            server = HttpServer.create(address, 0);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                long bodyLength = read(exchange.getRequestBody(), body);
                Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body.toByteArray(), bodyLength);
                requests.add(request);
                handle(request, exchange);
            } catch (IOException e) {
                // the client went away mid-answer
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * For example http://127.0.0.1:41234 (no trailing slash), with the loopback address and the
     * port this stub got.
     */
    public String getBaseUrl() {
        return (https ? "https://" : "http://") + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    /**
     * A copy of the requests received so far, oldest first.
     */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /**
     * Answers one request; the exchange is closed afterwards.
     */
    protected abstract void handle(Request request, HttpExchange exchange) throws IOException;

    protected static void respond(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    protected static void respond(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        respond(exchange, code, contentType, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Reads the stream to its end, keeps up to MAX_STORED_BODY bytes in out and returns the full
     * length.
     */
    static long read(InputStream in, ByteArrayOutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            int keep = (int) Math.max(0, Math.min(read, MAX_STORED_BODY - total));
            if (keep > 0) {
                out.write(buffer, 0, keep);
            }
            total += read;
        }
        return total;
    }
}
