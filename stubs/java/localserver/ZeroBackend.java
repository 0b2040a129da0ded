package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own backend (ApiHelper.HOST_ZERO, the ads host, the picture store and the
 * image host) on the local server (see LocalServer). It answers from the data files in
 * stubs/data/zero and keeps what is posted, in memory. Replies use the app's envelope
 * (SuperModel: code, data, message; code 200 on success). Paths under HOST_ZERO:
 * Font/getTypeface, Theme/getThemePanelBg, Corpus/getCorpus, Corpus/getCorpusText (fid),
 * Reader/getReaderDaily (time, in epoch seconds), FeedBack/postAddFeedBack, Album/getAlbumList
 * (zero_id: only that user's), Album/getAlbumDetail (album_id), Album/postImageUse, Album/postAddImage,
 * Album/postAddAlbum, Album/postUpdateAlbum, Album/postDeleteAlbum, Choice/getChoices.
 * Font zips and uploaded files are served under http://app-backend.example/files/, placeholder
 * pictures (one solid colour, from the path) under http://images.example/, and
 * http://upload.app-backend.example/upload keeps a multipart file and answers its URL.
 */
public final class ZeroBackend {
    private static final Map<String, List<Map<String, String>>> KEPT = new ConcurrentHashMap<>();

    private final LocalServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private ZeroBackend(LocalServer server) {
        this.server = server;
    }

    static void install(LocalServer server) {
        ZeroBackend zero = new ZeroBackend(server);
        server.http.createContext("/app-backend.example/index.php/ZeroApi/", zero.handler(zero::api));
        server.http.createContext("/ad.app-backend.example/index.php/AdSystem/ZeroAd/getAllZeroAd", zero.handler(zero::ads));
        server.http.createContext("/app-backend.example/files/", zero.handler(zero::file));
        server.http.createContext("/images.example/", zero.handler(zero::image));
        server.http.createContext("/upload.app-backend.example/upload", zero.handler(zero::upload));
        server.http.createContext("/api.weixin.qq.com/sns/", zero.handler(zero::weixin));
    }

    /** What was posted to an endpoint (such as "FeedBack/postAddFeedBack"), oldest first. */
    public static List<Map<String, String>> kept(String endpoint) {
        List<Map<String, String>> list = KEPT.get(endpoint);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(list);
    }

    private interface Handler {
        void handle(HttpExchange ex, Map<String, String> params, byte[] body) throws IOException;
    }

    private HttpHandler handler(final Handler h) {
        return ex -> {
            try {
                byte[] body = LocalServer.body(ex);
                h.handle(ex, LocalServer.params(ex, body), body);
            } catch (RuntimeException | IOException e) {
                LocalServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private void api(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        String endpoint = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
        switch (endpoint) {
            case "Font/getTypeface":
                JsonArray fonts = new JsonArray();
                for (JsonElement e : data("fonts.json")) {
                    JsonObject font = e.getAsJsonObject();
                    font.addProperty("url", server.url("app-backend.example",
                            "/files/fonts/" + font.get("font_name_for_android").getAsString() + ".zip"));
                    font.remove("machine_font");
                    fonts.add(font);
                }
                reply(ex, 200, fonts, "ok");
                break;
            case "Theme/getThemePanelBg":
                JsonObject bgs = page(data("backgrounds.json"), p);
                bgs.add("panel_bg_list", bgs.remove("list"));
                reply(ex, 200, bgs, "ok");
                break;
            case "Corpus/getCorpus":
                JsonArray corpora = data("corpus.json");
                for (JsonElement e : corpora) {
                    e.getAsJsonObject().remove("texts");
                }
                JsonObject corpus = page(corpora, p);
                corpus.add("corpus_list", corpus.remove("list"));
                reply(ex, 200, corpus, "ok");
                break;
            case "Corpus/getCorpusText":
                corpusText(ex, p);
                break;
            case "Reader/getReaderDaily":
                JsonArray days = data("reader.json");
                long day = Long.parseLong(p.containsKey("time") ? p.get("time") : String.valueOf(System.currentTimeMillis() / 1000)) / 86400;
                reply(ex, 200, days.get((int) (day % days.size())), "ok");
                break;
            case "FeedBack/postAddFeedBack":
                if (isEmpty(p.get("feedback_msg"))) {
                    reply(ex, 400, null, "feedback_msg is empty");
                } else {
                    reply(ex, 200, keep(endpoint, p, "feedback_msg", "feedback_contact", "from_place"), "ok");
                }
                break;
            case "Album/getAlbumList":
                JsonArray boxes = new JsonArray();
                for (JsonElement e : albums()) {
                    if (p.containsKey("zero_id") && !p.get("zero_id").equals(e.getAsJsonObject().get("zero_id").getAsString())) {
                        continue;
                    }
                    JsonObject box = new JsonObject();
                    box.add("album", album(e.getAsJsonObject()));
                    box.add("user", e.getAsJsonObject().get("user"));
                    boxes.add(box);
                }
                JsonObject albums = page(boxes, p);
                albums.add("album_list", albums.remove("list"));
                reply(ex, 200, albums, "ok");
                break;
            case "Album/getAlbumDetail":
                albumDetail(ex, p);
                break;
            case "Album/postImageUse":
                reply(ex, 200, keep(endpoint, p, "album_id", "image_id"), "ok");
                break;
            case "Album/postAddImage":
                if (isEmpty(p.get("image_url"))) {
                    reply(ex, 400, null, "image_url is empty");
                    break;
                }
                Map<String, String> image = keep(endpoint, p, "zero_id", "album_id", "image_url");
                Map<String, Object> pic = new LinkedHashMap<>();
                pic.put("id", image.get("_id"));
                pic.put("url", image.get("image_url"));
                pic.put("f_id", image.get("album_id"));
                String name = image.get("image_url").substring(image.get("image_url").lastIndexOf('/') + 1);
                BufferedImage stored = files.containsKey("up/" + name) ? ImageIO.read(new ByteArrayInputStream(files.get("up/" + name))) : null;
                pic.put("width", stored == null ? "0" : String.valueOf(stored.getWidth()));
                pic.put("height", stored == null ? "0" : String.valueOf(stored.getHeight()));
                reply(ex, 200, pic, "ok");
                break;
            case "Album/postAddAlbum":
                if (isEmpty(p.get("album_url")) || isEmpty(p.get("album_content")) || !String.valueOf(p.get("zero_id")).matches("\\d+")) {
                    reply(ex, 400, null, "album_url, album_content and zero_id are needed");
                    break;
                }
                keep(endpoint, p, ALBUM_FIELDS);
                JsonArray all = albums();
                reply(ex, 200, album(all.get(all.size() - 1).getAsJsonObject()), "ok");
                break;
            case "Album/postUpdateAlbum":
                JsonObject owned = null;
                for (JsonElement e : albums()) {
                    JsonObject album = e.getAsJsonObject();
                    if (album.get("album_id").getAsString().equals(p.get("album_id")) && album.get("zero_id").getAsString().equals(p.get("zero_id"))) {
                        owned = album;
                    }
                }
                if (owned == null || isEmpty(p.get("album_url")) || isEmpty(p.get("album_content"))) {
                    reply(ex, owned == null ? 404 : 400, null, "no album " + p.get("album_id") + " of user " + p.get("zero_id") + ", or no cover or title");
                    break;
                }
                edit(owned, keep(endpoint, p, ALBUM_FIELDS));
                reply(ex, 200, album(owned), "ok");
                break;
            case "Album/postDeleteAlbum":
                List<String> ids = Arrays.asList(String.valueOf(p.get("album_ids")).split(","));
                int deleted = 0;
                for (JsonElement e : albums()) {
                    JsonObject album = e.getAsJsonObject();
                    deleted += ids.contains(album.get("album_id").getAsString()) && album.get("zero_id").getAsString().equals(p.get("zero_id")) ? 1 : 0;
                }
                keep(endpoint, p, "zero_id", "album_ids");
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("result_code", deleted);
                result.put("result_msg", deleted + " deleted");
                reply(ex, 200, result, "ok");
                break;
            case "Choice/getChoices":
                JsonObject choices = new JsonObject();
                choices.add("choices", data("choices.json"));
                reply(ex, 200, choices, "ok");
                break;
            default:
                reply(ex, 404, null, "no such endpoint: " + endpoint);
        }
    }

    private static final String[] ALBUM_FIELDS = {"zero_id", "album_id", "album_url", "album_desc", "album_content", "album_author"};

    /**
     * The albums: those of the data file, then those made by Album/postAddAlbum (ids from 1001), each
     * as its owner's Album/postUpdateAlbum calls left it, less those its owner deleted by
     * Album/postDeleteAlbum (album_ids, comma-separated).
     */
    private JsonArray albums() throws IOException {
        JsonArray all = data("albums.json");
        for (Map<String, String> made : kept("Album/postAddAlbum")) {
            JsonObject album = new JsonObject();
            album.addProperty("use_count", 0);
            JsonObject user = new JsonObject();
            user.addProperty("zero_id", Integer.parseInt(made.get("zero_id")));
            user.addProperty("name", made.get("album_author"));
            album.add("user", user);
            album.add("images", new JsonArray());
            edit(album, made);
            album.addProperty("album_id", 1000 + Integer.parseInt(made.get("_id")));
            all.add(album);
        }
        JsonArray current = new JsonArray();
        for (JsonElement e : all) {
            JsonObject album = e.getAsJsonObject();
            String id = album.get("album_id").getAsString();
            String owner = album.get("zero_id").getAsString();
            boolean deleted = false;
            for (Map<String, String> update : kept("Album/postUpdateAlbum")) {
                if (id.equals(update.get("album_id")) && owner.equals(update.get("zero_id"))) {
                    edit(album, update);
                }
            }
            for (Map<String, String> delete : kept("Album/postDeleteAlbum")) {
                deleted |= owner.equals(delete.get("zero_id")) && Arrays.asList(delete.get("album_ids").split(",")).contains(id);
            }
            if (!deleted) {
                current.add(album);
            }
        }
        return current;
    }

    private static void edit(JsonObject album, Map<String, String> fields) {
        album.addProperty("zero_id", Integer.parseInt(fields.get("zero_id")));
        for (String field : new String[]{"album_url", "album_desc", "album_content", "album_author"}) {
            album.addProperty(field, fields.get(field));
        }
    }

    private void corpusText(HttpExchange ex, Map<String, String> p) throws IOException {
        for (JsonElement e : data("corpus.json")) {
            JsonObject corpus = e.getAsJsonObject();
            if (corpus.get("corpus_id").getAsString().equals(p.get("fid"))) {
                JsonArray texts = new JsonArray();
                int n = 0;
                for (JsonElement t : corpus.getAsJsonArray("texts")) {
                    JsonObject text = new JsonObject();
                    text.addProperty("corpus_id", corpus.get("corpus_id").getAsInt());
                    text.addProperty("text_id", corpus.get("corpus_id").getAsString() + "-" + ++n);
                    text.addProperty("corpus_content", t.getAsJsonArray().get(0).getAsString());
                    text.addProperty("corpus_author", t.getAsJsonArray().get(1).getAsString());
                    text.addProperty("zero_id", corpus.get("zero_id").getAsInt());
                    texts.add(text);
                }
                JsonObject page = page(texts, p);
                page.add("corpus_text_list", page.remove("list"));
                reply(ex, 200, page, "ok");
                return;
            }
        }
        reply(ex, 404, null, "no corpus " + p.get("fid"));
    }

    /** An album of the data file without its pictures, its use count raised by each Album/postImageUse. */
    private static JsonObject album(JsonObject data) {
        JsonObject album = data.deepCopy();
        album.remove("images");
        album.remove("user");
        int uses = album.get("use_count").getAsInt();
        for (Map<String, String> use : kept("Album/postImageUse")) {
            uses += album.get("album_id").getAsString().equals(use.get("album_id")) ? 1 : 0;
        }
        album.addProperty("use_count", uses);
        return album;
    }

    /** An album's pictures: those of the data file, then those added by Album/postAddImage. */
    private void albumDetail(HttpExchange ex, Map<String, String> p) throws IOException {
        for (JsonElement e : albums()) {
            JsonObject album = e.getAsJsonObject();
            String id = album.get("album_id").getAsString();
            if (!id.equals(p.get("album_id"))) {
                continue;
            }
            JsonArray images = new JsonArray();
            int n = 0;
            for (JsonElement url : album.getAsJsonArray("images")) {
                images.add(image(++n, url.getAsString(), album));
            }
            for (Map<String, String> added : kept("Album/postAddImage")) {
                if (id.equals(added.get("album_id"))) {
                    images.add(image(1000 + Integer.parseInt(added.get("_id")), added.get("image_url"), album));
                }
            }
            JsonObject detail = page(images, p);
            detail.add("album_image_list", detail.remove("list"));
            detail.add("album", album(album));
            detail.add("user", album.get("user"));
            reply(ex, 200, detail, "ok");
            return;
        }
        reply(ex, 404, null, "no album " + p.get("album_id"));
    }

    private static JsonObject image(int imageId, String url, JsonObject album) {
        JsonObject image = new JsonObject();
        image.addProperty("image_id", imageId);
        image.addProperty("image_url", url);
        image.add("album_id", album.get("album_id"));
        image.add("zero_id", album.get("zero_id"));
        return image;
    }

    private void ads(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        JsonArray boxes = new JsonArray();
        for (JsonElement ad : data("ads.json")) {
            JsonObject box = new JsonObject();
            box.add("zeroAd", ad);
            boxes.add(box);
        }
        JsonObject page = page(boxes, p);
        JsonObject ads = new JsonObject();
        ads.add("pageInfo", page.get("page_info"));
        ads.add("zeroAdList", page.get("list"));
        reply(ex, 200, ads, "ok");
    }

    /** Font zips (a copy of a font this machine has, under the font name the data gives) and uploaded files. */
    private void file(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        String name = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
        if (files.containsKey(name)) {
            LocalServer.send(ex, 200, "application/octet-stream", files.get(name));
            return;
        }
        for (JsonElement e : data("fonts.json")) {
            JsonObject font = e.getAsJsonObject();
            String fontName = font.get("font_name_for_android").getAsString();
            File machineFont = findFont(new File("/usr/share/fonts"), font.get("machine_font").getAsString());
            if (name.equals("fonts/" + fontName + ".zip") && machineFont != null) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry(fontName + ".ttf"));
                    out.write(Files.readAllBytes(machineFont.toPath()));
                }
                LocalServer.send(ex, 200, "application/zip", zip.toByteArray());
                return;
            }
        }
        LocalServer.send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
    }

    private static File findFont(File dir, String name) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            File found = child.isDirectory() ? findFont(child, name) : child.getName().equals(name) ? child : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A plain placeholder picture: one solid colour, taken from the path, so that pictures tell apart. */
    private void image(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int hash = ex.getRequestURI().getPath().hashCode();
        int rgb = 0x404040 | (hash & 0xbfbfbf);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        LocalServer.send(ex, 200, "image/png", png.toByteArray());
    }

    /** Keeps the file of a multipart form and answers the URL it is served under. */
    private void upload(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int fileName = all.indexOf("filename=\"");
        if (!type.startsWith("multipart/form-data") || fileName < 0) {
            reply(ex, 400, null, "no file");
            return;
        }
        String name = all.substring(fileName + 10, all.indexOf('"', fileName + 10)).replaceAll("[^A-Za-z0-9._-]", "_");
        int start = all.indexOf("\r\n\r\n", fileName) + 4;
        int end = all.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
        String key = "up/" + files.size() + "-" + name;
        files.put(key, Arrays.copyOfRange(body, start, end));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("url", server.url("app-backend.example", "/files/" + key));
        reply(ex, 200, data, "ok");
    }

    private Map<String, String> keep(String endpoint, Map<String, String> p, String... fields) {
        List<Map<String, String>> list = KEPT.computeIfAbsent(endpoint, k -> Collections.synchronizedList(new ArrayList<>()));
        Map<String, String> record = new LinkedHashMap<>();
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        synchronized (list) {
            record.put("_id", String.valueOf(list.size() + 1));
            for (String field : fields) {
                record.put(field, p.get(field) == null ? "" : p.get(field));
            }
            record.put("created_at", now);
            record.put("updated_at", now);
            list.add(record);
        }
        return record;
    }

    /** One page of a list, by page_current (from 1) and page_size, with the page_info the app reads. */
    private static JsonObject page(JsonArray all, Map<String, String> p) {
        int current = Math.max(1, Integer.parseInt(p.containsKey("page_current") ? p.get("page_current") : "1"));
        int size = Math.max(1, Integer.parseInt(p.containsKey("page_size") ? p.get("page_size") : "30"));
        int count = (all.size() + size - 1) / size;
        JsonArray list = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
            list.add(all.get(i));
        }
        JsonObject info = new JsonObject();
        info.addProperty("page_size", String.valueOf(size));
        info.addProperty("page_count", String.valueOf(count));
        info.addProperty("page_current", current);
        info.addProperty("page_next", current < count ? current + 1 : -1);
        JsonObject page = new JsonObject();
        page.add("page_info", info);
        page.add("list", list);
        return page;
    }

    /** A data file of stubs/data/zero, its pictures pointed at this server. */
    private JsonArray data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(server.dataDir, "zero/" + name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("http://images.example/", server.url("images.example", "/"))).getAsJsonArray();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void reply(HttpExchange ex, int code, Object data, String message) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("data", data);
        envelope.put("message", message);
        LocalServer.sendJson(ex, envelope);
    }

    // ---- WeChat sign-in API: the token and user-info calls of WXEntryActivity ----

    private final Map<String, String> weixinTokens = new ConcurrentHashMap<>();
    /**
     * Codes stay marked as used for as long as this object lives, whereas a WeChat authorization
     * code also lapses on its own after a few minutes even if it was never used.
     */
    private final Map<String, Boolean> weixinCodes = new ConcurrentHashMap<>();

    /**
     * sns/oauth2/access_token trades an authorization code, once, for a token of the user of
     * weixin_user.json; sns/userinfo answers that user's profile for the token and its openid.
     */
    private void weixin(HttpExchange ex, Map<String, String> p, byte[] body) throws IOException {
        // Every accepted code gives a token for the one user of weixin_user.json, while WeChat
        // gives the token of whichever user authorized that code.
        JsonObject user = data("weixin_user.json").get(0).getAsJsonObject();
        String openid = user.get("openid").getAsString();
        JsonObject reply = new JsonObject();
        if (ex.getRequestURI().getPath().endsWith("/sns/oauth2/access_token")) {
            String code = p.get("code");
            // Only the code is read here, so any non-empty code that has not been used before is
            // accepted; the public WeChat access_token call also needs appid, secret and
            // grant_type=authorization_code and rejects a wrong app id or secret.
            if (isEmpty(code) || weixinCodes.putIfAbsent(code, true) != null) {
                reply.addProperty("errcode", 40163);
                reply.addProperty("errmsg", "code been used or invalid");
            } else {
                String token = java.util.UUID.randomUUID().toString().replace("-", "");
                // Tokens kept here never expire, even though the reply says expires_in 7200;
                // WeChat access tokens stop working after that many seconds.
                weixinTokens.put(token, openid);
                // The reply has no refresh_token, which the public WeChat access_token reply
                // includes.
                reply.addProperty("access_token", token);
                reply.addProperty("expires_in", 7200);
                reply.addProperty("openid", openid);
                reply.add("unionid", user.get("unionid"));
                reply.addProperty("scope", "snsapi_userinfo");
            }
        } else if (openid.equals(weixinTokens.get(p.get("access_token"))) && openid.equals(p.get("openid"))) {
            reply = user;
        } else {
            reply.addProperty("errcode", 40001);
            reply.addProperty("errmsg", "invalid credential");
        }
        LocalServer.sendJson(ex, reply);
    }
}
