/*
 * Runs HttpClientDefault against an in-process JDK HttpServer on the loopback address. The server
 * replies with "method rawQuery body", which lets the tests read back exactly how each call sent
 * its params. Three paths are special: /json answers a JSON list, /fail a 500 with a JSON error
 * and /gone a 404 with plain text. The server and one configured client are built once for the
 * class and shared by the tests. The last two fields are written by the server's handler thread
 * and read by the test thread.
 */
package cn.com.lannotro.commons.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.lannotro.commons.http.adaptor.JsonErrorResponseParser;
import cn.com.lannotro.commons.http.adaptor.JsonResponseParser;
import cn.com.lannotro.commons.json.impl.JacksonParser;
import cn.com.lannotro.commons.stream.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HttpClientDefault against a small server on 127.0.0.1 that echoes what it received. */
public class HttpClientDefaultTest {
    private static HttpServer server;
    private static String base;
    private static HttpClientDefault client;
    /**
     * Headers of the latest request, checked after a call returns.
     */
    private static volatile Headers received;
    /**
     * Count of requests seen, used to prove that a call sent nothing.
     */
    private static volatile int requests;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port, and backlog 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context takes every path under /api/, so /echo, /upload and the special paths all
        // come here.
        server.createContext("/api/", exchange -> {
            requests++;
            received = exchange.getRequestHeaders();
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            // The raw query is null when the URL has none, which is why POST and PUT replies read
            // "null" in the middle.
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body;
            if (path.endsWith("/json")) {
                reply = "[{\"id\":1,\"name\":\"Café\"}]";
            } else if (path.endsWith("/fail")) {
                status = 500;
                reply = "{\"code\":101110,\"message\":\"token expired\"}";
            } else if (path.endsWith("/gone")) {
                status = 404;
                reply = "no such page";
            }
            byte[] bytes = reply.getBytes(UTF_8);
            // The declared length is the UTF-8 byte count, which is larger than the character
            // count for "Café".
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The base already ends in /api, so the client paths below are relative to it.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // The error parser turns JSON error bodies into the code and message checked in
        // errorAnswersBecomeHttpClientExceptions.
        client = new HttpClientDefault(base, new JsonErrorResponseParser(new JacksonParser()));
        // Entity calls need a response parser; without one they fail, as the last error test
        // shows.
        client.setResponseParse(new JsonResponseParser(new JacksonParser()));
        client.setMaxConnections(5, 10);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static HttpHeaders headers() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("X-Auth-Token", "tok");
        return headers;
    }

    /**
     * ids with two values is sent twice; for q, the empty and null values are dropped, so only
     * "Zoë b" is sent, as %C3%AB for ë and + for the space.
     */
    private static HttpParams params() {
        HttpParams params = new HttpParams();
        params.putParam("ids", 1, 2);
        params.putParam("q", "Zoë b", "", null);
        return params;
    }

    @Test
    public void textCallsSendParamsAndHeaders() {
        // GET carries the params in the query and sends no body, so the reply ends in a space.
        assertEquals("GET ids=1&ids=2&q=Zo%C3%AB+b ", client.getText("/echo", headers(), params()));
        // a path that has a query already takes the params after an '&'
        assertEquals("GET page=2&ids=1&ids=2&q=Zo%C3%AB+b ", client.getText("/echo?page=2", headers(), params()));
        assertEquals("tok", received.getFirst("X-Auth-Token"));
        // A path without a leading slash still lands under /api/echo.
        assertEquals("DELETE ids=1&ids=2&q=Zo%C3%AB+b ", client.deleteGetText("echo", headers(), params()));
        // POST sends the params as a form body, so the query is null and the body holds the
        // encoded pairs.
        assertEquals("POST null ids=1&ids=2&q=Zo%C3%AB+b", client.postGetText("/echo", headers(), params()));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", received.getFirst("Content-Type"));
        assertEquals("PUT null ids=1&ids=2&q=Zo%C3%AB+b", client.putGetText("/echo", headers(), params()));
        // Empty params make an empty form body.
        assertEquals("POST null ", client.postGetText("/echo", headers(), new HttpParams()));
    }

    @Test
    public void entitiesAreReadFromJson() {
        // The anonymous TypeReference subclass keeps the generic list-of-maps type for the parser.
        Type type = new TypeReference<List<Map<String, Object>>>() {}.getType();
        List<Map<String, Object>> got = client.getEntity("/json", headers(), null, type);
        assertEquals("Café", got.get(0).get("name"));
        List<Map<String, Object>> posted = client.postGetEntity("/json", headers(), params(), type);
        // Jackson reads the small number as an Integer, which matches the boxed 1.
        assertEquals(1, posted.get(0).get("id"));
        // a body that is not JSON fails as a parse error
        try {
            // The echo reply "PUT null " is not JSON, so parsing fails with the client's
            // parse-error status.
            client.putGetEntity("/echo", null, null, type);
            fail();
        } catch (HttpClientException e) {
            assertEquals(HttpConstants.CLINT_ERROR_STATUS.PARSE_RESPONSE_ERROR, e.getStatusCode());
        }
    }

    @Test
    public void streamsAndSavedFiles() throws Exception {
        assertEquals("GET ids=1&ids=2&q=Zo%C3%AB+b ", StreamUtil.streamToString(client.getStream("/echo", null, params())));
        assertEquals("POST null ids=1&ids=2&q=Zo%C3%AB+b", StreamUtil.streamToString(client.postGetStream("/echo", null, params())));
        // Folders a and b do not exist yet; getSaveStream must create them.
        File saved = new File(tmp.getRoot(), "a/b/get.txt");
        client.getSaveStream("/json", null, null, saved);
        assertEquals("[{\"id\":1,\"name\":\"Café\"}]", new String(Files.readAllBytes(saved.toPath()), UTF_8));
        // Saving to the same file replaces the earlier content.
        client.postSaveStream("/echo", null, params(), saved);
        assertEquals("POST null ids=1&ids=2&q=Zo%C3%AB+b", new String(Files.readAllBytes(saved.toPath()), UTF_8));

        // with a listener each call hands on the running byte count, and a cancel stops the read
        long[] transfer = {0};
        boolean[] cancel = {false};
        StreamListener listener = new StreamListener() {
            public void transfer(long bytes) { transfer[0] = bytes; }
            public void total(long total) { }
            public boolean isCancel() { return cancel[0]; }
            public long getSkipSize() { return 0; }
            public void cancel() { cancel[0] = true; }
        };
        // "GET null " is 9 bytes, so the last count handed on is 9; "POST null " below is 10.
        assertEquals("GET null ", StreamUtil.streamToString(client.getStream("/echo", null, null, listener)));
        assertEquals(9, transfer[0]);
        client.getSaveStream("/json", null, null, saved, listener);
        assertEquals(Files.size(saved.toPath()), transfer[0]);
        assertEquals("POST null ", StreamUtil.streamToString(client.postGetStream("/echo", null, null, listener)));
        assertEquals(10, transfer[0]);
        client.postSaveStream("/echo", null, params(), saved, listener);
        assertEquals(Files.size(saved.toPath()), transfer[0]);
        // After cancel, isCancel returns true, and the next read stops with StreamCancelException.
        listener.cancel();
        try {
            client.getSaveStream("/json", null, null, saved, listener);
            fail();
        } catch (StreamCancelException expected) {
        }
    }

    @Test
    public void multipartUploadSendsParamsFilesAndStreams() throws Exception {
        File file = tmp.newFile("cover.jpg");
        Files.write(file.toPath(), "file bytes".getBytes(UTF_8));
        byte[] stream = "stream bytes".getBytes(UTF_8);
        HttpParams params = new HttpParams();
        params.putParam("title", "Zoë");
        params.putFileParam("cover", file);
        // The stream part is given with its length, 12 bytes here.
        params.putInputStreamParam("data", new HttpParamStream(new ByteArrayInputStream(stream), stream.length));

        String reply = client.multipartPostGetText("/upload", headers(), params);
        // A multipart call sets its own Content-Type, with a boundary.
        assertTrue(received.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        // The echoed body begins with the first boundary line, hence "--" after "POST null ".
        assertTrue(reply, reply.startsWith("POST null --"));
        assertTrue(reply, reply.contains("name=\"title\"") && reply.contains("Zoë"));
        // A file part carries its file name alongside the field name.
        assertTrue(reply, reply.contains("name=\"cover\"; filename=\"cover.jpg\"") && reply.contains("file bytes"));
        assertTrue(reply, reply.contains("name=\"data\"") && reply.contains("stream bytes"));
    }

    @Test
    public void errorAnswersBecomeHttpClientExceptions() throws Exception {
        // The 500 body is JSON, so the error parser takes 101110 and "token expired" from it; the
        // 404 body is not JSON, so the HTTP status and the raw text are kept.
        assertError(101110, "token expired", () -> client.getText("/fail", null, null));
        assertError(404, "no such page", () -> client.postGetText("/gone", null, null));
        // without an error parser a 500 keeps its status and raw body
        HttpClientDefault plain = new HttpClientDefault(base);
        assertError(500, "{\"code\":101110,\"message\":\"token expired\"}", () -> plain.getText("/fail", null, null));
        // an entity call without a response parser fails before sending anything
        int before = requests;
        assertError(0, "Response parser has not been initialized yet.", () -> plain.getEntity("/json", null, null, Map.class));
        // An unchanged count shows the entity call stopped before any request went out.
        assertEquals(before, requests);
    }

    @Test(expected = StreamCancelException.class)
    public void serverDownIsAStreamCancel() throws Exception {
        int port;
        // Binds a free port and closes it at once, so nothing listens there when the client
        // connects.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // The refused connection comes out as a StreamCancelException, not an HttpClientException.
        new HttpClientDefault("http://127.0.0.1:" + port).getText("/echo", null, null);
    }

    /**
     * The status code and message must match, and the exception must carry no cause.
     */
    private static void assertError(int code, String message, Runnable call) {
        try {
            call.run();
            fail();
        } catch (HttpClientException e) {
            assertEquals(code, e.getStatusCode());
            assertEquals(message, e.getMessage());
            assertNull(e.getCause());
        }
    }
}
