// Stand-in for the store's server: a small working backend on 127.0.0.1 that serves the app's
// ApiService from seed.json, keeps what clients change in memory, and serves generated images
// and APK files from its own URLs.
package com.belmetra.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Start with {@link #start(int)} (or {@link #ensureStarted()} on 18080); {@link #reset()} puts the
 * seed back. When the port is already served (another class loader or a server started by hand),
 * start returns a handle whose reset() asks that server through POST /stub/reset.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 18080;
    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
    private static final Set<String> INTERNAL = new LinkedHashSet<>(java.util.Arrays.asList(
            "apkKb", "missing", "searchCount", "recommend", "shots", "openTime", "catName"));
    private static final int CHUNK = 16 * 1024;
    private static final int CHUNK_PAUSE_MS = 20;

    private final int port;
    private final String base;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();

    // state, guarded by this
    private JsonObject seed;
    private List<JsonObject> apps;
    private Map<Integer, JsonObject> cats;
    private List<JsonObject> users;
    private List<JsonObject> comments;
    private Map<String, Integer> tokens;
    private Map<Integer, Set<Integer>> favs;
    private Map<String, byte[]> uploads;
    private List<JsonObject> feedbacks;
    private int nextCommentId, nextReplyId, nextUpload;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stub server running on http://127.0.0.1:" + port);
    }

    /** The server on the default port, started on the first call. */
    public static StubServer ensureStarted() {
        return start(DEFAULT_PORT);
    }

    public static synchronized StubServer start(int port) {
        StubServer s = RUNNING.get(port);
        if (s == null) {
            try {
                s = new StubServer(port, true);
            } catch (BindException e) {
                s = new StubServer(port);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            RUNNING.put(port, s);
        }
        return s;
    }

    private StubServer(int port, boolean serve) throws IOException {
        this.port = port;
        base = "http://127.0.0.1:" + port;
        loadSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** A handle on a server that runs elsewhere on this port. */
    private StubServer(int port) {
        this.port = port;
        base = "http://127.0.0.1:" + port;
        http = null;
        executor = null;
    }

    public void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(port);
        }
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    /** Restores the seed: every change made by clients is dropped. */
    public void reset() {
        if (http != null) {
            loadSeed();
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/stub/reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) throw new IOException("reset: HTTP " + c.getResponseCode());
            c.disconnect();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- state

    private synchronized void loadSeed() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        apps = objects(seed.getAsJsonArray("apps"));
        cats = new HashMap<>();
        for (JsonObject c : objects(seed.getAsJsonArray("categories"))) cats.put(c.get("id").getAsInt(), c);
        users = objects(seed.getAsJsonArray("users"));
        comments = objects(seed.getAsJsonArray("comments"));
        tokens = new HashMap<>();
        favs = new HashMap<>();
        for (JsonObject u : users) {
            tokens.put(u.get("token").getAsString(), u.get("id").getAsInt());
            Set<Integer> f = new LinkedHashSet<>();
            for (JsonElement e : u.getAsJsonArray("favs")) f.add(e.getAsInt());
            favs.put(u.get("id").getAsInt(), f);
        }
        uploads = new HashMap<>();
        feedbacks = new ArrayList<>();
        nextCommentId = 0;
        nextReplyId = 0;
        for (JsonObject c : comments) {
            nextCommentId = Math.max(nextCommentId, c.get("id").getAsInt());
            for (JsonElement r : c.getAsJsonArray("replies")) {
                nextReplyId = Math.max(nextReplyId, r.getAsJsonObject().get("id").getAsInt());
            }
        }
        nextUpload = 0;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject app(int id) {
        for (JsonObject a : apps) if (a.get("id").getAsInt() == id) return a;
        return null;
    }

    private JsonObject user(int id) {
        for (JsonObject u : users) if (u.get("id").getAsInt() == id) return u;
        return null;
    }

    private JsonObject comment(int id) {
        for (JsonObject c : comments) if (c.get("id").getAsInt() == id) return c;
        return null;
    }

    private String kind(JsonObject app) {
        return cats.get(app.get("catId").getAsInt()).get("kind").getAsString();
    }

    private String url(String path) {
        return path == null || !path.startsWith("/") ? path : base + path;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Sizes are made up from the seed: apkKb 300 and id 5 give 307200 + 185 = 307385 bytes, which
     * fileSizeStr in appOut shows as 300KB (307385 / 1024, cut to whole KB).
     */
    private static int apkSize(JsonObject app) {
        return app.get("apkKb").getAsInt() * 1024 + app.get("id").getAsInt() * 37;
    }

    private JsonObject appOut(JsonObject a) {
        int id = a.get("id").getAsInt();
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : a.entrySet()) {
            if (!INTERNAL.contains(e.getKey())) o.add(e.getKey(), e.getValue());
        }
        o.addProperty("catName", cats.get(a.get("catId").getAsInt()).get("name").getAsString());
        o.addProperty("picUrl", base + "/img/app/" + id + ".png");
        o.addProperty("fileUrl", base + "/apk/" + id + ".apk");
        int size = apkSize(a);
        o.addProperty("fileSizeStr", size >= 1024 * 1024
                ? String.format(Locale.US, "%.1fM", size / 1048576f) : (size / 1024) + "KB");
        JsonArray images = new JsonArray();
        for (int k = 1; k <= a.get("shots").getAsInt(); k++) {
            images.add(new JsonPrimitive(base + "/img/shot/" + id + "-" + k + ".png"));
        }
        o.add("images", images);
        o.addProperty("gifts", countOf("gifts", id));
        o.addProperty("articles", countOf("articles", id));
        int[] stars = new int[6];
        int count = 0, total = 0, sum = 0;
        for (JsonObject c : comments) {
            if (c.get("appId").getAsInt() != id) continue;
            count++;
            int s = Math.round(c.get("star").getAsFloat());
            if (s >= 1 && s <= 5) {
                stars[s]++;
                total++;
                sum += s;
            }
        }
        o.addProperty("comments", count);
        for (int s = 1; s <= 5; s++) o.addProperty("star" + s, stars[s]);
        o.addProperty("totalStarCount", total);
        float avg = total == 0 ? 0 : (float) sum / total;
        o.addProperty("avgStar", avg);
        o.addProperty("avgStarStr", String.format(Locale.US, "%.1f", avg));
        if (!a.get("openTime").isJsonNull()) {
            // "+days HH:mm": a time relative to today, so opening times read 今日/明日
            String[] t = a.get("openTime").getAsString().substring(1).split("[ :]");
            // A seed value of "+1 09:30" loses its plus sign and splits into 1, 09 and 30, giving
            // tomorrow at 09:30:00, counted from the moment the reply is built.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, Integer.parseInt(t[0]));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[1]));
            cal.set(Calendar.MINUTE, Integer.parseInt(t[2]));
            cal.set(Calendar.SECOND, 0);
            o.addProperty("openTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime()));
        }
        return o;
    }

    private int countOf(String list, int appId) {
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("appId").getAsInt() == appId) n++;
        }
        return n;
    }

    private JsonArray appsOut(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject a : list) out.add(appOut(a));
        return out;
    }

    /** A user as others see it; with a token, as the user sees themself. */
    private JsonObject userOut(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("nick", u.get("nick"));
        o.add("gender", u.get("gender"));
        o.add("sign", u.get("sign"));
        if (token != null) o.add("phone", u.get("phone"));
        String avatar = url(u.get("avatar").getAsString());
        o.addProperty("avatar", avatar);
        o.addProperty("avatarThumbUrl", avatar);
        o.addProperty("avatarLargeUrl", avatar);
        o.addProperty("avatarOriginUrl", avatar);
        if (token != null) o.addProperty("token", token);
        return o;
    }

    private JsonObject commentOut(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("appId", c.get("appId"));
        o.add("user", userOut(user(c.get("userId").getAsInt()), null));
        o.add("content", c.get("content"));
        o.add("star", c.get("star"));
        o.add("created", c.get("created"));
        JsonArray replies = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("replies")) replies.add(replyOut(c, e.getAsJsonObject()));
        o.add("replies", replies);
        return o;
    }

    private JsonObject replyOut(JsonObject c, JsonObject r) {
        JsonObject o = new JsonObject();
        o.add("id", r.get("id"));
        o.add("commentId", c.get("id"));
        o.add("userId", r.get("userId"));
        o.add("user", userOut(user(r.get("userId").getAsInt()), null));
        o.add("content", r.get("content"));
        o.add("created", r.get("created"));
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    private static class Request {
        HttpExchange ex;
        String method;
        String path;
        Map<String, String> query;
        Map<String, String> form;
        List<Multipart.Part> parts;
        String token;

        String param(String name) {
            String v = form != null ? form.get(name) : null;
            return v != null ? v : query.get(name);
        }

        Multipart.Part part(String name) {
            for (Multipart.Part p : parts) if (name.equals(p.name)) return p;
            return null;
        }
    }

    /** An answer: HTTP status and JSON body. */
    private static class Reply {
        int code;
        JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.query = decodeForm(ex.getRequestURI().getRawQuery());
            r.token = ex.getRequestHeaders().getFirst("token");
            if (r.path.startsWith("/img/")) {
                image(ex, r.path);
                return;
            }
            if (r.path.startsWith("/apk/")) {
                apk(ex, r.path);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                r.form = decodeForm(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                r.parts = Multipart.parse(type, body);
                r.form = new HashMap<>();
                for (Multipart.Part p : r.parts) if (p.filename == null) r.form.put(p.name, p.text());
            }
            Reply reply;
            synchronized (this) {
                reply = route(r);
            }
            byte[] out = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(reply.code, out.length);
            ex.getResponseBody().write(out);
        } catch (IOException e) {
            // the client went away (a paused download)
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static final Pattern APP_PATH = Pattern.compile("/apps/(\\d+)(/[a-z]+)?");
    private static final Pattern REPLY_PATH = Pattern.compile("/comments/(\\d+)/replies");

    private Reply route(Request r) {
        String m = r.method, p = r.path;
        Matcher am = APP_PATH.matcher(p);
        if (am.matches()) {
            JsonObject app = app(Integer.parseInt(am.group(1)));
            if (app == null) return error(404, "应用不存在");
            String sub = am.group(2) == null ? "" : am.group(2);
            switch (m + " " + sub) {
                case "GET ":
                    return ok(appOut(app));
                case "GET /related":
                    return related(r, app);
                case "GET /gifts":
                    return listOf("gifts", app);
                case "GET /articles":
                    return listOf("articles", app);
                case "GET /comments":
                    return comments(app);
                case "GET /fav":
                case "PUT /fav":
                case "DELETE /fav":
                    return fav(r, app);
            }
            return error(404, "not found");
        }
        Matcher rm = REPLY_PATH.matcher(p);
        if (rm.matches() && m.equals("POST")) return createReply(r, Integer.parseInt(rm.group(1)));
        switch (m + " " + p) {
            case "GET /welcome":
                return welcome();
            case "GET /ads":
                return ads(r);
            case "POST /login":
                return login(r);
            case "GET /user":
                return currentUser(r);
            case "POST /user":
                return changeUser(r);
            case "POST /user/avatar":
                return avatar(r);
            case "POST /feedback":
                return feedback(r);
            case "GET /apps":
                return apps(r);
            case "POST /comments":
                return createComment(r);
            case "GET /search/keywords":
                return keywords();
            case "GET /search/suggest":
                return search(r, 10);
            case "GET /search":
                return search(r, Integer.MAX_VALUE);
            case "POST /search/count":
                return searchCount(r);
            case "POST /stub/reset":
                loadSeed();
                return post(new JsonPrimitive(true));
        }
        return error(404, "not found");
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply post(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("result", result);
        return ok(o);
    }

    private static Reply fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", error);
        return ok(o);
    }

    private static Reply error(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return new Reply(code, o);
    }

    private JsonObject loggedIn(Request r) {
        Integer id = r.token == null ? null : tokens.get(r.token);
        return id == null ? null : user(id);
    }

    private static int intParam(Request r, String name, int def) {
        String v = r.param(name);
        if (v == null || v.isEmpty()) return def;
        return (int) Float.parseFloat(v);
    }

    // ---------------------------------------------------------------- endpoints

    private Reply welcome() {
        // Query parameters are ignored: every client gets the seed's one config, with an apkUrl
        // starting with "/" turned into a URL on this server.
        JsonObject config = new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("config").entrySet()) {
            config.add(e.getKey(), e.getValue());
        }
        config.addProperty("apkUrl", url(config.get("apkUrl").getAsString()));
        JsonObject o = new JsonObject();
        o.add("config", config);
        return ok(o);
    }

    private Reply ads(Request r) {
        int type = intParam(r, "type", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("type").getAsInt() != type) continue;
            JsonObject o = new JsonObject();
            o.addProperty("picUrl", url(ad.get("pic").getAsString()));
            out.add(o);
        }
        return ok(out);
    }

    private Reply login(Request r) {
        for (JsonObject u : users) {
            if (u.get("name").getAsString().equals(r.param("name"))
                    && u.get("password").getAsString().equals(r.param("password"))) {
                // Every login adds a fresh random token, and earlier tokens stay valid; the map is
                // rebuilt only by loadSeed.
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.get("id").getAsInt());
                return post(userOut(u, token));
            }
        }
        return fail("用户名或密码错误");
    }

    private Reply currentUser(Request r) {
        JsonObject u = loggedIn(r);
        if (u == null) return error(401, "未登录");
        JsonObject o = new JsonObject();
        o.add("data", userOut(u, r.token));
        return ok(o);
    }

    private Reply changeUser(Request r) {
        JsonObject u = loggedIn(r);
        if (u == null) return error(401, "未登录");
        String key = r.param("key"), value = r.param("value");
        if (value == null) return fail("缺少内容");
        switch (key == null ? "" : key) {
            case "nick":
                if (value.trim().isEmpty()) return fail("昵称不能为空");
                u.addProperty("nick", value);
                break;
            case "sign":
            case "phone":
                u.addProperty(key, value);
                break;
            case "gender":
                int g = Integer.parseInt(value);
                if (g < 0 || g > 2) return fail("性别取值错误");
                u.addProperty("gender", g);
                break;
            default:
                return fail("不能修改的资料：" + key);
        }
        return post(userOut(u, r.token));
    }

    private Reply avatar(Request r) {
        JsonObject u = loggedIn(r);
        if (u == null) return error(401, "未登录");
        Multipart.Part part = r.parts == null ? null : r.part("avatar");
        if (part == null || part.data.length == 0) return fail("没有收到头像");
        // The avatar's bytes are kept as uploaded, with no check that they form an image, and
        // image() serves them back as image/jpeg from this path.
        String path = "/img/avatar/" + u.get("id").getAsInt() + "-" + (++nextUpload) + ".jpg";
        uploads.put(path, part.data);
        u.addProperty("avatar", path);
        return post(userOut(u, r.token));
    }

    private Reply feedback(Request r) {
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) return fail("反馈内容不能为空");
        JsonObject f = new JsonObject();
        f.addProperty("userId", intParam(r, "user_id", 0));
        f.addProperty("content", content);
        f.addProperty("created", now());
        feedbacks.add(f);
        return post(new JsonPrimitive(true));
    }

    private Reply apps(Request r) {
        String tag = r.param("tag");
        List<JsonObject> list = new ArrayList<>();
        if (tag != null) {
            for (JsonObject a : apps) {
                if (a.getAsJsonArray("tagList").contains(new JsonPrimitive(tag))) list.add(a);
            }
            return ok(appsOut(list));
        }
        Comparator<JsonObject> byDownloads = Comparator.comparingInt(a -> -a.get("downloads").getAsInt());
        String type = r.param("type");
        switch (type == null ? "" : type) {
            case "recommend":
                for (JsonObject a : apps) if (a.get("recommend").getAsBoolean()) list.add(a);
                break;
            case "rank":
                list.addAll(apps);
                list.sort(byDownloads);
                break;
            case "game":
            case "app":
                for (JsonObject a : apps) if (kind(a).equals(type)) list.add(a);
                list.sort(Comparator.<JsonObject>comparingInt(a -> a.get("catId").getAsInt()).thenComparing(byDownloads));
                break;
            case "hot":
                list.addAll(apps);
                list.sort(Comparator.<JsonObject>comparingInt(a -> -a.get("searchCount").getAsInt()).thenComparing(byDownloads));
                break;
            default:
                return error(400, "unknown type: " + type);
        }
        return ok(appsOut(list));
    }

    private Reply related(Request r, JsonObject app) {
        int catId = intParam(r, "cat_id", app.get("catId").getAsInt());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : apps) {
            if (a != app && a.get("catId").getAsInt() == catId) list.add(a);
        }
        return ok(appsOut(list));
    }

    private Reply listOf(String name, JsonObject app) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(name)) {
            JsonObject item = e.getAsJsonObject();
            if (!item.get("appId").equals(app.get("id"))) continue;
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> f : item.entrySet()) {
                if (!f.getKey().equals("appId")) o.add(f.getKey(), f.getValue());
            }
            out.add(o);
        }
        return ok(out);
    }

    private Reply comments(JsonObject app) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments) if (c.get("appId").equals(app.get("id"))) list.add(c);
        list.sort(Comparator.<JsonObject, String>comparing(c -> c.get("created").getAsString())
                .thenComparingInt(c -> c.get("id").getAsInt()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject c : list) out.add(commentOut(c));
        return ok(out);
    }

    private Reply fav(Request r, JsonObject app) {
        JsonObject u = loggedIn(r);
        int appId = app.get("id").getAsInt();
        if (r.method.equals("GET")) {
            return post(new JsonPrimitive(u != null && favs.get(u.get("id").getAsInt()).contains(appId)));
        }
        if (u == null) return error(401, "未登录");
        Set<Integer> f = favs.get(u.get("id").getAsInt());
        if (r.method.equals("PUT")) f.add(appId);
        else f.remove(appId);
        return post(new JsonPrimitive(f.contains(appId)));
    }

    private Reply createComment(Request r) {
        JsonObject u = loggedIn(r);
        if (u == null) return error(401, "未登录");
        if (r.parts == null) return fail("请求格式错误");
        JsonObject app = app(intParam(r, "app_id", 0));
        if (app == null) return fail("应用不存在");
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) return fail("评价内容不能为空");
        float star = r.param("star") == null ? 0 : Float.parseFloat(r.param("star"));
        JsonObject c = new JsonObject();
        int id = ++nextCommentId;
        c.addProperty("id", id);
        c.add("appId", app.get("id"));
        c.add("userId", u.get("id"));
        c.addProperty("content", content);
        c.addProperty("star", star);
        c.addProperty("created", now());
        c.add("replies", new JsonArray());
        int n = 0;
        for (Multipart.Part p : r.parts) {
            if (p.filename != null && p.name.equals("pics[]")) {
                // Comment pictures are stored under /img/comment/ but are not listed in the
                // comment that commentOut returns, so a client can reach them only by that path.
                uploads.put("/img/comment/" + id + "-" + (++n) + ".jpg", p.data);
            }
        }
        comments.add(c);
        return post(commentOut(c));
    }

    private Reply createReply(Request r, int commentId) {
        JsonObject u = loggedIn(r);
        if (u == null) return error(401, "未登录");
        JsonObject c = comment(commentId);
        if (c == null) return fail("评论不存在");
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) return fail("回复内容不能为空");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", ++nextReplyId);
        reply.add("userId", u.get("id"));
        reply.addProperty("content", content);
        reply.addProperty("created", now());
        c.getAsJsonArray("replies").add(reply);
        return post(replyOut(c, reply));
    }

    private Reply keywords() {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("keywords")) {
            JsonObject o = new JsonObject();
            o.add("keyword", e);
            out.add(o);
        }
        return ok(out);
    }

    private Reply search(Request r, int limit) {
        String q = r.param("q");
        List<JsonObject> list = new ArrayList<>();
        if (q != null && !q.trim().isEmpty()) {
            String needle = q.trim().toLowerCase(Locale.ROOT);
            for (JsonObject a : apps) {
                if (list.size() < limit && a.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                    list.add(a);
                }
            }
        }
        return ok(appsOut(list));
    }

    private Reply searchCount(Request r) {
        JsonObject app = app(intParam(r, "app_id", 0));
        if (app == null) return fail("应用不存在");
        app.addProperty("searchCount", app.get("searchCount").getAsInt() + 1);
        return post(new JsonPrimitive(true));
    }

    // ---------------------------------------------------------------- files

    private static final Pattern IMG_PATH = Pattern.compile("/img/(app|shot|ad|user)/[0-9-]+\\.png");
    private static final Pattern APK_PATH = Pattern.compile("/apk/(\\d+|store)\\.apk");

    private void image(HttpExchange ex, String path) throws IOException {
        byte[] data;
        String type = "image/png";
        synchronized (this) {
            data = uploads.get(path);
        }
        if (data != null) {
            type = "image/jpeg";
        } else if (IMG_PATH.matcher(path).matches()) {
            data = generated.computeIfAbsent(path, StubServer::png);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        send(ex, data, 0, false);
    }

    /** A solid image whose colour follows the path; its size suits its kind. */
    private static byte[] png(String path) {
        int w = 96, h = 96;
        if (path.startsWith("/img/shot/")) {
            w = 240;
            h = 400;
        } else if (path.startsWith("/img/ad/")) {
            w = 640;
            h = 240;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // Images are solid colours whose hue comes from the low 16 bits of the path's hash, so a
        // path always gets the same colour.
        g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private void apk(HttpExchange ex, String path) throws IOException {
        Matcher m = APK_PATH.matcher(path);
        int size = -1;
        if (m.matches() && m.group(1).equals("store")) {
            // The store's own APK is always 420 KB, that is 430080 bytes.
            size = 420 * 1024;
        } else if (m.matches()) {
            synchronized (this) {
                JsonObject app = app(Integer.parseInt(m.group(1)));
                // An app whose seed entry has a missing key gets a 404 here, though appOut still
                // gives it a fileUrl.
                if (app != null && !app.has("missing")) size = apkSize(app);
            }
        }
        if (size < 0) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        final int length = size;
        // The file is random bytes seeded from the path's hash, not a real package; it is built
        // once per path and kept in generated, so every request for that path gets the same bytes.
        byte[] data = generated.computeIfAbsent(path, k -> {
            byte[] b = new byte[length];
            new Random(k.hashCode()).nextBytes(b);
            return b;
        });
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the first number of Range is read: bytes=100-199 is answered with byte 100
            // through the last one, as the Content-Range set below states.
            from = Long.parseLong(range.substring(6).split("-")[0].trim());
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, data, (int) from, true);
    }

    /** Sends data from an offset (206 when not from 0), in paced chunks when slow. */
    private static void send(HttpExchange ex, byte[] data, int from, boolean slow) throws IOException {
        // The status is 206 only for an offset above zero, so a Range of bytes=0- gets a plain 200
        // while the Content-Range header that apk set is still sent.
        int code = from > 0 ? 206 : 200;
        try {
            ex.sendResponseHeaders(code, data.length - from);
            OutputStream out = ex.getResponseBody();
            for (int off = from; off < data.length; off += CHUNK) {
                out.write(data, off, Math.min(CHUNK, data.length - off));
                out.flush();
                // Downloads are paced: each 16 KB chunk is followed by 20 ms, so the 430080-byte
                // store APK goes out in 27 chunks and takes at least about 540 ms.
                if (slow) Thread.sleep(CHUNK_PAUSE_MS);
            }
        } catch (IOException | InterruptedException e) {
            // the client paused or went away
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> decodeForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return map;
    }
}
