package stubs.measurement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the measurement SDK's remote-configuration ("DSC") lookup server
 * (GET .../configurations/lookup?token=...; DscUpdateManager.DscDownloader). It answers 200 with
 * the configuration JSON it was given, the current Date, and the uTimeSecondsSalt and Signature
 * headers exactly as it was given them. It cannot sign: by default the Signature header is
 * "unsigned", so SignatureVerifier.verifyConfig refuses the body and the SDK reports a signature
 * failure. Only the config lookup path answers; others get 404.
 *
 * It writes its HTTP/1.1 answers on a plain loopback socket, not on the JDK's HttpServer, which
 * re-cases header names ("Utimesecondssalt"); the SDK reads the salt header by its exact name.
 * Each request is recorded as a StubHttpServer.Request (no body: the lookup is a GET).
 *
 * The SDK builds the URL from SdkConfig.getConfigLookupUrl(); getLookupUrl() is the value to point
 * it at.
 */
public class ConfigLookupServer {
    public static final String LOOKUP_PATH = "/configurations/lookup";

    private final List<StubHttpServer.Request> requests = Collections.synchronizedList(new ArrayList<StubHttpServer.Request>());
    private volatile String configJson;
    private volatile String salt;
    private volatile String signature;
    private ServerSocket socket;

    /**
     * @param configJson the body to serve
     * @param salt       the uTimeSecondsSalt header value, sent as given (null leaves it out)
     */
    public ConfigLookupServer(String configJson, String salt) {
        this(configJson, salt, "unsigned");
    }

    /**
     * @param signature the Signature header value, sent as given (null leaves it out)
     */
    public ConfigLookupServer(String configJson, String salt, String signature) {
        this.configJson = configJson;
        this.salt = salt;
        this.signature = signature;
    }

    /**
     * Listens on the loopback address and an ephemeral port, one connection at a time.
     */
    public synchronized ConfigLookupServer start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final ServerSocket listening = socket;
        Thread thread = new Thread(() -> {
            while (!listening.isClosed()) {
                try (Socket client = listening.accept()) {
                    answer(client);
                } catch (IOException e) {
                    // closed by stop(), or the client went away mid-answer
                }
            }
        }, "ConfigLookupServer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }

    public String getLookupUrl() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + LOOKUP_PATH;
    }

    /**
     * A copy of the requests received so far, oldest first.
     */
    public List<StubHttpServer.Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<StubHttpServer.Request>(requests);
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] requestLine = in.readLine().split(" ");
        Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            int colon = line.indexOf(':');
            headers.computeIfAbsent(line.substring(0, colon), name -> new ArrayList<String>()).add(line.substring(colon + 1).trim());
        }
        URI target = URI.create(requestLine[1]);
        requests.add(new StubHttpServer.Request(requestLine[0], target.getPath(), target.getRawQuery(), headers, new byte[0], 0));

        byte[] body = new byte[0];
        StringBuilder head = new StringBuilder();
        if (LOOKUP_PATH.equals(target.getPath())) {
            body = configJson.getBytes(StandardCharsets.UTF_8);
            head.append("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n");
            head.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))).append("\r\n");
            if (salt != null) {
                head.append("uTimeSecondsSalt: ").append(salt).append("\r\n");
            }
            if (signature != null) {
                head.append("Signature: ").append(signature).append("\r\n");
            }
        } else {
            head.append("HTTP/1.1 404 Not Found\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream out = client.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
