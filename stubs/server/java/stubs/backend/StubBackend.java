package stubs.backend;

import com.calldorado.util.Base64Util;
import com.calldorado.util.EncryptionUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the SDK's backend servers, on this machine only (loopback, a free port chosen at
 * start). Point the SDK at it through its settings before the SDK's configs are first built:
 * {@code CalldoradoApplication.serverUrl = backend.url()} for the command server, and
 * {@code ReportingClient.reportingUrl = backend.url()} for ad reports; the stats URL reaches the SDK
 * in the config reply ("stats-dns" = {@link #statsUrl()}).
 * <ul>
 * <li>POST /client: the command endpoint. Form fields clid, bnid, apid, rseq, iv, req; req is the
 * JSON command {"command":{...}} encrypted as EncryptionUtil does it, under the IV in iv, both
 * Base64. A command status a test sets other than 200 is answered with no body and the command is not
 * kept. The reply is {@code <html><body>BASE64(IV + ciphertext)</body></html>} of
 * {"command":{...}}: "config" always (ret 0, the client id it assigned or kept, settings from
 * stub-config.json, "stats-dns"); on a plain config request also the ad zones and profiles
 * ("banner-priority"), the card list ("cardlist"), the cards page's lists per call type ("follow-up"), on a registering request (one naming its
 * "package") the apps that run the SDK here ("screen-priority": that app alone, all settings on)
 * and, once stored, the host app's dynamic config ("dynamic-config-get") and, when the client's "xlid" is not the stub's, the XML settings ("xml",
 * data URL-encoded); "search" for a search (stub-search.json; unknown numbers ret 100, no
 * item); "dynamic-config-put" {"ret":0} for a put; "contact-manual" echoed. Spam, review and other
 * events travel in the command's "event" array; they are kept, and a number reported as spam is
 * marked spam in later searches.</li>
 * <li>POST /r/Report.ashx: the stats endpoint. Body "k=v;k=v;...event=..;time=..;..." keeps the
 * header fields and the events it received; answers 200.</li>
 * <li>POST /v1: the ad-reporting endpoint (ReportingClient); keeps the JSON bodies; answers 200 (or
 * the status a test sets).</li>
 * </ul>
 */
public class StubBackend {
    public static final String STATS_PATH = "/r/Report.ashx";

    private HttpServer server;
    private final JsonObject configTemplate;
    private final Map<String, JsonObject> searchData = new LinkedHashMap<>();
    private final Map<String, String> clientIdsByInitId = new ConcurrentHashMap<>();
    private final Set<String> clientIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Map<String, Map<String, String>> hostAppData = new ConcurrentHashMap<>();
    private final Set<String> spamReported = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final List<JsonObject> commands = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private final List<JsonObject> manualContacts = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> statRequests = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> statEvents = new CopyOnWriteArrayList<>();
    private final List<String> adReports = new CopyOnWriteArrayList<>();
    private volatile int statsStatus = 200;
    private volatile int adReportStatus = 200;
    private volatile int commandStatus = 200;
    private volatile int configRet = 0;
    private final Map<String, JsonElement> configOverrides = new ConcurrentHashMap<>();

    public StubBackend() {
        configTemplate = readResource("/stub-config.json");
        JsonArray numbers = readResource("/stub-search.json").getAsJsonArray("numbers");
        for (JsonElement number : numbers) {
            JsonObject entry = number.getAsJsonObject();
            searchData.put(digits(entry.get("phone").getAsString()), entry);
        }
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/client", this::handleCommand);
        server.createContext(STATS_PATH, this::handleStats);
        server.createContext("/v1", this::handleAdReport);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The base URL, e.g. "http://127.0.0.1:45678", without a trailing slash.
     */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public String statsUrl() {
        return url() + STATS_PATH;
    }

    /** The client ids handed out so far. */
    public Set<String> clientIds() {
        return new HashSet<>(clientIds);
    }

    /** Every decrypted command received, in order. */
    public List<JsonObject> commands() {
        return new ArrayList<>(commands);
    }

    /** The events ("event" entries of the commands) received, each as its info fields plus "time". */
    public List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    /** The contact-manual objects received. */
    public List<JsonObject> manualContacts() {
        return new ArrayList<>(manualContacts);
    }

    /** The header fields (package, clid, version ...) of each stats request. */
    public List<Map<String, String>> statRequests() {
        return new ArrayList<>(statRequests);
    }

    /** Every stats event received: "event", "time", "version" and any other fields of the event. */
    public List<Map<String, String>> statEvents() {
        return new ArrayList<>(statEvents);
    }

    /** The JSON bodies of the ad reports received. */
    public List<String> adReports() {
        return new ArrayList<>(adReports);
    }

    /** The dynamic config (module to config) the host app stored for a client id. */
    public Map<String, String> hostAppData(String clientId) {
        Map<String, String> data = hostAppData.get(clientId);
        return data == null ? Collections.emptyMap() : new LinkedHashMap<>(data);
    }

    /** The HTTP status the stats endpoint answers with (200 unless a test sets another). */
    public void setStatsStatus(int status) {
        statsStatus = status;
    }

    /** The HTTP status the ad-reporting endpoint answers with (200 unless a test sets another). */
    public void setAdReportStatus(int status) {
        adReportStatus = status;
    }

    /** The HTTP status the command endpoint answers with (200 unless a test sets another, e.g. 503). */
    public void setCommandStatus(int status) {
        commandStatus = status;
    }

    /** The return code of the "config" replies (0 unless a test sets another, e.g. 13: package in use). */
    public void setConfigRet(int ret) {
        configRet = ret;
    }

    /** A setting the "config" replies carry from now on instead of stub-config.json's (e.g. "tu-enable"). */
    public void setConfig(String key, JsonElement value) {
        configOverrides.put(key, value);
    }

    private void handleCommand(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "");
                return;
            }
            if (commandStatus != 200) {
                readBody(exchange);
                respond(exchange, commandStatus, "");
                return;
            }
            Map<String, String> form = parseForm(readBody(exchange));
            String iv = form.get("iv");
            String req = form.get("req");
            if (iv == null || req == null) {
                respond(exchange, 400, "");
                return;
            }
            String plain = EncryptionUtil.decrypt(Base64Util.decode(req.getBytes(StandardCharsets.UTF_8)),
                    Base64Util.decode(iv.getBytes(StandardCharsets.UTF_8)));
            if (plain == null) {
                respond(exchange, 400, "");
                return;
            }
            JsonObject command = JsonParser.parseString(plain).getAsJsonObject().getAsJsonObject("command");
            commands.add(command);
            JsonObject reply = answer(command, form.get("clid"));
            JsonObject root = new JsonObject();
            root.add("command", reply);

