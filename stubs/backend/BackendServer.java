/*
 * Stand-in for the app's backend (a server this project can't reach): one small HTTPS server that
 * answers every endpoint the app calls, on ports 11512 (REST) and 17070 (chat, with the STOMP web
 * socket of ChatBroker served through OkHttp's MockWebServer), computing each
 * answer from what it holds in memory (Store). The app's placeholder host names reach it through
 * -Djdk.net.hosts.file (stubs/hosts); its certificate is made at build time by keytool.
 * Run alone with: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    public static final int[] PORTS = {11512, 17070};

    private static BackendServer running;

    public final Store store = new Store();
    /** Each request handled, as "METHOD path", oldest first. */
    public final java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    /** When set, each request is printed with the status it was answered with. */
    public static volatile boolean log;
    private final ChatBroker chat = new ChatBroker(store);
    private final Api api = new Api(store, chat);
    private final List<HttpsServer> servers = new ArrayList<>();

    /** The server of this process, started on first use. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            BackendServer server = new BackendServer();
            for (int port : PORTS) {
                server.listen(port);
            }
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend listening on 127.0.0.1 ports 11512 and 17070");
    }

    private void listen(int port) throws IOException {
        if (port == 17070) {
            listenWithChat(port);
            return;
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
    }

    /** The chat port: the same endpoints over HTTPS, and the STOMP web socket at /ws/websocket. */
    private void listenWithChat(int port) throws IOException {
        MockWebServer server = new MockWebServer();
        server.useHttps(sslContext().getSocketFactory(), false);
        server.setProtocols(List.of(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                if (recorded.getPath().startsWith("/ws/websocket")) {
                    return new MockResponse().withWebSocketUpgrade(chat.session());
                }
                Response response = respond(recorded.getMethod(), URI.create(recorded.getPath()),
                        recorded.getHeader("Authorization"), recorded.getHeader("Content-Type"), recorded.getBody().readByteArray());
                return new MockResponse().setResponseCode(response.status)
                        .setHeader("Content-Type", response.contentType())
                        .setBody(new Buffer().write(response.bytes()));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    /** The answer to one request; one that can't be read or answered gets 400. */
    private Response respond(String method, URI uri, String authorization, String contentType, byte[] body) {
        try {
            Request request = Request.parse(method, uri, authorization, contentType, body);
            Response response = api.answer(request);
            requests.add(request.method + " " + request.path);
            if (log) {
                System.out.println("backend: " + request.method + " " + request.path + " -> " + response.status);
            }
            return response;
        } catch (JSONException | RuntimeException e) {
            return Response.error(400, "-1", String.valueOf(e.getMessage()));
        }
    }

    /** The TLS of the backend's certificate, which the app's trust store accepts. */
    public static SSLContext sslContext() throws IOException {
        String path = System.getProperty("backend.keystore", "target/backend.p12");
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("Cannot load the backend keystore " + path, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response = respond(exchange.getRequestMethod(), exchange.getRequestURI(),
                exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Content-Type"),
                Request.readAll(exchange.getRequestBody()));
        byte[] body = response.bytes();
        exchange.getResponseHeaders().set("Content-Type", response.contentType());
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One parsed request: method, path, parameters from the query or body, files, bearer token. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final String token;
        public final JSONObject json;

        private Request(String method, String path, String token, JSONObject json) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.json = json;
        }

        static Request parse(String method, URI uri, String authorization, String contentTypeHeader, byte[] body) throws JSONException {
            String token = authorization != null && authorization.startsWith("Bearer ")
                    ? authorization.substring("Bearer ".length()) : null;
            String text = new String(body, StandardCharsets.UTF_8);
            String contentType = String.valueOf(contentTypeHeader);
            JSONObject json = null;
            if (text.trim().startsWith("{")) {
                json = new JSONObject(text);
            }
            Request request = new Request(method, uri.getPath(), token, json);
            request.parseForm(uri.getRawQuery());
            if (json != null) {
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    request.params.put(key, json.optString(key));
                }
            } else if (contentType.startsWith("multipart/form-data")) {
                request.parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()));
            } else {
                request.parseForm(text);
            }
            return request;
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (headers.contains("filename=")) {
                    files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            String value = params.get(name);
            try {
                return value == null ? fallback : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** A status and a JSON body. */
    public static final class Response {
        public final int status;
        public final String body;
        /** An image answered as it was uploaded. */
        public final byte[] raw;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
            this.raw = null;
        }

        Response(byte[] raw) {
            this.status = 200;
            this.body = "";
            this.raw = raw;
        }

        /** The body as sent: the image, or the JSON text. */
        byte[] bytes() {
            return raw != null ? raw : body.getBytes(StandardCharsets.UTF_8);
        }

        String contentType() {
            return raw != null ? "image/jpeg" : "application/json; charset=utf-8";
        }

        static Response ok(Object json) {
            return new Response(200, json == null ? "" : json.toString());
        }

        static Response error(int status, String code, String message) {
            try {
                return new Response(status, new JSONObject().put("resultcode", code).put("resultmsg", message).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
