// Stands in for the app's backend, which can't be had: the JSON API on Contast.baseUrl (/api/...), the launch-ad JSON
// (/ashx/appSetting.ashx) and the app-settings JSON (/appsetting.1.json), plus the media and web pages they point at.
// State lives in memory, seeded from stubs/server/data.json (folder: system property newsapi.dir).
package newsapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NewsApiServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter LOOSE = DateTimeFormatter.ofPattern("u-M-d H:m:s");
    static final Path DIR = Paths.get(System.getProperty("newsapi.dir", "stubs/server"));
    static final Pattern ID = Pattern.compile("/(\\d+|null)(?=/|$)");
    static final String JSON = "application/json; charset=utf-8";

    static class User {
        int id;
        String mobile, nickName, realName, sex, avatar, inviteCode, weixin, registrationId;
        Integer promotedBy;
        List<Integer> favClasses = new ArrayList<>();
    }

    static class Liker { int userId; String addTime; }

    static class Comment {
        int id, userId, articleId, state;
        String content, addTime;
        Set<Integer> likedBy = new HashSet<>();
    }

    static class Post {
        int id, authorId, state;
        String content, addTime;
        JsonArray mediae = new JsonArray();
        JsonObject location;
        List<Liker> likers = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Signup { int userId, activityId, state; }

    static class Fav { int userId, type, articleId; }

    static class Upload { String type; byte[] bytes; }

    static class State {
        int areaRoot;
        JsonObject config, launchAd, appSetting;
        List<User> users;
        List<JsonObject> classes, articles, topics;
        List<Comment> articleComments;
        List<Post> posts;
        List<Signup> signups;
        List<Fav> favs = new ArrayList<>();
        List<JsonObject> advices = new ArrayList<>(), complaints = new ArrayList<>();
    }

    @SuppressWarnings("serial")
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        HttpExchange ex;
        String method, path, type;
        byte[] body;
        Map<String, String> params = new HashMap<>();
        JsonObject json = new JsonObject();
        User user;

        String p(String name) {
            return params.get(name);
        }

        boolean has(String name) {
            return p(name) != null && !p(name).trim().isEmpty();
        }

        int i(String name) {
            return has(name) ? Integer.parseInt(p(name).trim()) : -1;
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final HttpServer http;
    final String base;
    final State s;
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), signatures = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    String launchAd;
    int next = 20001;

    NewsApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        s = gson.fromJson(absolute(JsonParser.parseString(Files.readString(DIR.resolve("data.json")))), State.class);
        launchAd = s.launchAd.toString();
        for (JsonObject a : s.articles) {
            a.addProperty("url", base + "/pages/article.html?id=" + a.get("id").getAsInt());
            if (!a.has("resources")) a.add("resources", new JsonObject());
            if (!a.getAsJsonObject("resources").has("imgCollection")) a.getAsJsonObject("resources").add("imgCollection", new JsonArray());
        }
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free loopback port. */
    public static NewsApiServer start() throws IOException {
        return new NewsApiServer(0);
    }

    /** Runs alone on 127.0.0.1:args[0] (default 8080) until killed; run from the project folder or set -Dnewsapi.dir. */
    public static void main(String[] args) throws IOException {
        NewsApiServer server = new NewsApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("News API stand-in on " + server.baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The whole launch-ad body; null serves an empty body (no ad). */
    public synchronized void setLaunchAd(String json) {
        launchAd = json;
    }

    public synchronized void setCurrentTheme(String theme) {
        s.appSetting.getAsJsonObject("currentTheme").addProperty("currentTheme", theme);
    }

    /** The stored state (users, posts, favourites, sign-ups, advices, complaints ...) for tests to read. */
    public synchronized JsonObject state() {
        return gson.toJsonTree(s).getAsJsonObject();
    }

    JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) return new JsonPrimitive(base + e.getAsString());
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(absolute(x)));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> out.add(x.getKey(), absolute(x.getValue())));
            return out;
        }
        return e;
    }

    // ---- HTTP plumbing ----

    void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            synchronized (this) {
                route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath().toLowerCase();
        r.type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "").toLowerCase();
        r.body = ex.getRequestBody().readAllBytes();
        decode(ex.getRequestURI().getRawQuery(), r.params);
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") && !r.type.startsWith("image/") && !r.type.startsWith("video/") && !r.type.contains("multipart")) {
            r.json = JsonParser.parseString(text).getAsJsonObject();
            r.json.entrySet().forEach(x -> {
                if (x.getValue().isJsonPrimitive()) r.params.put(x.getKey(), x.getValue().getAsString());
            });
        } else if (r.type.contains("x-www-form-urlencoded")) decode(text, r.params);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.user = user(tokens.get(auth.substring(7).trim()));
        return r;
    }

    static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    void send(Req r, int status, String type, byte[] body) throws IOException {
        r.ex.getResponseHeaders().set("Content-Type", type);
        r.ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) r.ex.getResponseBody().write(body);
    }

    void send(Req r, String type, String body) throws IOException {
        send(r, 200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    void route(Req r) throws IOException {
        String p = r.path;
        if (r.method.equals("GET")) {
            if (p.equals("/ashx/appsetting.ashx")) {
                send(r, JSON, launchAd == null ? "" : launchAd);
                return;
            }
            if (p.equals("/appsetting.1.json")) {
                send(r, JSON, s.appSetting.toString());
                return;
            }
            if (p.equals("/images/app_microqr.png") || p.matches("/media/[a-z0-9_]+\\.[a-z0-9]+")) {
                Path file = DIR.resolve("media").resolve(p.substring(p.lastIndexOf('/') + 1));
                if (Files.exists(file)) send(r, 200, mime(p), Files.readAllBytes(file));
                else send(r, 404, "text/plain", new byte[0]);
                return;
            }
            if (uploads.containsKey(p)) {
                send(r, 200, uploads.get(p).type, uploads.get(p).bytes);
                return;
            }
            if (p.matches("/pages/[a-z]+\\.html")) {
                send(r, "text/html; charset=utf-8", page(p.substring(7, p.length() - 5), r.i("id")));
                return;
            }
        }
        if (r.method.equals("PUT") && signatures.containsKey(p)) {
            boolean signed = signatures.get(p).equals(r.p("signature"));
            if (signed) store(p, r.type, r.body);
            send(r, signed ? 200 : 403, "text/plain", new byte[0]);
            return;
        }
        JsonObject out;
        try {
            out = p.startsWith("/api/") ? api(r) : null;
        } catch (Failure f) {
            out = env(f.code, f.getMessage(), f.code == 2 ? 401 : 400, null);
        }
        if (out == null) send(r, 404, "text/plain", new byte[0]);
        else send(r, JSON, gson.toJson(out));
    }

    static String mime(String p) {
        return p.endsWith(".png") ? "image/png" : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
    }

    /** The web pages the WebViews open (articles, topics, config pages): a title and the first picture. */
    String page(String name, int id) {
        String title = name, img = null;
        JsonObject a = name.equals("article") ? find(s.articles, id) : name.equals("topic") ? find(s.topics, id) : null;
        if (a != null && a.has("title")) {
            title = a.get("title").getAsString();
            a.addProperty("readCnt", num(a, "readCnt") + 1);
            JsonObject res = a.getAsJsonObject("resources");
            img = res.has("bigImg") ? res.get("bigImg").getAsString() : res.has("smallImg") ? res.get("smallImg").getAsString() : null;
        } else if (a != null) {
            title = a.get("name").getAsString();
            img = a.get("img").getAsString();
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + (img == null ? "" : "<img src=\"" + img + "\">") + "</body></html>";
    }

    // ---- API ----

    JsonObject api(Req r) {
        List<Integer> ids = new ArrayList<>();
        Matcher m = ID.matcher(r.path);
        while (m.find()) ids.add(m.group(1).equals("null") ? -1 : Integer.parseInt(m.group(1)));
        int id = ids.isEmpty() ? -1 : ids.get(0);
        return switch (r.method + " " + ID.matcher(r.path).replaceAll("/{}")) {
            case "GET /api/config" -> ok(s.config);
            case "POST /api/users/sendcode" -> sendCode(r);
            case "POST /api/users/registerorlogin" -> login(r);
            case "POST /api/users/loginfromweixin" -> weixin(r);
            case "POST /api/users/refreshtoken" -> {
                User u = me(r);
                tokens.values().removeIf(v -> v == u.id);
                yield ok(token(u));
            }
            case "GET /api/users/info" -> ok(info(me(r)));
            case "POST /api/users/info" -> updateInfo(r);
            case "POST /api/users/info/mobile" -> {
                User u = me(r);
                String mobile = r.p("mobile");
                checkCode(mobile, r.p("code"));
                if (s.users.stream().anyMatch(x -> x != u && mobile.equals(x.mobile))) throw new Failure(4001, "该手机号已被其他账号绑定");
                u.mobile = mobile;
                yield env(0, "绑定成功", 200, info(u));
            }
            case "POST /api/users/imgs" -> ok(new JsonPrimitive(multipartUpload(r)));
            case "PUT /api/users/client-info" -> {
                me(r).registrationId = r.p("registrationId");
                yield done(200);
            }
            case "GET /api/articles/classes" -> ok(list(children(r.i("rootId"))));
            case "GET /api/articles/areas" -> ok(list(children(s.areaRoot)));
            case "GET /api/articles" -> articles(r);
            case "GET /api/articles/topics" -> {
                Predicate<JsonObject> keep = t -> !r.has("display") || num(t, "display") == r.i("display");
                if (r.has("classId")) keep = keep.and(inTree(r.i("classId")));
                yield ok(list(page(s.topics.stream().filter(keep).sorted(Comparator.comparing((JsonObject t) -> -num(t, "id"))), r, 20)));
            }
            case "GET /api/users/favclasses" -> ok(list(me(r).favClasses.stream().map(c -> find(s.classes, c)).filter(Objects::nonNull)));
            case "POST /api/users/favclasses" -> {
                User u = me(r);
                List<Integer> chosen = new ArrayList<>();
                JsonParser.parseString(r.p("ids")).getAsJsonArray().forEach(e -> chosen.add(e.getAsJsonObject().get("class_id").getAsInt()));
                u.favClasses = chosen;
                yield done(201);
            }
            case "GET /api/users/favarticles" -> {
                User u = me(r);
                Stream<JsonObject> favs = reversed(s.favs).filter(f -> f.userId == u.id && f.type == r.i("type")
                        && (!r.has("article_id") || f.articleId == r.i("article_id"))).map(f -> article(f.articleId));
                yield ok(list(r.has("article_id") ? favs : page(favs, r, 20)));
            }
            case "POST /api/users/favarticles" -> toggleFav(r);
            case "GET /api/articles/{}/comments" -> ok(list(s.articleComments.stream().filter(c -> c.articleId == id)
                    .sorted(Comparator.comparing((Comment c) -> c.addTime).reversed()).map(c -> articleComment(r, c))));
            case "POST /api/articles/{}/comments" -> {
                Comment c = comment(me(r), r.p("content"));
                c.articleId = article(id).get("id").getAsInt();
                s.articleComments.add(c);
                yield env(0, "评论成功", 201, articleComment(r, c));
            }
            case "POST /api/articles/{}/comments/{}/like" -> {
                User u = me(r);
                Comment c = s.articleComments.stream().filter(x -> x.articleId == id && x.id == ids.get(1)).findFirst().orElseThrow(() -> new Failure(4000, "评论不存在"));
                if (!c.likedBy.add(u.id)) throw new Failure(4001, "已经点过赞了");
                yield done(201);
            }
            case "GET /api/users/comments" -> {
                User u = me(r);
                yield ok(list(page(s.articleComments.stream().filter(c -> c.userId == u.id)
                        .sorted(Comparator.comparing((Comment c) -> c.addTime).reversed()).map(c -> articleComment(r, c)), r, 20)));
            }
            case "GET /api/users/activities" -> {
                User u = me(r);
                Stream<JsonObject> mine = reversed(s.signups).filter(g -> g.userId == u.id
                        && (!r.has("activity_id") || g.activityId == r.i("activity_id"))).map(this::signup);
                yield ok(list(r.has("activity_id") ? mine : page(mine, r, 20)));
            }
            case "POST /api/users/activities" -> toggleActivity(r);
            case "POST /api/users/advices" -> {
                User u = me(r);
                JsonArray mediae = r.json.has("mediae") ? r.json.getAsJsonArray("mediae") : new JsonArray();
                String content = Objects.toString(r.p("content"), "").trim();
                if (content.isEmpty() && mediae.size() == 0) throw new Failure(4000, "内容不能为空");
                s.advices.add(obj("userId", u.id, "content", content, "mediae", mediae, "addTime", now()));
                yield env(0, "提交成功", 201, null);
            }
            case "GET /api/users/promoteinfo" -> {
                User u = me(r);
                while (u.inviteCode == null) {
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < 6; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
                    if (s.users.stream().noneMatch(x -> code.toString().equals(x.inviteCode))) u.inviteCode = code.toString();
                }
                yield ok(obj("code", u.inviteCode));
            }
            case "POST /api/users/promotion" -> {
                User u = me(r);
                String code = Objects.toString(r.p("code"), "").trim();
                if (u.promotedBy != null) throw new Failure(4001, "您已经填写过邀请码");
                User owner = s.users.stream().filter(x -> code.equalsIgnoreCase(x.inviteCode)).findFirst().orElseThrow(() -> new Failure(4001, "邀请码不存在"));
                if (owner == u) throw new Failure(4001, "不能填写自己的邀请码");
                u.promotedBy = owner.id;
                yield env(0, "操作成功", 201, null);
            }
            case "GET /api/user-blogs" -> {
                Predicate<Post> keep = p -> !r.has("authorId") || p.authorId == r.i("authorId");
                if (r.has("search")) keep = keep.and(p -> p.content.contains(r.p("search").trim()));
                List<Post> found = s.posts.stream().filter(keep).sorted(Comparator.comparing((Post p) -> p.addTime).reversed()).collect(Collectors.toList());
                JsonObject out = ok(list(page(found.stream(), r, 10).map(p -> post(r, p))));
                out.addProperty("count", found.size());
                yield out;
            }
            case "POST /api/user-blogs" -> publish(r);
            case "GET /api/user-blogs/{}" -> ok(post(r, post(id)));
            case "DELETE /api/user-blogs/{}" -> {
                Post p = post(id);
                if (p.authorId != me(r).id) throw new Failure(4001, "只能删除自己的动态");
                s.posts.remove(p);
                yield done(200);
            }
            case "GET /api/user-blogs/{}/comments" -> ok(list(post(id).comments.stream().map(this::postComment)));
            case "POST /api/user-blogs/{}/comments" -> {
                Post p = post(id);
                Comment c = comment(me(r), r.p("content"));
                p.comments.add(c);
                yield env(0, "评论成功", 201, postComment(c));
            }
            case "DELETE /api/user-blogs/{}/comments/{}" -> {
                User u = me(r);
                Post p = post(id);
                Comment c = p.comments.stream().filter(x -> x.id == ids.get(1)).findFirst().orElseThrow(() -> new Failure(4000, "评论不存在"));
                if (c.userId != u.id) throw new Failure(4001, "只能删除自己的评论");
                p.comments.remove(c);
                yield done(200);
            }
            case "PUT /api/users/liked-user-blogs/{}" -> {
                User u = me(r);
                Post p = post(id);
                Liker l = p.likers.stream().filter(x -> x.userId == u.id).findFirst().orElse(null);
                int status = l == null ? 201 : 200;
                if (l == null) {
                    l = new Liker();
                    l.userId = u.id;
                    l.addTime = now();
                    p.likers.add(l);
                }
                yield env(0, "点赞成功", status, liker(l));
            }
            case "DELETE /api/users/liked-user-blogs/{}" -> {
                User u = me(r);
                post(id).likers.removeIf(x -> x.userId == u.id);
                yield env(0, "已取消点赞", 200, null);
            }
            case "POST /api/user-blog-complaints" -> {
                User u = me(r);
                s.complaints.add(obj("userId", u.id, "userBlogId", post(r.i("userBlogId")).id,
                        "description", required(r.p("description"), "请填写举报理由"), "addTime", now()));
                yield env(0, "已举报", 201, null);
            }
            case "GET /api/user-blog-mediae/post-url" -> {
                me(r);
                String path = "/uploads/" + (next++) + extension(r.p("contentType"));
                String signature = UUID.randomUUID().toString().replace("-", "");
                signatures.put(path, signature);
                yield ok(obj("url", base + path + "?signature=" + signature));
            }
            case "POST /api/user-blog-mediae" -> {
                me(r);
                if (r.body.length == 0) throw new Failure(4000, "未收到文件");
                String path = "/uploads/" + (next++) + extension(r.type);
                store(path, r.type, r.body);
                yield ok(new JsonPrimitive(base + path));
            }
            default -> null;
        };
    }

    // ---- users ----

    JsonObject sendCode(Req r) {
        String mobile = Objects.toString(r.p("mobile"), "").trim();
        if (!mobile.matches("1\\d{10}")) throw new Failure(4001, "手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // The code is only printed and kept for lastSmsCode; no SMS reaches the phone, unlike a
        // real code-sending backend.
        System.out.println("SMS code for " + mobile + ": " + code);
        return env(0, "验证码已发送", 200, null);
    }

    void checkCode(String mobile, String code) {
        if (code == null || mobile == null || !code.trim().equals(smsCodes.get(mobile))) throw new Failure(4001, "验证码错误");
        smsCodes.remove(mobile);
    }

    JsonObject login(Req r) {
        String mobile = r.p("mobile");
        checkCode(mobile, r.p("code"));
        User u = s.users.stream().filter(x -> mobile.equals(x.mobile)).findFirst().orElse(null);
        if (u == null) {
            u = newUser("用户" + mobile.substring(7));
            u.mobile = mobile;
        }
        return ok(token(u));
    }

    JsonObject weixin(Req r) {
        String key = r.has("unionid") ? r.p("unionid") : r.p("openid");
        if (key == null || key.trim().isEmpty() || key.equals("null")) throw new Failure(4001, "微信授权失败");
        User u = s.users.stream().filter(x -> key.equals(x.weixin)).findFirst().orElse(null);
        if (u == null) {
            u = newUser("微信用户" + (next % 10000));
            u.weixin = key;
        }
        return ok(token(u));
    }

    User newUser(String nickName) {
        User u = new User();
        u.id = next++;
        u.nickName = nickName;
        u.realName = "";
        u.sex = "";
        u.avatar = base + "/media/avatar.png";
        s.users.add(u);
        return u;
    }

    JsonObject token(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return obj("token", token);
    }

    User user(Integer id) {
        return id == null ? null : s.users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    static User me(Req r) {
        if (r.user == null) throw new Failure(2, "登录状态失效，请重新登录");
        return r.user;
    }

    JsonObject info(User u) {
        return obj("id", u.id, "nickName", u.nickName, "realName", u.realName, "sex", u.sex, "mobile", u.mobile, "avatar", u.avatar);
    }

    JsonObject updateInfo(Req r) {
        User u = me(r);
        if (!r.has("nickName") && !r.has("realName") && !r.has("avatar")) throw new Failure(4000, "没有要修改的内容");
        if (r.has("nickName")) u.nickName = r.p("nickName").trim();
        if (r.has("realName")) u.realName = r.p("realName").trim();
        if (r.has("avatar")) u.avatar = r.p("avatar").trim();
        return env(0, "修改成功", 200, info(u));
    }

    // ---- articles and events ----

    List<JsonObject> children(int parentId) {
        return s.classes.stream().filter(c -> num(c, "parentId") == parentId).collect(Collectors.toList());
    }

    Predicate<JsonObject> inTree(int root) {
        Set<Integer> ids = new HashSet<>(Set.of(root));
        for (int size = 0; size != ids.size(); ) {
            size = ids.size();
            s.classes.stream().filter(c -> ids.contains(num(c, "parentId"))).forEach(c -> ids.add(num(c, "id")));
        }
        return a -> ids.contains(num(a, "classId"));
    }

    JsonObject articles(Req r) {
        Predicate<JsonObject> keep = a -> true;
        if (r.has("classId")) keep = keep.and(inTree(r.i("classId")));
        if (r.has("rootId")) keep = keep.and(inTree(r.i("rootId")));
        if (r.has("keyword")) keep = keep.and(a -> a.get("title").getAsString().contains(r.p("keyword").trim()));
        if (r.has("display")) keep = keep.and(a -> num(a, "display") == r.i("display"));
        if (r.has("displayNe")) keep = keep.and(a -> num(a, "display") != r.i("displayNe"));
        if ("focus".equals(r.p("rule"))) keep = keep.and(a -> a.has("focus") && a.get("focus").getAsBoolean());
        if (r.has("earliest")) {
            LocalDateTime from = LocalDateTime.parse(r.p("earliest").trim(), LOOSE);
            keep = keep.and(a -> !LocalDateTime.parse(a.get("pubTime").getAsString(), TIME).isBefore(from));
        }
        if (r.has("latest")) {
            LocalDateTime to = LocalDateTime.parse(r.p("latest").trim(), LOOSE);
            keep = keep.and(a -> !LocalDateTime.parse(a.get("pubTime").getAsString(), TIME).isAfter(to));
        }
        return ok(list(page(s.articles.stream().filter(keep).sorted(Comparator.comparing((JsonObject a) -> a.get("pubTime").getAsString()).reversed()), r, 20)));
    }

    JsonObject article(int id) {
        JsonObject a = find(s.articles, id);
        if (a == null) throw new Failure(4000, "文章不存在");
        return a;
    }

    JsonObject toggleFav(Req r) {
        User u = me(r);
        int articleId = num(article(r.i("article_id")), "id"), type = r.i("type");
        if (type != 1 && type != 2) throw new Failure(4000, "类型错误");
        if (s.favs.removeIf(f -> f.userId == u.id && f.type == type && f.articleId == articleId)) return env(0, "已取消", 200, null);
        Fav f = new Fav();
        f.userId = u.id;
        f.type = type;
        f.articleId = articleId;
        s.favs.add(f);
        return env(0, type == 1 ? "已点赞" : "已收藏", 201, null);
    }

    Comment comment(User u, String content) {
        Comment c = new Comment();
        c.id = next++;
        c.userId = u.id;
        c.content = required(content, "评论内容不能为空");
        c.addTime = now();
        return c;
    }

    JsonObject articleComment(Req r, Comment c) {
        User u = user(c.userId);
        return obj("id", c.id, "articleId", c.articleId, "content", c.content, "addTime", c.addTime, "likeCount", c.likedBy.size(),
                "isLiked", r.user != null && c.likedBy.contains(r.user.id), "commenter", obj("id", u.id, "nickName", u.nickName, "avatar", u.avatar));
    }

    JsonObject signup(Signup g) {
        JsonObject a = article(g.activityId), info = a.getAsJsonObject("activityInfo");
        return obj("activity_id", g.activityId, "title", a.get("title"), "organizer", info.get("organizer"), "beginTime", info.get("beginTime"),
                "signUpEnd", info.get("signUpEnd"), "endTime", info.get("endTime"), "address", info.get("address"), "state", g.state);
    }

    JsonObject toggleActivity(Req r) {
        User u = me(r);
        JsonObject a = article(r.i("activity_id")), info = a.getAsJsonObject("activityInfo");
        if (info == null) throw new Failure(4000, "活动不存在");
        int id = num(a, "id");
        if (s.signups.removeIf(g -> g.userId == u.id && g.activityId == id)) {
            info.addProperty("signed", num(info, "signed") - 1);
            return env(0, "取消报名成功", 200, null);
        }
        if (num(info, "state") == 3) throw new Failure(4001, "活动已结束");
        Signup g = new Signup();
        g.userId = u.id;
        g.activityId = id;
        g.state = 1;
        s.signups.add(g);
        info.addProperty("signed", num(info, "signed") + 1);
        return env(0, "报名成功", 201, null);
    }

    // ---- community posts ----

    Post post(int id) {
        return s.posts.stream().filter(p -> p.id == id).findFirst().orElseThrow(() -> new Failure(4000, "动态不存在"));
    }

    JsonObject person(int userId) {
        User u = user(userId);
        return obj("id", u.id, "nickname", u.nickName, "avatar", u.avatar);
    }

    JsonObject liker(Liker l) {
        return obj("addTime", l.addTime, "user", person(l.userId));
    }

    JsonObject postComment(Comment c) {
        return obj("id", c.id, "content", c.content, "addTime", c.addTime, "state", c.state, "commenter", person(c.userId));
    }

    JsonObject post(Req r, Post p) {
        return obj("id", p.id, "content", p.content, "addTime", p.addTime, "state", p.state,
                "isLiked", r.user != null && p.likers.stream().anyMatch(l -> l.userId == r.user.id), "likes", p.likers.size(),
                "comments", p.comments.size(), "author", person(p.authorId), "mediae", p.mediae, "location", p.location,
                "likerList", list(p.likers.stream().map(this::liker)), "commentList", list(p.comments.stream().limit(3).map(this::postComment)));
    }

    JsonObject publish(Req r) {
        User u = me(r);
        Post p = new Post();
        p.content = Objects.toString(r.p("content"), "").trim();
        if (r.json.has("mediae")) p.mediae = r.json.getAsJsonArray("mediae");
        if (p.content.isEmpty() && p.mediae.size() == 0) throw new Failure(4000, "内容不能为空");
        p.id = next++;
        p.authorId = u.id;
        p.addTime = now();
        p.location = r.json.getAsJsonObject("location");
        // photos or a video from a user without a real name wait for review
        boolean uploaded = p.mediae.size() > 0 && !p.mediae.get(0).getAsJsonObject().get("type").getAsString().startsWith("application/");
        if (uploaded && (u.realName == null || u.realName.isEmpty())) p.state = 1;
        s.posts.add(p);
        return env(0, "发布成功", 201, obj("id", p.id, "state", p.state));
    }

    // ---- uploads ----

    static String extension(String type) {
        type = Objects.toString(type, "");
        return type.contains("jpeg") ? ".jpg" : type.contains("png") ? ".png" : type.contains("mp4") ? ".mp4" : ".bin";
    }

    void store(String path, String type, byte[] bytes) {
        Upload u = new Upload();
        u.type = type.isEmpty() ? mime(path) : type;
        u.bytes = bytes;
        uploads.put(path, u);
        signatures.remove(path);
    }

    String multipartUpload(Req r) {
        me(r);
        String boundary = "--" + r.ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"media\"")) {
                Matcher file = Pattern.compile("filename=\"[^\"]*(\\.[a-z0-9]+)\"").matcher(part.substring(0, head).toLowerCase());
                String path = "/uploads/" + (next++) + (file.find() ? file.group(1) : ".jpg");
                store(path, mime(path), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                return base + path;
            }
        }
        throw new Failure(4000, "未收到文件");
    }

    // ---- helpers ----

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String required(String value, String msg) {
        if (value == null || value.trim().isEmpty()) throw new Failure(4000, msg);
        return value.trim();
    }

    static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    static JsonObject find(List<JsonObject> list, int id) {
        return list.stream().filter(o -> num(o, "id") == id).findFirst().orElse(null);
    }

    static <T> Stream<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy.stream();
    }

    static <T> Stream<T> page(Stream<T> all, Req r, int limit) {
        return all.skip(Math.max(r.i("start"), 0)).limit(r.has("limit") ? r.i("limit") : limit);
    }

    JsonArray list(Stream<?> items) {
        return gson.toJsonTree(items.collect(Collectors.toList())).getAsJsonArray();
    }

    JsonArray list(List<?> items) {
        return gson.toJsonTree(items).getAsJsonArray();
    }

    /** A JSON object from name/value pairs. */
    JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement e ? e : gson.toJsonTree(pairs[i + 1]));
        return o;
    }

    JsonObject env(int code, String msg, int status, JsonElement data) {
        return obj("code", code, "msg", msg, "status", status, "data", data);
    }

    JsonObject ok(JsonElement data) {
        return env(0, "获取成功", 200, data);
    }

    JsonObject done(int status) {
        return env(0, "操作成功", status, null);
    }
}
