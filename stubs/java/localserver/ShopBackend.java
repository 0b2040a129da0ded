/*
 * Serves the shop API on the local HttpServer, keeping all of its state in static fields for the
 * life of the process. install must run first, because catalogue(), product(), the order methods
 * and the storage handler all read the server it sets. Each API request goes through one handler
 * that parses the form, checks the YINTOKEN header, looks the method up in SHOW or UPDATE and
 * wraps the result in meta and response. A user's cart is built from their latest submitImage or
 * set by copyOrder, and the order methods reprice it through price().
 */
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
public final class ShopBackend {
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
        installOrders();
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
                // A token the server has not seen is refused unless checkRemote is 1. A token is
                // remembered only once a call with a known method is accepted, so the first call
                // that carries a new token must also carry checkRemote=1. Without a token, the
                // user key is the BUYERID header, or the text "null" when that header is missing
                // too.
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
                    form.put("user", token != null && !token.isEmpty() ? token : String.valueOf(ex.getRequestHeaders().getFirst("BUYERID")));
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
            // The replacement runs over the whole raw text before parsing, so it changes every
            // occurrence of images/, not only the image fields. The parsed result is then cached,
            // so later edits to the file are not seen.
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

    // --- uploads: the photo storage (NOS) and the order's images ---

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
                response.addProperty("hasConsign", shopper(form).consigns.size());
                return response;
            }
        });
    }

    private static void storage(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/nos.shop.example/".length());
        if ("PUT".equals(ex.getRequestMethod())) {
            byte[] data = LocalServer.body(ex);
            String token = ex.getRequestHeaders().getFirst("x-nos-token");
            // Removing the token makes it good for one PUT only, and only for the exact key it was
            // issued for. A PUT with an empty body is refused, but its token has still been
            // removed.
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

    // --- addresses, orders and coupons: kept per user (token, else buyer id) ---

    /** What the server keeps for one user. */
    static final class Shopper {
        final List<JsonObject> consigns = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
        final List<JsonObject> couponCodes = new ArrayList<>();
        final Set<String> redeemed = new java.util.HashSet<>();
        /** The order being confirmed (made from the last submitImage, or a copied order), and its source. */
        JsonObject cart;
        Object cartSource;
    }

    private static final Map<String, Shopper> SHOPPERS = new ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicLong IDS = new java.util.concurrent.atomic.AtomicLong(1);

    static Shopper shopper(Map<String, String> form) {
        return SHOPPERS.computeIfAbsent(String.valueOf(form.get("user")), k -> new Shopper());
    }

    /**
     * The shop's back office, which the app does not reach: an order of the user (token) for a
     * product of the catalogue, in a status (e.g. 3 shipped, with its parcel number).
     */
    public static synchronized long addOrder(String user, long productId, int status, String deliveryNum) throws IOException {
        Map<String, String> submitted = new HashMap<>();
        submitted.put("productId", String.valueOf(productId));
        submitted.put("images", server.url("nos.shop.example", "/catalogue/p1_home.png"));
        JsonObject order = newOrder(submitted);
        order.addProperty("status", status);
        order.addProperty("deliveryNum", deliveryNum);
        order.addProperty("receiverName", "收货人");
        price(order);
        SHOPPERS.computeIfAbsent(user, k -> new Shopper()).orders.add(0, order);
        return order.get("id").getAsLong();
    }

    private static JsonObject find(List<JsonObject> list, long id) {
        for (JsonObject item : list) {
            if (item.get("id").getAsLong() == id) {
                return item;
            }
        }
        return null;
    }

    private static long id(Map<String, String> form, String key) {
        try {
            return Long.parseLong(form.get(key));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JsonObject code(int code, String msg) {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("msg", msg);
        return response;
    }

    private static void put(Map<String, Method> methods, String name, Method method) {
        methods.put(name, new Method() {
            @Override
            public JsonObject answer(Map<String, String> form) throws IOException {
                // Every method added through put runs under the class lock. That is the same lock
                // that addOrder and catalogue() take, so the Shopper lists and carts are never
                // changed by two requests at once.
                synchronized (ShopBackend.class) {
                    return method.answer(form);
                }
            }
        });
    }

    private static void installOrders() {
        // the customer service page that the order list opens in the shop's browser
        server.http.createContext("/www.photo-shop.example/yin/photo/contact", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String order = String.valueOf(LocalServer.params(ex, new byte[0]).get("orderId")).replaceAll("\\D", "");
                LocalServer.send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>联系客服</title></head><body>"
                        + "<p>订单 " + order + "</p><p>客服电话 400-000-0000</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        });
        put(SHOW, "consigns", form -> list("consigns", shopper(form).consigns, form));
        put(UPDATE, "saveConsign", form -> {
            Shopper shopper = shopper(form);
            for (String key : new String[]{"receiverName", "receiverPhone", "receiverPro", "receiverCity", "receiverReg", "receiverAddress"}) {
                if (form.get(key) == null || form.get(key).trim().isEmpty()) {
                    return code(0, "收货信息不完整");
                }
            }
            JsonObject consign = find(shopper.consigns, id(form, "consignId"));
            if (consign == null) {
                consign = new JsonObject();
                consign.addProperty("id", IDS.getAndIncrement());
                consign.addProperty("isDefault", shopper.consigns.isEmpty());
                shopper.consigns.add(0, consign);
            }
            for (String key : new String[]{"receiverName", "receiverPhone", "receiverPro", "receiverCity", "receiverReg", "receiverAddress"}) {
                consign.addProperty(key, form.get(key));
            }
            JsonObject response = code(1, "");
            response.add("consign", consign);
            return response;
        });
        put(UPDATE, "selectConsign", form -> {
            Shopper shopper = shopper(form);
            JsonObject consign = find(shopper.consigns, id(form, "consignId"));
            if (consign == null) {
                return null;
            }
            for (JsonObject c : shopper.consigns) {
                c.addProperty("isDefault", c == consign);
            }
            return new JsonObject();
        });
        put(UPDATE, "removeConsign", form -> {
            Shopper shopper = shopper(form);
            JsonObject consign = find(shopper.consigns, id(form, "consignId"));
            if (consign == null) {
                return null;
            }
            shopper.consigns.remove(consign);
            JsonObject def = defaultConsign(shopper);
            if (def == null && !shopper.consigns.isEmpty()) {
                def = shopper.consigns.get(0);
                def.addProperty("isDefault", true);
            }
            JsonObject response = new JsonObject();
            response.addProperty("defaultConsignId", def == null ? 0 : def.get("id").getAsLong());
            return response;
        });

        put(SHOW, "order", form -> {
            Shopper shopper = shopper(form);
            JsonObject cart = cart(shopper);
            if (cart == null) {
                return null;
            }
            JsonObject consign = defaultConsign(shopper);
            if (consign != null && (!cart.has("receiverName") || !"0".equals(form.get("needUpdateConsign")))) {
                for (String key : new String[]{"receiverName", "receiverPhone", "receiverPro", "receiverCity", "receiverReg", "receiverAddress"}) {
                    cart.add(key, consign.get(key));
                }
            }
            price(cart);
            JsonObject response = new JsonObject();
            response.add("order", cart);
            response.addProperty("couponCodeNum", shopper.couponCodes.size());
            JsonObject valid = new JsonObject();
            valid.addProperty("code", cart.has("couponCode") ? 1 : 0);
            response.add("couponCodeValid", valid);
            return response;
        });
        put(UPDATE, "updateProductNum", form -> {
            JsonObject cart = cart(shopper(form));
            int num = (int) id(form, "productNum");
            if (cart == null || num < 1) {
                return null;
            }
            cart.getAsJsonArray("products").get(0).getAsJsonObject().addProperty("num", num);
            price(cart);
            return new JsonObject();
        });
        put(UPDATE, "submitOrder", form -> {
            Shopper shopper = shopper(form);
            JsonObject cart = cart(shopper);
            if (cart == null || !cart.has("receiverName")) {
                return null;
            }
            price(cart);
            if (cart.has("couponCode")) {
                shopper.couponCodes.remove(find(shopper.couponCodes, cart.getAsJsonObject("couponCode").get("id").getAsLong()));
            }
            cart.addProperty("createTime", System.currentTimeMillis());
            shopper.orders.add(0, cart);
            shopper.cart = null;
            // An order whose amount is 0.00, for example when a coupon covers it, is marked paid
            // (status 1) at once. It is answered with code 2 and no payment body.
            if (cart.get("amount").getAsBigDecimal().signum() <= 0) {
                cart.addProperty("status", 1);
                return code(2, "");
            }
            JsonObject response = code(1, "");
            response.addProperty("body", payBody(cart));
            return response;
        });
        put(UPDATE, "payOrder", form -> {
            JsonObject order = find(shopper(form).orders, id(form, "orderId"));
            if (order == null || order.get("status").getAsInt() != 0) {
                return code(0, "订单无法支付");
            }
            JsonObject response = code(1, "");
            response.addProperty("body", payBody(order));
            return response;
        });
        put(UPDATE, "getOrderStatus", form -> {
            JsonObject order = find(shopper(form).orders, id(form, "orderId"));
            if (order == null) {
                return null;
            }
            JsonObject response = new JsonObject();
            response.addProperty("status", order.get("status").getAsInt() > 0 ? 1 : 0);
            return response;
        });
        put(SHOW, "orders", form -> {
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject order : shopper(form).orders) {
                if (order.get("deleteStatus").getAsInt() == 0) {
                    shown.add(order);
                }
            }
            return list("orders", shown, form);
        });
        put(UPDATE, "finishOrder", form -> {
            JsonObject order = find(shopper(form).orders, id(form, "orderId"));
            if (order == null || order.get("status").getAsInt() != 3) {
                return null;
            }
            order.addProperty("status", 4);
            order.addProperty("receiveTime", System.currentTimeMillis());
            return new JsonObject();
        });
        put(UPDATE, "deleteOrder", form -> {
            JsonObject order = find(shopper(form).orders, id(form, "orderId"));
            int status = order == null ? 0 : order.get("status").getAsInt();
            // A missing order reads as status 0 here, so it gives null like an order in any status
            // other than 4, 5 or -100.
            if (status != 4 && status != 5 && status != -100) {
                return null;
            }
            order.addProperty("deleteStatus", 1);
            return new JsonObject();
        });
        put(UPDATE, "copyOrder", form -> {
            Shopper shopper = shopper(form);
            JsonObject order = find(shopper.orders, id(form, "orderId"));
            if (order == null) {
                return null;
            }
            JsonObject cart = order.deepCopy();
            cart.remove("couponCode");
            cart.remove("deliveryNum");
            cart.remove("receiverName");
            cart.addProperty("id", IDS.getAndIncrement());
            cart.addProperty("status", 0);
            shopper.cart = cart;
            return new JsonObject();
        });

        put(SHOW, "coupons", form -> {
            Shopper shopper = shopper(form);
            JsonObject response = list("couponCodes", shopper.couponCodes, form);
            JsonObject cart = cart(shopper);
            if (cart != null && cart.has("couponCode")) {
                response.add("selectedCouponCode", cart.get("couponCode"));
            }
            return response;
        });
        put(SHOW, "mycoupons", form -> list("couponCodes", shopper(form).couponCodes, form));
        put(UPDATE, "selectCoupon", form -> {
            Shopper shopper = shopper(form);
            JsonObject cart = cart(shopper);
            JsonObject code = find(shopper.couponCodes, id(form, "codeId"));
            if (cart == null) {
                return null;
            }
            cart.remove("couponCode");
            if (code != null) {
                cart.add("couponCode", code);
            }
            price(cart);
            JsonObject response = new JsonObject();
            response.addProperty("couponCodeValid", code != null ? 1 : 0);
            return response;
        });
        put(UPDATE, "exchangeCoupon", form -> {
            Shopper shopper = shopper(form);
            String code = String.valueOf(form.get("code")).trim().toUpperCase();
            JsonObject coupons = new JsonParser().parse(new String(Files.readAllBytes(
                    new File(server.dataDir, "shop/coupons.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject response = new JsonObject();
            if (!coupons.has(code) || !shopper.redeemed.add(code)) {
                response.addProperty("sign", -1);
                response.addProperty("msg", "优惠码无效或已兑换");
                return response;
            }
            JsonObject couponCode = new JsonObject();
            couponCode.addProperty("id", IDS.getAndIncrement());
            couponCode.add("coupon", coupons.get(code));
            shopper.couponCodes.add(0, couponCode);
            response.addProperty("sign", "1".equals(form.get("checkProduct")) && cart(shopper) == null ? 0 : 1);
            response.add("couponCode", couponCode);
            return response;
        });
    }

    private static JsonObject list(String name, List<JsonObject> items, Map<String, String> form) {
        // An offset that is missing, unparseable or negative becomes 0. A missing limit shows
        // every item, while an unparseable limit reads as -1 and gives an empty page. For example,
        // offset 10 and limit 10 over 15 items returns items 10 to 14.
        int offset = (int) Math.max(0, id(form, "offset"));
        long limit = form.containsKey("limit") ? id(form, "limit") : items.size();
        JsonArray page = new JsonArray();
        for (int i = offset; i < items.size() && i < offset + limit; i++) {
            page.add(items.get(i));
        }
        JsonObject response = new JsonObject();
        response.add(name, page);
        return response;
    }

    private static JsonObject defaultConsign(Shopper shopper) {
        for (JsonObject consign : shopper.consigns) {
            if (consign.get("isDefault").getAsBoolean()) {
                return consign;
            }
        }
        return null;
    }

    /** The order being confirmed: a copied order, else one made from the user's last submitImage. */
    private static JsonObject cart(Shopper shopper) throws IOException {
        Map<String, String> last = null;
        synchronized (SUBMITTED_IMAGES) {
            for (Map<String, String> submitted : SUBMITTED_IMAGES) {
                // Scanning the whole list keeps the last submission whose user maps to this
                // shopper. cartSource is compared by identity, so a new cart is made only when a
                // newer submission appears, and a cart from copyOrder stays until the user submits
                // images again.
                if (submitted.get("user") != null && SHOPPERS.get(submitted.get("user")) == shopper) {
                    last = submitted;
                }
            }
        }
        if (last != null && shopper.cartSource != last) {
            shopper.cartSource = last;
            shopper.cart = newOrder(last);
        }
        return shopper.cart;
    }

    private static JsonObject newOrder(Map<String, String> submitted) throws IOException {
        JsonObject entry = null;
        for (JsonElement e : catalogue().getAsJsonArray("entries")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("productId") && o.get("productId").getAsString().equals(submitted.get("productId"))) {
                entry = o;
            }
        }
        if (entry == null) {
            return null;
        }
        JsonObject info = entry.getAsJsonObject("productInfo").deepCopy();
        info.addProperty("retailPrice", entry.get("price").getAsString());
        JsonArray images = new JsonArray();
        for (String url : submitted.getOrDefault("images", "").split(",")) {
            images.add(url);
        }
        JsonObject content = new JsonObject();
        content.addProperty("thumbnail", submitted.get("thumbnail"));
        content.add("images", images);
        content.addProperty("totalImageNum", images.size());
        JsonObject line = new JsonObject();
        line.addProperty("productId", entry.get("productId").getAsLong());
        line.addProperty("productName", entry.get("productName").getAsString());
        line.addProperty("num", 1);
        line.addProperty("orderProductSize", images.size());
        line.add("product", info);
        line.add("yinProductContent", content);
        JsonArray products = new JsonArray();
        products.add(line);
        JsonObject order = new JsonObject();
        order.addProperty("id", IDS.getAndIncrement());
        order.addProperty("status", 0);
        order.addProperty("deleteStatus", 0);
        order.addProperty("createTime", System.currentTimeMillis());
        order.addProperty("deliveryPrice", "0.00");
        order.addProperty("isPayDelivery", false);
        order.add("products", products);
        return order;
    }

    /** Line price (a print of 6-inch photos is priced per photo), times the count, less the coupon. */
    private static void price(JsonObject order) {
        JsonObject line = order.getAsJsonArray("products").get(0).getAsJsonObject();
        JsonObject info = line.getAsJsonObject("product");
        java.math.BigDecimal unit = info.get("retailPrice").getAsBigDecimal();
        // For example, with productType 1, retailPrice 0.50, 20 images and num 2, the unit price
        // is 10.00 and the amount is 20.00. A coupon whose derate is 25 would take that below
        // zero, so it is clamped to 0.00.
        if (info.get("productType").getAsInt() == 1) {
            unit = unit.multiply(java.math.BigDecimal.valueOf(line.get("orderProductSize").getAsInt()));
        }
        line.addProperty("retailPrice", unit.setScale(2).toPlainString());
        java.math.BigDecimal amount = unit.multiply(java.math.BigDecimal.valueOf(line.get("num").getAsInt()));
        if (order.has("couponCode")) {
            String content = order.getAsJsonObject("couponCode").getAsJsonObject("coupon").get("couponContent").getAsString();
            amount = amount.subtract(new JsonParser().parse(content).getAsJsonObject().get("derate").getAsBigDecimal());
        }
        // as text: the app's JSON parser would make 59.00 a double, 59
        order.addProperty("amount", amount.max(java.math.BigDecimal.ZERO).setScale(2).toPlainString());
    }

    /** The order string that the payment (Alipay) takes. */
    private static String payBody(JsonObject order) {
        return "out_trade_no=\"" + order.get("id").getAsLong() + "\"&subject=\"" + order.getAsJsonArray("products").get(0)
                .getAsJsonObject().get("productName").getAsString() + "\"&total_fee=\"" + order.get("amount").getAsString() + "\"";
    }
}
