package localserver;

import com.evvotec.zeroandroid.http.HostSetting;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend and the print shop's server, which cannot be had here: one small
 * HTTP server on 127.0.0.1 that serves from the data files in stubs/data and keeps what is posted to
 * it. Requests come as {@code /<code host>/<code path>}, the form that
 * {@link HostSetting#rebase(String)} gives the code's URLs. ZeroBackend and ShopBackend add the
 * contexts of the two backends.
 */
public final class LocalServer {
    public static final Gson GSON = new Gson();
    private static LocalServer shared;

    public final HttpServer http;
    public final File dataDir;
    public final String origin;

    private LocalServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        ZeroBackend.install(this);
        ShopBackend.install(this);
        http.start();
    }

    /** Starts the server once on a free port and points {@link HostSetting} at it. */
    public static synchronized LocalServer startShared() throws IOException {
        if (shared == null) {
            shared = new LocalServer(0, new File("stubs/data"));
            System.setProperty(HostSetting.PROPERTY, shared.origin);
        }
        return shared;
    }

    /** The server alone: {@code LocalServer [port] [data dir]}. */
    public static void main(String[] args) throws IOException {
        LocalServer server = new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8123,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("local server at " + server.origin);
    }

    /** A URL of this server for a path of one of the code's hosts, e.g. url("app-backend.example", "/files/a.png"). */
    public String url(String host, String path) {
        return origin + "/" + host + path;
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The query string and a url-encoded body, as one map. */
    public static Map<String, String> params(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static void sendJson(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }
}
