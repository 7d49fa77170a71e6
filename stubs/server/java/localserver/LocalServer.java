package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local replacement of the social networks' servers: one HTTPS server on 127.0.0.1:443 that
 * answers each replaced host (see ../hosts) by the request's Host header. Each network is a
 * handler of its own, whose state comes from a seed file (resources/seed) and lives in memory;
 * media.test serves plain placeholder images. The key store is the one the build makes with
 * keytool (target/localserver.jks), which the app's JVM also has as its trust store.
 */
public final class LocalServer {

    private static final Map<String, HttpHandler> HOSTS = new HashMap<>();
    private static final Gson GSON = new Gson();

    private LocalServer() {
    }

    /** Starts the server once per JVM (test classes may each ask for it). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("localserver.started") != null) return;
        route(LocalServer::media, "media.test");
        route(new VkServer(), "api.vk.com", "oauth.vk.com");
        route(new TwitterServer(), "api.twitter.com", "cdn.syndication.twimg.com");
        route(new InstagramServer(), "www.instagram.com", "i.instagram.com");
        route(new YouTubeServer(), "www.googleapis.com", "www.youtube.com");
        route(new RedditServer(), "www.reddit.com", "oauth.reddit.com");
        route(new FeedlyServer(), "cloud.feedly.com", "logo.clearbit.com");

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // The JDK's TLS sets up its named groups once, through the first provider of EC
        // parameters; under Robolectric that is Conscrypt, which can't, so they are set up here
        // without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) Security.removeProvider(conscrypt.getName());
        ssl.createSSLEngine();
        if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", LocalServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "localserver");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("localserver.started", "true");
    }

    private static void route(HttpHandler handler, String... hosts) {
        for (String host : hosts) HOSTS.put(host, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            HttpHandler handler = HOSTS.get(host(exchange));
            if (handler == null) send(exchange, 404, "text/plain", "no such host");
            else handler.handle(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The host the request was sent to, without its port. */
    public static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? "" : host.replaceFirst(":\\d+$", "");
    }

    /** Media host: /photo/..., /avatar/..., /video/... answer that kind's placeholder image. */
    private static void media(HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().split("/")[1];
        InputStream image = LocalServer.class.getResourceAsStream("/media/" + kind + ".png");
        if (image == null) {
            send(exchange, 404, "text/plain", "no such media");
            return;
        }
        try (InputStream in = image) {
            send(exchange, 200, "image/png", read(in));
        }
    }

    /** The seed file resources/seed/NAME.json. */
    public static JsonObject seed(String name) {
        InputStream in = LocalServer.class.getResourceAsStream("/seed/" + name + ".json");
        return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The request's body as text (kept as the request's body, so that it can be read again). */
    public static String body(HttpExchange exchange) throws IOException {
        // not kept as an attribute: an exchange's attributes are its context's, shared by all requests
        byte[] body = read(exchange.getRequestBody());
        exchange.setStreams(new ByteArrayInputStream(body), null);
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The query's parameters and, for a form post, the body's. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) decode(body(exchange), params);
        return params;
    }

    private static void decode(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The value of the request's cookie NAME, or null. */
    public static String cookie(HttpExchange exchange, String name) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) return null;
        for (String cookie : cookies.split(";\\s*")) {
            if (cookie.startsWith(name + "=")) return cookie.substring(name.length() + 1);
        }
        return null;
    }

    public static void json(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(json));
    }

    public static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/html", "");
    }

    public static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
