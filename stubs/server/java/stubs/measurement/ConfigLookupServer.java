package stubs.measurement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.ZoneOffset;

/**
 * Stand-in for the measurement SDK's remote-configuration ("DSC") lookup server
 * (GET .../configurations/lookup?token=...; DscUpdateManager.DscDownloader). It answers 200 with
 * the configuration JSON it was given, the current Date, and the uTimeSecondsSalt and Signature
 * headers exactly as it was given them. It cannot sign: by default the Signature header is
 * "unsigned", so SignatureVerifier.verifyConfig refuses the body and the SDK reports a signature
 * failure. Only the config lookup path answers; others get 404.
 *
 * The SDK builds the URL from SdkConfig.getConfigLookupUrl(); getLookupUrl() is the value to point
 * it at.
 */
public class ConfigLookupServer extends StubHttpServer {
    public static final String LOOKUP_PATH = "/configurations/lookup";

    private volatile String configJson;
    private volatile String salt;
    private volatile String signature;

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

    public String getLookupUrl() {
        return getBaseUrl() + LOOKUP_PATH;
    }

    @Override
    protected void handle(Request request, HttpExchange exchange) throws IOException {
        if (!LOOKUP_PATH.equals(request.path)) {
            respond(exchange, 404, "text/plain", "");
            return;
        }
        exchange.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        if (salt != null) {
            exchange.getResponseHeaders().set("uTimeSecondsSalt", salt);
        }
        if (signature != null) {
            exchange.getResponseHeaders().set("Signature", signature);
        }
        respond(exchange, 200, "application/json", configJson);
    }
}
