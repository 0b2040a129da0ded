package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The print shop's server (BaseApiClient, HttpUtils) on the local server (see LocalServer). */
final class ShopBackend {
    private ShopBackend() {
    }

    static void install(LocalServer server) {
        installUploads(server);
    }

    // --- uploads (issue 9): the photo storage (NOS) and the order's images ---

    /** Upload token -> "bucket/object" that it allows. */
    private static final Map<String, String> UPLOAD_TOKENS = new ConcurrentHashMap<>();
    /** "bucket/object" -> the file's bytes. */
    private static final Map<String, byte[]> STORED_FILES = new ConcurrentHashMap<>();
    /** The image sets posted by submitImage, oldest first. */
    static final List<Map<String, String>> SUBMITTED_IMAGES = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static void installUploads(final LocalServer server) {
        server.http.createContext("/api.shop.example/v1.1/img/upload/genToken.api", ex -> {
            Map<String, String> params = LocalServer.params(ex, LocalServer.body(ex));
            String object = "quarorix/" + UUID.randomUUID() + "." + ("png".equals(params.get("fileExt")) ? "png" : "jpg");
            String token = UUID.randomUUID().toString();
            UPLOAD_TOKENS.put(token, "photos/" + object);
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("uploadToken", token);
            response.put("bucketName", "photos");
            response.put("objectName", object);
            LocalServer.sendJson(ex, reply(200, response));
        });
        server.http.createContext("/nos.shop.example/", ex -> storage(server, ex));
    }

    /** PUT with the token that genToken gave for that object stores it; GET gives it back. */
    private static void storage(LocalServer server, HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/nos.shop.example/".length());
        if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
            byte[] data = LocalServer.body(ex);
            String token = ex.getRequestHeaders().getFirst("x-nos-token");
            if (token == null || !key.equals(UPLOAD_TOKENS.remove(token)) || data.length == 0) {
                LocalServer.send(ex, 403, "application/json", "{\"meta\":{\"status\":403}}".getBytes("UTF-8"));
                return;
            }
            STORED_FILES.put(key, data);
            Map<String, Object> response = new LinkedHashMap<>();
            response.put("url", server.url("nos.shop.example", "/" + key));
            LocalServer.sendJson(ex, reply(200, response));
            return;
        }
        byte[] data = STORED_FILES.get(key);
        if (data == null) {
            LocalServer.send(ex, 404, "text/plain", new byte[0]);
        } else {
            LocalServer.send(ex, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", data);
        }
    }

    /** update.api method=submitImage: the order's images, each uploaded here before; hasConsign counts the addresses. */
    static Map<String, Object> submitImage(Map<String, String> params, int consignCount) {
        for (String url : params.getOrDefault("images", "").split(",")) {
            int at = url.indexOf("/nos.shop.example/");
            if (at < 0 || !STORED_FILES.containsKey(url.substring(at + "/nos.shop.example/".length()))) {
                return reply(400, Collections.singletonMap("msg", "image not uploaded: " + url));
            }
        }
        SUBMITTED_IMAGES.add(new LinkedHashMap<>(params));
        return reply(200, Collections.singletonMap("hasConsign", consignCount));
    }

    private static Map<String, Object> reply(int status, Object response) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("status", status);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("meta", meta);
        reply.put("response", response);
        return reply;
    }
}
