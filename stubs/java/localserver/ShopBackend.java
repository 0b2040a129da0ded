package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The print shop's server (BaseApiClient, HttpUtils) on the local server (see LocalServer).
 * {@code show.api} and {@code update.api} take the method and its values as a form and answer
 * {@code {"meta":{"status","msg"},"response":{...}}}. The home list, the columns and the products come
 * from stubs/data/shop/catalogue.json; its images (the names in an entry's images, the relative
 * {@code images/} paths in its attributes) are the files of stubs/data/shop/images, served under
 * {@code nos.shop.example/catalogue/}. A request with a user token that the server does not know
 * gets status 403 unless it asks to check the token remotely ({@code checkRemote=1}), which
 * accepts it (the host's accounts stand behind it).
 */
final class ShopBackend {
    /** The API hosts of the code: BaseApiClient.YIN_API_URL and HttpUtils.API_URL. */
    private static final String[] API_ROOTS = {"/api.service.example/v1.1/yin/", "/api.shop.example/v1.1/yin/"};
    private static final String IMAGES = "/nos.shop.example/catalogue/";

    /** A method of show.api or update.api: the form in, the response object out (null: unknown entry). */
    interface Method {
        JsonObject answer(Map<String, String> form) throws IOException;
    }

    static final Map<String, Method> SHOW = new HashMap<>();
    static final Map<String, Method> UPDATE = new HashMap<>();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private static LocalServer server;
    private static JsonObject catalogue;

    private ShopBackend() {
    }

    static void install(LocalServer server) {
        ShopBackend.server = server;
        for (String root : API_ROOTS) {
            server.http.createContext(root + "show.api", api(SHOW));
            server.http.createContext(root + "update.api", api(UPDATE));
        }
        server.http.createContext(IMAGES, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String name = ex.getRequestURI().getPath().substring(IMAGES.length());
                File file = new File(server.dataDir, "shop/images/" + name);
                if (name.contains("..") || !file.isFile()) {
                    LocalServer.send(ex, 404, "text/plain", new byte[0]);
                } else {
                    LocalServer.send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                }
            }
        });
        SHOW.put("home", new Method() {
            @Override
            public JsonObject answer(Map<String, String> form) throws IOException {
                JsonObject home = new JsonObject();
                home.add("homeProductList", products(catalogue().getAsJsonArray("home")));
                JsonObject response = new JsonObject();
                response.add("home", home);
                return response;
            }
        });
        SHOW.put("column", new Method() {
            @Override
            public JsonObject answer(Map<String, String> form) throws IOException {
                for (JsonElement column : catalogue().getAsJsonArray("columns")) {
                    JsonObject c = column.getAsJsonObject();
                    if (c.get("id").getAsString().equals(form.get("homeColumnId"))) {
                        JsonObject response = new JsonObject();
                        response.add("columns", products(c.getAsJsonArray("entries")));
                        response.addProperty("title", c.get("title").getAsString());
                        return response;
                    }
                }
                return null;
            }
        });
        SHOW.put("product", new Method() {
            @Override
            public JsonObject answer(Map<String, String> form) throws IOException {
                JsonObject entry = entry(form.get("homeProductId"));
                if (entry == null || !entry.has("productInfo")) {
                    return null;
                }
                JsonObject response = new JsonObject();
                response.add("homeProduct", product(entry));
                addRestriction(response, entry);
                return response;
            }
        });
        installUploads(server);
    }

    /**
     * A flash-sale product tells whether it may be bought now: -1 not started (with its start),
     * -2 sold out, 1 open (the message is its price). Other products are not restricted (2).
     */
    private static void addRestriction(JsonObject response, JsonObject entry) {
        JsonObject info = entry.getAsJsonObject("productInfo");
        int code = 2;
        String msg = "";
        if (info.has("isSpike") && info.get("isSpike").getAsBoolean()) {
            if (System.currentTimeMillis() < info.get("spikeTime").getAsLong()) {
                code = -1;
                msg = "即将开抢";
            } else if (entry.get("stock").getAsInt() <= 0) {
                code = -2;
                msg = "已抢光";
            } else {
                code = 1;
                msg = "¥" + entry.get("price").getAsString();
            }
        }
        response.addProperty("restrictedProductCode", code);
        response.addProperty("restrictedProductMsg", msg);
    }

    private static HttpHandler api(final Map<String, Method> methods) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = LocalServer.params(ex, LocalServer.body(ex));
                String token = ex.getRequestHeaders().getFirst("YINTOKEN");
                JsonObject reply = new JsonObject();
                JsonObject meta = new JsonObject();
                reply.add("meta", meta);
                Method method = methods.get(form.get("method"));
                if (token != null && !token.isEmpty() && !TOKENS.contains(token) && !"1".equals(form.get("checkRemote"))) {
                    meta.addProperty("status", 403);
                    meta.addProperty("msg", "token expired");
                } else if (method == null) {
                    meta.addProperty("status", 400);
                    meta.addProperty("msg", "unknown method " + form.get("method"));
                } else {
                    if (token != null && !token.isEmpty()) {
                        TOKENS.add(token);
                    }
                    JsonObject response = method.answer(form);
                    meta.addProperty("status", response == null ? 404 : 200);
                    meta.addProperty("msg", response == null ? "not found" : "");
                    reply.add("response", response == null ? new JsonObject() : response);
                }
                LocalServer.sendJson(ex, reply);
            }
        };
    }

    /** The catalogue, with its image paths made this server's URLs. */
    static synchronized JsonObject catalogue() throws IOException {
        if (catalogue == null) {
            String text = new String(Files.readAllBytes(new File(server.dataDir, "shop/catalogue.json").toPath()),
                    StandardCharsets.UTF_8);
            catalogue = new JsonParser().parse(text.replace("images/", server.url("nos.shop.example", "/catalogue/")))
                    .getAsJsonObject();
        }
        return catalogue;
    }

    static JsonObject entry(String id) throws IOException {
        for (JsonElement e : catalogue().getAsJsonArray("entries")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray products(JsonArray ids) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            list.add(product(entry(id.getAsString())));
        }
        return list;
    }

    /** An entry as the app reads it: imageUrls is a JSON string of [{url}], first the home image. */
    static JsonObject product(JsonObject entry) {
        JsonObject product = entry.deepCopy();
        JsonArray urls = new JsonArray();
        for (JsonElement image : product.remove("images").getAsJsonArray()) {
            JsonObject url = new JsonObject();
            url.addProperty("url", server.url("nos.shop.example", "/catalogue/" + image.getAsString()));
            urls.add(url);
        }
        product.addProperty("imageUrls", urls.toString());
        return product;
    }

    // --- uploads (issue 9): the photo storage (NOS) and the order's images ---

    /** Upload token -> "bucket/object" that it allows. */
    private static final Map<String, String> UPLOAD_TOKENS = new ConcurrentHashMap<>();
    /** "bucket/object" -> the file's bytes. */
    private static final Map<String, byte[]> STORED_FILES = new ConcurrentHashMap<>();
    /** The image sets posted by submitImage, oldest first. */
    static final List<Map<String, String>> SUBMITTED_IMAGES = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /**
     * genToken.api gives a token for one new object; a PUT of the file to
     * {@code nos.shop.example/<bucket>/<object>} with it stores the file, a GET gives it back.
     * update.api's submitImage takes the order's images, each stored here before.
     */
    private static void installUploads(final LocalServer server) {
        server.http.createContext("/api.shop.example/v1.1/img/upload/genToken.api", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> params = LocalServer.params(ex, LocalServer.body(ex));
                String object = "quarorix/" + UUID.randomUUID() + ("png".equals(params.get("fileExt")) ? ".png" : ".jpg");
                String token = UUID.randomUUID().toString();
                UPLOAD_TOKENS.put(token, "photos/" + object);
                JsonObject response = new JsonObject();
                response.addProperty("uploadToken", token);
                response.addProperty("bucketName", "photos");
                response.addProperty("objectName", object);
                LocalServer.sendJson(ex, reply(200, response));
            }
        });
        server.http.createContext("/nos.shop.example/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                storage(ex);
            }
        });
        UPDATE.put("submitImage", new Method() {
            @Override
            public JsonObject answer(Map<String, String> form) {
                for (String url : form.getOrDefault("images", "").split(",")) {
                    int at = url.indexOf("/nos.shop.example/");
                    if (at < 0 || !STORED_FILES.containsKey(url.substring(at + "/nos.shop.example/".length()))) {
                        return null;
                    }
                }
                SUBMITTED_IMAGES.add(new HashMap<>(form));
                JsonObject response = new JsonObject();
                response.addProperty("hasConsign", 0);
                return response;
            }
        });
    }

    private static void storage(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/nos.shop.example/".length());
        if ("PUT".equals(ex.getRequestMethod())) {
            byte[] data = LocalServer.body(ex);
            String token = ex.getRequestHeaders().getFirst("x-nos-token");
            if (token == null || !key.equals(UPLOAD_TOKENS.remove(token)) || data.length == 0) {
                LocalServer.sendJson(ex, reply(403, new JsonObject()));
                return;
            }
            STORED_FILES.put(key, data);
            JsonObject response = new JsonObject();
            response.addProperty("url", server.url("nos.shop.example", "/" + key));
            LocalServer.sendJson(ex, reply(200, response));
        } else if (STORED_FILES.containsKey(key)) {
            LocalServer.send(ex, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", STORED_FILES.get(key));
        } else {
            LocalServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static JsonObject reply(int status, JsonObject response) {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        reply.add("response", response);
        return reply;
    }
}
