// Stand-in for the game portal's web server that every portal host in the app points at: it routes
// on the script's file name and answers from portal-data.json and its own in-memory state; it also
// makes the pictures, game files and web pages it names, all served at its own address.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class PortalServer {
    static final int PAGE = 10;
    static final String NEED_LOGIN = "请先登录";

    static class Data { Map<String, String> types; List<Game> games; List<Srv> servers; List<String> hot; News news; App app; Map<String, String> contact; List<Account> users; List<Note> messages; }
    static class Game { String id, kind, title, type, size, system, version, color, star, intro, desc, icon, play; boolean rec; List<String> shots; List<Pack> packs; Offer fmoney; }
    static class Pack { String id, name, content, use, notice; int total, start, end; transient Game game; transient long st, et; }
    static class Offer { String code; int credit, norm, days; }
    static class Srv { String gameid, id, name, time; }
    static class News { String title, img, color, text; }
    static class App { String version, size, content; }
    static class Account { String username, password, nickname; }
    static class Note { String title, text; }

    static class User { String uid, username, password, nickname = "", phone = "", game = "", wxUnion, wxName, wbUid, wbName; long regtime; byte[] avatar; List<JsonObject> msgs = new ArrayList<>(); }
    static class Claim { String id, code; User user; Pack pack; long time; }
    static class Charge { String id, cardon; User user; Game game; long time; boolean used; }
    static class Img { String color; int w, h, stripes; Img(String c, int w, int h, int s) { color = c; this.w = w; this.h = h; stripes = s; } }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom rnd = new SecureRandom();
    final long t0 = System.currentTimeMillis() / 1000;
    Data data;
    HttpServer http;
    ExecutorService pool;
    String base;
    String latestVersion;
    volatile boolean holdFiles;
    final Map<String, Game> games = new LinkedHashMap<>();
    final Map<String, Pack> packs = new LinkedHashMap<>();
    final Map<String, Img> imgs = new HashMap<>();
    final Map<String, byte[]> pngs = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, String> queries = new ConcurrentHashMap<>();
    final List<Claim> claims = new ArrayList<>();
    final List<Charge> charges = new ArrayList<>();
    int nextUid = 10001, nextId = 1;

    public static PortalServer start() {
        try {
            PortalServer s = new PortalServer();
            s.load();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "portal"); t.setDaemon(true); return t; });
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() { return base; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public synchronized String smsCode(String mobile) { return sms.get(mobile); }

    // The query string of each script's latest request, as a web server's access log keeps it.
    public String lastQuery(String script) { return queries.get(script); }

    public synchronized void setLatestVersion(String version) { latestVersion = version; }

    // The voucher was spent in its game (that happens outside the app).
    public synchronized void useCharge(String cardon) { for (Charge c : charges) if (c.cardon.equals(cardon)) c.used = true; }
    // While held, game files stop after their first 64 KB until released, as a slow network would.
    public void holdFiles(boolean hold) { holdFiles = hold; }

    void load() throws IOException {
        data = gson.fromJson(new InputStreamReader(PortalServer.class.getResourceAsStream("/portal-data.json"), StandardCharsets.UTF_8), Data.class);
        latestVersion = data.app.version;
        for (Game g : data.games) {
            games.put(g.id, g);
            imgs.put(g.icon, new Img(g.color, 128, 128, 0));
            imgs.put(g.icon + "_wide", new Img(g.color, 320, 180, 1));
            for (int i = 0; i < g.shots.size(); i++) imgs.put(g.shots.get(i), new Img(g.color, 240, 400, i + 2));
            for (Pack p : g.packs) { p.game = g; p.st = t0 + p.start * 86400L; p.et = t0 + p.end * 86400L; packs.put(p.id, p); }
        }
        imgs.put(data.news.img, new Img(data.news.color, 720, 240, 0));
        for (Account a : data.users) newUser(a.username, a.password).nickname = a.nickname;
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/files/")) { file(ex, name.replace(".apk", "")); return; }
            byte[] img = image(path, name);
            if (img != null) { send(ex, 200, img[0] == (byte) 0xFF ? "image/jpeg" : "image/png", img, null); return; }
            String page = page(path, name);
            if (page != null) { send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null); return; }
            if (!name.endsWith(".php")) { send(ex, 404, "text/plain", "not found".getBytes(), null); return; }
            queries.put(name, String.valueOf(ex.getRequestURI().getRawQuery()));
            Map<String, String> q = params(ex);
            String[] cookie = new String[1];
            JsonObject answer;
            synchronized (this) { answer = script(name.substring(0, name.length() - 4), q, session(ex), cookie); }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8), cookie[0]);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    void send(HttpExchange ex, int code, String type, byte[] body, String cookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + cookie + "; Path=/");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
        ex.close();
    }

    Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), q);
        if ("POST".equals(ex.getRequestMethod())) decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
        return q;
    }

    static void decode(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    synchronized User session(HttpExchange ex) {
        List<String> hs = ex.getRequestHeaders().get("Cookie");
        if (hs != null) for (String h : hs) for (String c : h.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
        }
        return null;
    }

    // Game files: a deterministic byte sequence as long as the size the portal shows; Range gives 206.
    void file(HttpExchange ex, String name) throws IOException {
        String size = name.equals("app") ? data.app.size : games.containsKey(name) && "phone".equals(games.get(name).kind) ? games.get(name).size : null;
        if (size == null) { send(ex, 404, "text/plain", "not found".getBytes(), null); return; }
        long len = bytes(size), a = 0, b = len - 1;
        int code = 200;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            if (r[0].isEmpty()) a = Math.max(0, len - Long.parseLong(r[1]));
            else { a = Long.parseLong(r[0]); if (r.length > 1 && !r[1].isEmpty()) b = Math.min(b, Long.parseLong(r[1])); }
            if (a > b) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + len);
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(b - a + 1));
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(code, b - a + 1);
        int seed = name.hashCode();
        try (OutputStream out = ex.getResponseBody()) {
            byte[] buf = new byte[65536];
            for (long i = a; i <= b; ) {
                for (out.flush(); holdFiles && i > a; ) LockSupport.parkNanos(20000000);
                int n = (int) Math.min(buf.length, b - i + 1);
                for (int k = 0; k < n; k++) buf[k] = fileByte(i + k, seed);
                out.write(buf, 0, n);
                i += n;
            }
        } catch (IOException e) {
            // the download thread stopped reading
        }
    }

    public static byte fileByte(long i, int seed) {
        return (byte) (i * 131 + (i >>> 8) * 7 + seed);
    }

    static long bytes(String size) {
        double v = Double.parseDouble(size.substring(0, size.length() - 1));
        return Math.round(v * (size.endsWith("M") ? 1048576 : 1024));
    }

    byte[] image(String path, String name) throws IOException {
        if (!name.endsWith(".png")) return null;
        String key = name.substring(0, name.length() - 4);
        synchronized (this) {
            if (path.startsWith("/avatar/")) {
                for (User u : users.values()) if (u.uid.equals(key)) return u.avatar;
                return null;
            }
            Img d = path.startsWith("/img/") ? imgs.get(key) : null;
            if (d == null) return null;
            if (!pngs.containsKey(key)) {
                BufferedImage bi = new BufferedImage(d.w, d.h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = bi.createGraphics();
                g.setColor(Color.decode(d.color));
                g.fillRect(0, 0, d.w, d.h);
                g.setColor(Color.decode(d.color).brighter());
                for (int i = 0; i < d.stripes; i++) g.fillRect(0, d.h * (2 * i + 1) / (2 * d.stripes + 1), d.w, d.h / (2 * d.stripes + 1));
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(bi, "png", out);
                pngs.put(key, out.toByteArray());
            }
            return pngs.get(key);
        }
    }

    String page(String path, String name) {
        for (Game g : data.games) if (path.equals(g.play)) return html(g.title, "<h1>" + g.title + "</h1><p>" + g.intro + "</p><canvas width=320 height=480 style='background:" + g.color + "'></canvas>");
        if (path.equals("/news.html")) return html(data.news.title, "<h1>" + data.news.title + "</h1><img src='" + img(data.news.img) + "' width='100%'><p>" + data.news.text + "</p>");
        if (name.equals("contact_us.php")) {
            Map<String, String> c = data.contact;
            return html("联系我们", "<h1>联系我们</h1><p>客服电话：<a href='tel:" + c.get("phone") + "'>" + c.get("phone") + "</a></p><p>客服QQ：" + c.get("qq") + "</p><p>服务时间：" + c.get("hours") + "</p>");
        }
        return null;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    // ---- scripts ----

    JsonObject script(String s, Map<String, String> q, User me, String[] cookie) {
        switch (s) {
            case "app_index": return ok(o("hotgame", list(sorted(data.games, byStar()), 6, this::gameJson),
                    "recommend_game", list(filter(data.games, g -> g.rec), 99, this::gameJson),
                    "newsimg", o("status", 1, "title", data.news.title, "url", base + "/news.html", "bimg", img(data.news.img))));
            case "game": return ok(o("game", page(filter(data.games, g -> q.get("type") == null || g.kind.equals(q.get("type"))), q, this::gameJson)));
            case "game_detail": {
                Game g = games.get(q.get("gameid"));
                return g == null ? fail("游戏不存在") : ok(detail(g));
            }
            case "card": {
                Game g = games.get(q.get("gameid"));
                if (g == null) return fail("游戏不存在");
                JsonObject d = o("card", list(g.packs, 99, this::card));
                if (g.fmoney != null) d.add("fmoney", o("code", g.fmoney.credit + "元首充礼品券", "fmoney", g.fmoney.code, "game_title", g.title, "mico_img", img(g.icon)));
                return ok(d);
            }
            case "card_index": {
                List<Pack> live = filter(new ArrayList<>(packs.values()), p -> p.et > now());
                List<Pack> hot = sorted(live, Comparator.comparingInt((Pack p) -> -taken(p)).thenComparingInt(p -> -p.total));
                List<Pack> fresh = sorted(live, Comparator.comparingLong((Pack p) -> -p.st));
                return ok(o("hot_card", list(hot, 4, this::card), "like_card", list(fresh, 8, this::card)));
            }
            case "card_all":
                if ("1".equals(q.get("is_fmoney"))) return ok(page(filter(data.games, g -> g.fmoney != null), q, this::fmoney));
                return ok(page(new ArrayList<>(packs.values()), q, this::card));
            case "cardlist": return ok(page(filter(data.games, g -> !g.packs.isEmpty()), q, g -> o("id", g.id, "title", g.title,
                    "cardint", g.packs.size() + "个礼包", "card_img", img(g.icon), "mico_img", img(g.icon), "focos", focos(g))));
            case "card_info": {
                Pack p = packs.get(q.get("codeid"));
                if (p == null) return fail("礼包不存在");
                return ok(o("id", p.id, "sid", "1", "categoryname", p.name, "instrut", p.content, "caduse", p.use, "admin_set", p.notice,
                        "Stime", date("yyyy.MM.dd", p.st), "Etime", date("yyyy.MM.dd", p.et), "allnumber", "" + p.total, "usenumber", "" + taken(p),
                        "number", "" + (p.total - taken(p)), "status", p.et > now() && taken(p) < p.total ? "1" : "0",
                        "card", list(filter(p.game.packs, x -> x != p), 99, this::card)));
            }
            case "card_functions": return claimPack(q, me);
            case "mycard": {
                if (me == null) return fail(NEED_LOGIN);
                List<Claim> mine = filter(claims, c -> c.user == me);
                return ok(page(sorted(mine, Comparator.comparingInt((Claim c) -> -Integer.parseInt(c.id))), q, c -> o("id", c.id, "uid", me.uid,
                        "username", me.username, "cardnum", c.code, "codeid", c.pack.id, "title", c.pack.name, "g_title", c.pack.game.title,
                        "instrut", c.pack.content, "gameid", c.pack.game.id, "Etime", "" + c.pack.et, "gettime", date("yyyy-MM-dd HH:mm", c.time),
                        "mico_img", img(c.pack.game.icon), "focos", focos(c.pack.game), "tjnum", c.pack.game.star, "isuse", "0", "success", "1")));
            }
            case "omcard_ajax": return claimCharge(q, me);
            case "myomcard": {
                if (me == null) return fail(NEED_LOGIN);
                List<Charge> mine = sorted(filter(charges, c -> c.user == me), Comparator.comparingInt((Charge c) -> -Integer.parseInt(c.id)));
                return ok(page(mine, q, c -> {
                    long end = c.time + c.game.fmoney.days * 86400L;
                    return o("id", c.id, "credit", c.game.fmoney.credit, "norm", c.game.fmoney.norm, "code", c.game.fmoney.code, "cardon", c.cardon,
                            "gameid", c.game.id, "focos", focos(c.game), "username", me.username, "uid", me.uid,
                            "create_time", date("yyyy-MM-dd HH:mm:ss", c.time), "Stime", date("yyyy-MM-dd", c.time), "Etime", date("yyyy-MM-dd", end),
                            "oEtime", end, "consume", c.used ? "Y" : "N");
                }));
            }
            case "search_hot": return ok(list(data.hot, 99, w -> o("title", w)));
            case "search": {
                String k = q.getOrDefault("kname", "").trim().toLowerCase();
                List<Game> found = filter(data.games, g -> !k.isEmpty() && g.title.toLowerCase().contains(k));
                List<Game> packGames = sorted(filter(data.games, g -> g.packs.stream().anyMatch(p -> p.et > now())),
                        Comparator.comparingInt((Game g) -> -g.packs.stream().mapToInt(this::taken).sum()).thenComparing(byStar()));
                return ok(o("game", list(found, 99, this::gameJson), "gamelist", list(sorted(data.games, byStar()), 4, this::gameJson),
                        "cardlist", list(packGames, 4, this::gameJson), "server", list(data.servers, 99, this::server)));
            }
            case "user": {
                User u = users.get(q.get("username"));
                return u == null ? fail("用户不存在") : ok(userInfo(u));
            }
            case "edit_user": return editUser(q, me);
            case "upimg": {
                if (me == null) return fail(NEED_LOGIN);
                me.avatar = Base64.getMimeDecoder().decode(q.getOrDefault("base64", ""));
                return ok("上传成功", o("avatar", avatar(me)));
            }
            case "messages": {
                if (me == null) return fail(NEED_LOGIN);
                if ("delete".equals(q.get("act"))) return me.msgs.removeIf(m -> m.get("id").getAsString().equals(q.get("id"))) ? ok("删除成功", null) : fail("消息不存在");
                return ok(page(me.msgs, q, m -> m));
            }
            case "reg": {
                if (users.containsKey(q.get("username"))) return fail("用户名已存在");
                User u = newUser(q.get("username"), q.get("password"));
                u.game = q.getOrDefault("game", "");
                return login(u, cookie, "注册成功");
            }
            case "mreg": {
                String m = q.get("mobile");
                if ("smssubscribe".equals(q.get("act"))) return users.containsKey(m) ? fail("该手机号已注册") : sendSms(m);
                if (users.containsKey(m)) return fail("该手机号已注册");
                if (q.get("yzm") == null || !q.get("yzm").equals(sms.get(m))) return fail("验证码错误");
                if (!q.getOrDefault("mpassword", "").equals(q.get("mpassword2"))) return fail("两次输入密码不一致");
                sms.remove(m);
                User u = newUser(m, q.get("mpassword"));
                u.phone = m;
                u.game = q.getOrDefault("game", "");
                return login(u, cookie, "注册成功");
            }
            case "login": {
                User u = users.get(q.get("username"));
                return u == null || !u.password.equals(q.get("password")) ? fail("用户名或密码错误") : login(u, cookie, "登录成功");
            }
            case "wxlogin": {
                User u = find(x -> q.get("unionid") != null && q.get("unionid").equals(x.wxUnion));
                if (u == null) { u = newUser("wx" + nextUid, null); u.wxUnion = q.get("unionid"); u.wxName = q.get("nickname"); u.nickname = q.getOrDefault("nickname", ""); }
                return login(u, cookie, "登录成功");
            }
            case "wblogin": {
                User u = find(x -> q.get("uid") != null && q.get("uid").equals(x.wbUid));
                if (u == null) { u = newUser("wb" + nextUid, null); u.wbUid = q.get("uid"); u.wbName = q.get("nickname"); u.nickname = q.getOrDefault("nickname", ""); }
                return login(u, cookie, "登录成功");
            }
            case "bind_wx": {
                if (me == null) return fail(NEED_LOGIN);
                if (find(x -> x != me && q.get("unionid") != null && q.get("unionid").equals(x.wxUnion)) != null) return fail("该微信已绑定其他账号");
                me.wxUnion = q.get("unionid");
                me.wxName = q.get("nickname");
                return ok("绑定成功", null);
            }
            case "bind_wb": {
                if (me == null) return fail(NEED_LOGIN);
                if (find(x -> x != me && q.get("uid") != null && q.get("uid").equals(x.wbUid)) != null) return fail("该微博已绑定其他账号");
                me.wbUid = q.get("uid");
                me.wbName = q.get("nickname");
                return ok("绑定成功", null);
            }
            case "version":
                return newer(latestVersion, q.getOrDefault("version", "")) ? ok(o("url", base + "/files/app.apk", "content", data.app.content)) : ok("已是最新版本", null);
            default: return fail("接口不存在");
        }
    }

    // card_functions.php: the code (or the refusal) stands in the top-level "card".
    JsonObject claimPack(Map<String, String> q, User me) {
        Pack p = packs.get(q.get("cardproperty"));
        String no = me == null ? NEED_LOGIN : p == null || (q.get("gameid") != null && !q.get("gameid").equals(p.game.id)) ? "此礼包不存在"
                : p.et <= now() ? "礼包已过期" : null;
        if (no == null) {
            for (Claim c : claims) if (c.user == me && c.pack == p) return o("status", 1, "message", "您已领取过该礼包", "card", c.code);
            if (taken(p) >= p.total) no = "礼包已领完";
        }
        if (no != null) return o("status", 0, "message", no, "card", no);
        Claim c = new Claim();
        c.id = "" + nextId++;
        c.user = me;
        c.pack = p;
        c.time = now();
        c.code = code(p.game.id + "-", 10);
        claims.add(c);
        return o("status", 1, "message", "领取成功", "card", c.code);
    }

    JsonObject claimCharge(Map<String, String> q, User me) {
        if (me == null) return fail(NEED_LOGIN);
        Game g = find(data.games, x -> x.fmoney != null && x.fmoney.code.equals(q.get("code")));
        if (g == null) return fail("首充券不存在");
        for (Charge c : charges) if (c.user == me && c.game == g) return ok("您已领取过该首充券", o("cardon", c.cardon, "credit", g.fmoney.credit));
        Charge c = new Charge();
        c.id = "" + nextId++;
        c.user = me;
        c.game = g;
        c.time = now();
        c.cardon = code(g.fmoney.code, 8);
        charges.add(c);
        return ok("领取成功", o("cardon", c.cardon, "credit", g.fmoney.credit));
    }

    JsonObject editUser(Map<String, String> q, User me) {
        if (me == null) return fail(NEED_LOGIN);
        String act = q.getOrDefault("act", ""), m = q.get("mobile");
        switch (act) {
            case "edit_nickname":
                me.nickname = q.getOrDefault("nickname", "");
                return ok("修改成功", null);
            case "smssubscribe":
                return find(x -> x != me && m != null && m.equals(x.phone)) != null ? fail("该手机号已被绑定") : sendSms(m);
            case "save_smssubscribe":
                if (q.get("yzm") == null || !q.get("yzm").equals(sms.get(m))) return fail("验证码错误");
                sms.remove(m);
                me.phone = m;
                return ok("绑定成功", null);
            case "save_password":
                if (!me.password.equals(q.get("oldpassword"))) return fail("原密码错误");
                me.password = q.get("password");
                return ok("修改成功", null);
            default: return fail("参数错误");
        }
    }

    JsonObject sendSms(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail("请输入正确的手机号码");
        String code = String.format("%06d", rnd.nextInt(1000000));
        sms.put(mobile, code);
        System.out.println("[portal] SMS code for " + mobile + ": " + code);
        return ok("验证码已发送", null);
    }

    User newUser(String name, String password) {
        User u = new User();
        u.uid = "" + nextUid++;
        u.username = name;
        u.password = password == null ? "" : password;
        u.regtime = now();
        for (int i = 0; i < data.messages.size(); i++) {
            Note n = data.messages.get(i);
            u.msgs.add(o("id", "" + nextId++, "title", n.title, "message", n.text.replace("{user}", name), "status", "0",
                    "author", "游戏中心", "authorid", "1", "dateline", date("yyyy-MM-dd HH:mm", u.regtime - i * 3600L)));
        }
        users.put(name, u);
        return u;
    }

    JsonObject login(User u, String[] cookie, String message) {
        cookie[0] = code("", 26).toLowerCase();
        sessions.put(cookie[0], u);
        return ok(message, o("username", u.username, "uid", u.uid, "time", now(), "token", code("", 32).toLowerCase(), "gameid", u.game));
    }

    JsonObject userInfo(User u) {
        String masked = u.phone.isEmpty() ? "" : u.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        return o("uid", u.uid, "ucuid", u.uid, "username", u.username, "nickname", u.nickname, "telno", masked, "mobile", masked,
                "Menable", u.phone.isEmpty() ? "N" : "Y", "has_wx", u.wxUnion == null ? "0" : "1", "wxname", u.wxName,
                "has_wb", u.wbUid == null ? "0" : "1", "wbname", u.wbName, "avatar", avatar(u), "regtime", "" + u.regtime,
                "pmnum", "" + u.msgs.size(), "newpm", "" + u.msgs.stream().filter(m -> "0".equals(m.get("status").getAsString())).count(),
                "lv", "1", "integral", "0", "vip", "0", "status", "1");
    }

    String avatar(User u) { return u.avatar == null ? "" : base + "/avatar/" + u.uid + ".png"; }

    JsonObject gameJson(Game g) {
        String url = "phone".equals(g.kind) ? base + "/files/" + g.id + ".apk" : base + g.play;
        return o("gameid", g.id, "id", g.id, "title", g.title, "focos", focos(g), "type_id", g.type, "c_categoryname", data.types.get(g.type),
                "filesize", g.size == null ? "" : g.size, "tjnum", g.star, "instrut", g.intro, "app_instrut", g.intro, "mico_img", img(g.icon),
                "app_img", img(g.icon + "_wide"), "anurl", url, "gameiurl", url, "appimg1", shot(g, 0), "appimg2", shot(g, 1), "appimg3", shot(g, 2));
    }

    JsonObject detail(Game g) {
        JsonObject d = gameJson(g);
        d.addProperty("instrut", g.desc);
        d.addProperty("version", g.version);
        d.addProperty("game_phone_type", g.system);
        StringBuilder ids = new StringBuilder();
        for (Pack p : g.packs) ids.append(ids.length() == 0 ? "" : ",").append(p.id);
        d.addProperty("cardproperty", ids.toString());
        d.addProperty("fmoney", g.fmoney == null ? "" : g.fmoney.code);
        d.addProperty("credit", g.fmoney == null ? "" : "" + g.fmoney.credit);
        return d;
    }

    JsonObject card(Pack p) {
        Game g = p.game;
        return o("id", p.id, "sid", "1", "gameid", g.id, "game_title", g.title, "categoryname", p.name, "instrut", p.content, "caduse", p.use,
                "admin_set", p.notice, "focos", focos(g), "mico_img", img(g.icon), "img", img(g.icon + "_wide"), "tjnum", g.star,
                "Etime", "" + p.et, "getallnum", taken(p));
    }

    JsonObject fmoney(Game g) {
        return o("gameid", g.id, "fmoney", g.fmoney.code, "credit", "" + g.fmoney.credit, "game_title", g.title, "mico_img", img(g.icon), "focos", focos(g));
    }

    JsonObject server(Srv s) {
        Game g = games.get(s.gameid);
        JsonObject d = gameJson(g);
        d.addProperty("gtitle", g.title);
        d.addProperty("srvname", s.name);
        d.addProperty("server_id", s.id);
        d.addProperty("starttime", date("yyyy-MM-dd ", now()) + s.time);
        return d;
    }

    // ---- helpers ----

    long now() { return System.currentTimeMillis() / 1000; }

    int taken(Pack p) { int n = 0; for (Claim c : claims) if (c.pack == p) n++; return n; }

    static String focos(Game g) { return "phone".equals(g.kind) ? "12" : "13"; }

    String img(String name) { return base + "/img/" + name + ".png"; }

    String shot(Game g, int i) { return i < g.shots.size() ? img(g.shots.get(i)) : ""; }

    static Comparator<Game> byStar() { return Comparator.comparing((Game g) -> Double.parseDouble(g.star)).reversed(); }

    User find(Predicate<User> p) { return find(users.values(), p); }

    static <T> T find(Iterable<T> all, Predicate<T> p) { for (T t : all) if (p.test(t)) return t; return null; }

    static <T> List<T> filter(List<T> all, Predicate<T> p) { List<T> r = new ArrayList<>(); for (T t : all) if (p.test(t)) r.add(t); return r; }

    static <T> List<T> sorted(List<T> all, Comparator<? super T> c) { List<T> r = new ArrayList<>(all); r.sort(c); return r; }

    static <T> JsonArray list(List<T> all, int max, java.util.function.Function<T, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < all.size() && i < max; i++) a.add(f.apply(all.get(i)));
        return a;
    }

    static <T> JsonArray page(List<T> all, Map<String, String> q, java.util.function.Function<T, JsonObject> f) {
        int p = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int from = Math.min(all.size(), (p - 1) * PAGE);
        return list(all.subList(from, all.size()), PAGE, f);
    }

    String code(String prefix, int n) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder(prefix);
        for (int i = 0; i < n; i++) b.append(abc.charAt(rnd.nextInt(abc.length())));
        return b.toString();
    }

    static String date(String fmt, long sec) { return new SimpleDateFormat(fmt).format(new Date(sec * 1000)); }

    static boolean newer(String latest, String have) {
        String[] a = latest.split("\\."), b = have.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; } }

    JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    JsonObject ok(JsonElement data) { return ok("成功", data); }

    JsonObject ok(String message, JsonElement data) { return o("status", 1, "message", message, "data", data); }

    JsonObject fail(String message) { return o("status", 0, "message", message); }
}
