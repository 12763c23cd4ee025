/*
 * Stand-in for the app's backend server, which can't be had: a small local HTTP server that
 * answers the paths the SDK and the app call, from its own state and the data file
 * stub-server-data.json; also the Dailymotion API the app reads, at its root. Billing refuses every
 * payment unless a test calls setPaymentsAccepted(true). SMS codes are printed on stdout, one line each.
 */
package stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves on 127.0.0.1 at the port of server_url in scms-config.properties. Errors are answered
 * with status 500 and {"code":..,"message":".."}; a path it doesn't know with 404.
 */
public class StubServer {
    /** Answers one request: a String goes out as text, a Reply as it is, anything else as JSON. */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A body with its own content type. */
    static final class Reply {
        final String contentType;
        final byte[] body;

        Reply(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        Reply(String contentType, String body) {
            this(contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static StubServer running;

    final ObjectMapper json = new ObjectMapper();
    final Store store;
    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Object[]> routes = new ArrayList<>();

    private StubServer(int port) throws IOException {
        String base = "http://127.0.0.1:" + port;
        store = new Store(json, base);
        AccountHandlers.register(this);
        CatalogueHandlers.register(this);
        UserListHandlers.register(this);
        DeviceHandlers.register(this);
        OrderHandlers.register(this);
        MediaHandlers.register(this);
        LiveHandlers.register(this);
        DailymotionHandlers.register(this);
        FileHandlers.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with fresh state at the configured port; one already running is stopped first. */
    public static synchronized StubServer start() throws IOException {
        if (running != null) {
            running.stop();
        }
        running = new StubServer(configuredPort());
        return running;
    }

    public synchronized void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (StubServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Billing switch for tests: when true, paying an order marks it paid; when false, payments are refused. Off by default. */
    public void setPaymentsAccepted(boolean accepted) {
        synchronized (store) {
            store.paymentsAccepted = accepted;
        }
    }

    /** Catalogue switch for tests: adds copies of a product named "<name> <n>" (ids id*1000+n), so lists run past one page. */
    public void addCopies(long productId, int count) {
        synchronized (store) {
            Map<String, Object> product = store.product(productId);
            for (int n = 1; n <= count; n++) {
                Map<String, Object> copy = new LinkedHashMap<>(product);
                copy.put("id", productId * 1000 + n);
                copy.put("name", product.get("name") + " " + n);
                store.products.put(productId * 1000 + n, copy);
            }
        }
    }

    /** Signs an account in as /1/login does and returns its new token (userName is "63" + number). */
    public String issueToken(String userName) {
        synchronized (store) {
            return store.issueToken(store.account(userName));
        }
    }

    /** The last SMS code the server "sent" to a number ("63" + 10 digits), or null if none is pending. */
    public String lastSmsCode(String number) {
        synchronized (store) {
            return store.smsCodes.get(number);
        }
    }

    /** How many plays of a live channel were recorded (/1/smart/live/<id>/play). */
    public long livePlays(long channelId) {
        synchronized (store) {
            return Store.num(store.liveChannel(channelId), "plays");
        }
    }

    /** Version switch for tests: the newest client version and the minimum one (below it the upgrade is forced). */
    @SuppressWarnings("unchecked")
    public void setClientVersions(String latest, String minimum) {
        synchronized (store) {
            Map<String, Object> version = (Map<String, Object>) store.data.get("client_version");
            version.put("latest", latest);
            version.put("minimum", minimum);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start();
        System.out.println("Stub server listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    static int configuredPort() throws IOException {
        Properties config = new Properties();
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("scms-config.properties")) {
            config.load(in);
        }
        return URI.create(config.getProperty("server_url")).getPort();
    }

    /** Registers a path; {name} matches one path segment, read back with Call.var(name). */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Object[] {method, pattern.split("/"), handler});
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int status = 200;
        Object answer;
        try {
            Object[] found = null;
            Map<String, String> vars = null;
            boolean pathKnown = false;
            // literal routes first, so /1/product/list/free never reads as /1/product/{id}/...
            for (int pass = 0; pass < 2 && found == null; pass++) {
                for (Object[] route : routes) {
                    String[] pattern = (String[]) route[1];
                    boolean literal = !String.join("/", pattern).contains("{");
                    if (literal != (pass == 0) || (vars = match(pattern, parts)) == null) {
                        continue;
                    }
                    pathKnown = true;
                    if (route[0].equals(method)) {
                        found = route;
                        break;
                    }
                }
            }
            if (found == null) {
                status = pathKnown ? 405 : 404;
                answer = error(status, pathKnown ? "Method not allowed" : "No such path");
            } else {
                Call call = new Call(this, exchange, vars);
                synchronized (store) {
                    answer = ((Handler) found[2]).handle(call);
                }
            }
        } catch (StubError e) {
            status = 500;
            answer = error(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = error(500, String.valueOf(e));
        }
        String type = "application/json;charset=UTF-8";
        byte[] bytes;
        if (answer instanceof Reply) {
            type = ((Reply) answer).contentType;
            bytes = ((Reply) answer).body;
        } else if (answer instanceof String) {
            type = "text/plain;charset=UTF-8";
            bytes = ((String) answer).getBytes(StandardCharsets.UTF_8);
        } else {
            bytes = json.writeValueAsBytes(answer);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> match(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) {
            return null;
        }
        Map<String, String> vars = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) {
                vars.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
            } else if (!pattern[i].equals(parts[i])) {
                return null;
            }
        }
        return vars;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("message", message);
        return map;
    }
}