            byte[] replyIv = EncryptionUtil.generateIv();
            byte[] encrypted = EncryptionUtil.encrypt(root.toString().getBytes(StandardCharsets.UTF_8), replyIv);
            byte[] payload = new byte[replyIv.length + encrypted.length];
            System.arraycopy(replyIv, 0, payload, 0, replyIv.length);
            System.arraycopy(encrypted, 0, payload, replyIv.length, encrypted.length);
            respond(exchange, 200, "<html><body>" + Base64Util.encodeBytes(payload) + "</body></html>");
        } catch (RuntimeException e) {
            e.printStackTrace();
            respond(exchange, 500, "");
        }
    }

    private JsonObject answer(JsonObject command, String formClid) {
        JsonObject requestConfig = command.has("config") ? command.getAsJsonObject("config") : new JsonObject();
        String clid = clientId(requestConfig.has("clid") ? requestConfig.get("clid").getAsString() : formClid);

        if (command.has("event")) {
            for (JsonElement event : command.getAsJsonArray("event")) {
                keepEvent(event.getAsJsonObject());
            }
        }

        JsonObject reply = new JsonObject();
        JsonObject config = configTemplate.getAsJsonObject("config").deepCopy();
        configOverrides.forEach(config::add);
        config.addProperty("ret", configRet);
        config.addProperty("clid", clid);
        config.addProperty("stats-dns", statsUrl());
        if (command.has("changelist")) {
            // the client's change list is taken: its id comes back, so the client stops sending it
            config.add("sclid", command.getAsJsonObject("changelist").get("cclid"));
        }
        reply.add("config", config);

        boolean plainConfig = true;
        if (command.has("search")) {
            plainConfig = false;
            reply.add("search", search(command.getAsJsonObject("search")));
        }
        if (command.has("contact-manual") && command.get("contact-manual").isJsonObject()) {
            plainConfig = false;
            JsonObject contact = command.getAsJsonObject("contact-manual").deepCopy();
            manualContacts.add(contact);
            contact.addProperty("ret", 0);
            reply.add("contact-manual", contact);
        }
        if (command.has("dynamic-config-put")) {
            plainConfig = false;
            Map<String, String> stored = hostAppData.computeIfAbsent(clid, k -> new ConcurrentHashMap<>());
            JsonObject put = command.getAsJsonObject("dynamic-config-put");
            if (put.has("data")) {
                for (JsonElement entry : put.getAsJsonArray("data")) {
                    JsonObject module = entry.getAsJsonObject();
                    stored.put(module.get("module").getAsString(), module.get("config").getAsString());
                }
            }
            JsonObject putReply = new JsonObject();
            putReply.addProperty("ret", 0);
            reply.add("dynamic-config-put", putReply);
        }
        if (plainConfig && configRet == 0) { // a rejected client gets its config reply only
            reply.add("banner-priority", configTemplate.getAsJsonObject("banner-priority").deepCopy());
            reply.add("cardlist", configTemplate.getAsJsonObject("cardlist").deepCopy());
            reply.add("follow-up", configTemplate.getAsJsonObject("follow-up").deepCopy());
            if (requestConfig.has("package")) {
                // The apps on this device that run the SDK, in priority order: the registering app alone.
                JsonObject screenPriority = configTemplate.getAsJsonObject("screen-priority").deepCopy();
                screenPriority.getAsJsonArray("packages").get(0).getAsJsonObject().add("package", requestConfig.get("package"));
                reply.add("screen-priority", screenPriority);
            }
            JsonObject xml = configTemplate.getAsJsonObject("xml");
            if (!xml.get("xlid").getAsString().equals(requestConfig.has("xlid") ? requestConfig.get("xlid").getAsString() : "0")) {
                JsonObject xmlReply = new JsonObject();
                xmlReply.addProperty("ret", 0);
                xmlReply.addProperty("xlid", xml.get("xlid").getAsString());
                xmlReply.addProperty("data", URLEncoder.encode(xml.get("data").getAsString(), StandardCharsets.UTF_8));
                reply.add("xml", xmlReply);
            }
            Map<String, String> stored = hostAppData.get(clid);
            if (stored != null && !stored.isEmpty()) {
                JsonObject get = new JsonObject();
                get.addProperty("ret", 0);
                JsonArray data = new JsonArray();
                for (Map.Entry<String, String> module : stored.entrySet()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("module", module.getKey());
                    entry.addProperty("config", module.getValue());
                    data.add(entry);
                }
                get.add("data", data);
                reply.add("dynamic-config-get", get);
            }
        }
        return reply;
    }

    /**
     * A client without a guid registers with its init id ("bx-..." or nothing): it gets a new guid,
     * the same one again for the same init id. A known guid is kept.
     */
    private String clientId(String requestClid) {
        if (requestClid != null && clientIds.contains(requestClid)) {
            return requestClid;
        }
        if (requestClid == null || requestClid.isEmpty() || "0".equals(requestClid) || requestClid.startsWith("bx-")) {
            String key = requestClid == null ? UUID.randomUUID().toString() : requestClid;
            String clid = clientIdsByInitId.computeIfAbsent(key, k -> UUID.randomUUID().toString());
            clientIds.add(clid);
            return clid;
        }
        clientIds.add(requestClid);
        return requestClid;
    }

    private JsonObject search(JsonObject request) {
        JsonObject result = new JsonObject();
        String phone = request.has("phone") ? request.get("phone").getAsString() : "";
        JsonObject entry = lookUp(phone);
        if (entry == null) {
            result.addProperty("ret", 100);
            result.addProperty("phone", phone);
            return result;
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", "stub-" + digits(entry.get("phone").getAsString()));
        item.addProperty("type", entry.get("type").getAsString());
        item.addProperty("name", entry.get("name").getAsString());
        item.addProperty("spam", entry.get("spam-score").getAsInt() >= 50
                || spamReported.contains(digits(entry.get("phone").getAsString())));
        item.addProperty("datasource_id", "stub");
        JsonArray phones = new JsonArray();
        JsonObject phoneObject = new JsonObject();
        phoneObject.addProperty("type", "work");
        phoneObject.addProperty("number", entry.get("phone").getAsString());
        phones.add(phoneObject);
        item.add("phones", phones);
        JsonArray addresses = new JsonArray();
        addresses.add(entry.getAsJsonObject("address").deepCopy());
        item.add("addresses", addresses);
        JsonArray items = new JsonArray();
        items.add(item);
        result.addProperty("ret", 0);
        result.add("items", items);
        return result;
    }

    /**
     * Matches on the digits, so "+45 70 12 13 14", "004570121314" and "70121314" all find
     * "+4570121314": the shorter digit string must end the other and have at least 8 digits.
     */
    private JsonObject lookUp(String phone) {
        String wanted = digits(phone);
        if (wanted.length() < 8) {
            return null;
        }
        for (Map.Entry<String, JsonObject> entry : searchData.entrySet()) {
            String known = entry.getKey();
            if (known.endsWith(wanted) || wanted.endsWith(known)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * An event is {"time": "...", "info": "action=spam;phone=...;..."}. A spam event marks its number.
     */
    private void keepEvent(JsonObject event) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (event.has("time")) {
            fields.put("time", event.get("time").getAsString());
        }
        if (event.has("info")) {
            for (String pair : event.get("info").getAsString().split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        events.add(fields);
        if ("spam".equals(fields.get("action")) && fields.get("phone") != null) {
            JsonObject entry = lookUp(fields.get("phone"));
            spamReported.add(entry != null ? digits(entry.get("phone").getAsString()) : digits(fields.get("phone")));
        }
    }

    /**
     * The body is "k=v;" pairs: first the request's header fields, then for each event "event=..."
     * followed by its own fields.
     */
    private void handleStats(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        Map<String, String> header = new LinkedHashMap<>();
        Map<String, String> current = null;
        List<Map<String, String>> received = new ArrayList<>();
        for (String pair : body.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if ("event".equals(key)) {
                current = new LinkedHashMap<>();
                received.add(current);
            }
            (current == null ? header : current).put(key, value);
        }
        int status = statsStatus;
        if (status == 200) {
            statRequests.add(header);
            statEvents.addAll(received);
        }
        respond(exchange, status, "");
    }

    private void handleAdReport(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        if (adReportStatus != 200) {
            respond(exchange, adReportStatus, "");
            return;
        }
        adReports.add(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        respond(exchange, 200, "{}");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String digits(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.startsWith("00") ? digits.substring(2) : digits;
    }

    private static JsonObject readResource(String name) {
        InputStream in = StubBackend.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing stub data file " + name);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
