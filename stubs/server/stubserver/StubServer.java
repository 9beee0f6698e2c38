// Stand-in for the servers the app names (supported apps, update info, guide video, video search/detail/
// episodes/hot words, VST search, app downloads and images): one loopback HTTP server on 127.0.0.1:3000
// and :80 that computes every answer from stubs/server/catalog.json and serves stubs/server/files.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final Path DIR = Paths.get("stubs", "server").toAbsolutePath();
    static final String IMG = "http://api.wukongtv.com/img/";
    static final String APPS = "http://www.appvendor.example:3000/";
    private static boolean started;
    private static JSONObject catalog;

    /** Starts the server once (both ports) and returns when it listens; idempotent. A second class loader
     *  (another Robolectric sandbox) or JVM finds the ports taken and leaves them to the first. */
    public static synchronized void start() throws IOException {
        if (started) return;
        catalog = JSON.parseObject(new String(Files.readAllBytes(DIR.resolve("catalog.json")), StandardCharsets.UTF_8));
        for (int port : new int[] {3000, 80}) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
                server.start();
            } catch (BindException e) {
                // another JVM on this machine already runs the stand-in on this port
                System.err.println("StubServer: port " + port + " in use, left to the running stand-in");
            }
        }
        started = true;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("StubServer listening on 127.0.0.1:3000 and 127.0.0.1:80");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Object answer;
            if (path.equals("/support_app_sp")) answer = appList();
            else if (path.startsWith("/update_sp_")) answer = updateInfo(path.substring("/update_sp_".length()));
            else if (path.equals("/dianbo/detail2")) answer = detail(q.get("wkid"));
            else if (path.equals("/dianbo/episodes")) answer = episodes(q.get("wkid"), q.get("from"));
            else if (path.equals("/search/m2")) answer = search(q.get("n"));
            else if (path.equals("/search/hotword")) answer = hotWords();
            else if (path.equals("/search-api/search.dat") && ex.getRequestMethod().equals("POST"))
                answer = vstSearch(JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            else answer = file(path);
            if (answer == null) send(ex, 404, "{\"code\":404}".getBytes(StandardCharsets.UTF_8), "application/json");
            else if (answer instanceof Path) send(ex, 200, Files.readAllBytes((Path) answer), "application/octet-stream");
            else send(ex, 200, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            send(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static Path file(String path) {
        Path p = DIR.resolve("files").resolve(path.substring(1)).normalize();
        return p.startsWith(DIR.resolve("files")) && Files.isRegularFile(p) ? p : null;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object item : items) a.add(item);
        return a;
    }

    // ---- app vendor / update server ----

    private static JSONObject appList() {
        JSONArray apk = new JSONArray();
        for (Object o : catalog.getJSONArray("apps")) {
            JSONObject app = (JSONObject) o;
            String pkg = app.getString("packageName");
            apk.add(obj("name", app.getString("name"), "icon", APPS + "img/app_" + pkg + ".png",
                    "downloadUrl", APPS + "apk/" + pkg + ".apk", "packageName", pkg));
        }
        return obj("apk", apk);
    }

    private static JSONObject updateInfo(String channel) {
        JSONObject update = catalog.getJSONObject("update");
        JSONObject info = update.getJSONObject(channel);
        if (info == null) return null;
        String pkg = update.getString("packageName");
        return obj("packageName", pkg, "versionCode", info.getString("versionCode"),
                "updateContent", info.getString("updateContent"),
                "downloadUrl", "http://update.example:3000/apk/" + pkg + ".apk");
    }

    // ---- video search / detail server (api.wukongtv.com) ----

    private static JSONObject video(String wkid) {
        for (Object o : catalog.getJSONArray("videos")) {
            if (((JSONObject) o).getString("wkid").equals(wkid)) return (JSONObject) o;
        }
        return null;
    }

    private static String intentUri(JSONObject src, String wkid, String episode) {
        return "intent:#Intent;action=" + src.getString("action") + ";package=" + src.getString("package")
                + ";S.wkid=" + wkid + (episode == null ? "" : ";S.episode=" + episode) + ";end";
    }

    private static JSONObject detail(String wkid) {
        JSONObject v = video(wkid);
        if (v == null) return null;
        JSONArray sources = new JSONArray();
        for (Object from : v.getJSONArray("sources")) {
            JSONObject src = catalog.getJSONObject("sources").getJSONObject((String) from);
            JSONObject is = obj("m", src.getString("mode"), "i", intentUri(src, wkid, null));
            if (from.equals("mango") && v.containsKey("mediaId")) is.put("b", arr(obj("d", "mediaId=" + v.getString("mediaId"))));
            sources.add(obj("from", from, "name", src.getString("name"),
                    "icon", IMG + "src_" + from + ".png", "df_icon", IMG + "src_" + from + "_df.png",
                    "episodeUrl", "http://api.wukongtv.com/dianbo/episodes?wkid=" + wkid + "&from=" + from,
                    "intent", obj("p", src.getString("package"), "u", APPS + "apk/" + src.getString("package") + ".apk",
                            "is", arr(is))));
        }
        JSONObject d = obj("wkid", wkid, "cover", IMG + "cover_" + wkid + ".png", "source", sources);
        for (String key : new String[] {"name", "updateto", "showtime", "area", "directors", "actors", "wktype", "desc"}) {
            d.put(key, v.getString(key));
        }
        return obj("code", 0, "data", obj("detail", d));
    }

    private static JSONObject episodes(String wkid, String from) {
        JSONObject v = video(wkid);
        if (v == null || from == null || !v.getJSONArray("sources").contains(from)) return null;
        JSONObject src = catalog.getJSONObject("sources").getJSONObject(from);
        JSONArray list = new JSONArray();
        for (Object e : v.getJSONArray("episodes")) {
            JSONObject item = obj("from", from, "episode", e, "intent", obj("n", v.getString("name") + " " + e,
                    "is", arr(obj("m", src.getString("mode"), "i", intentUri(src, wkid, (String) e)))));
            if (from.equals("dsm")) {
                item.put("psid", wkid);
                item.put("ssid", wkid + "_" + e);
            }
            list.add(item);
        }
        return obj("code", 0, "data", obj("episodes", list));
    }

    private static boolean hasWord(String list, String word) {
        for (String w : list.split("[\\s,/、]+")) {
            if (!w.isEmpty() && w.equals(word)) return true;
        }
        return false;
    }

    /** Matches n against the catalog's titles (either containing the other), actors and directors. */
    private static JSONObject search(String n) {
        JSONArray items = new JSONArray();
        String word = n == null ? "" : n.trim();
        for (Object o : catalog.getJSONArray("videos")) {
            JSONObject v = (JSONObject) o;
            String name = v.getString("name");
            if (!word.isEmpty() && (name.contains(word) || word.contains(name)
                    || hasWord(v.getString("actors"), word) || hasWord(v.getString("directors"), word))) {
                items.add(obj("wkid", v.getString("wkid"), "name", name, "cover", IMG + "cover_" + v.getString("wkid") + ".png"));
            }
        }
        return obj("code", 0, "data", obj("video", obj("subitem", items)));
    }

    private static JSONObject hotWords() {
        JSONArray words = new JSONArray();
        for (Object w : catalog.getJSONArray("hotwords")) words.add(obj("word", w));
        return obj("code", 0, "data", obj("hotword", arr(obj("searchwords", words))));
    }

    // ---- VST search server (api.search.example) ----

    private static boolean matches(JSONObject entry, String value, String... keys) {
        for (String k : keys) {
            String s = entry.getString(k);
            if (s != null && !s.isEmpty() && (s.equals(value) || s.contains(value) || value.contains(s))) return true;
        }
        return false;
    }

    private static boolean yearMatches(int year, String want) {
        if (want.equals("des")) return true;
        if (want.startsWith("<")) return year < Integer.parseInt(want.substring(1));
        if (want.startsWith(">")) return year > Integer.parseInt(want.substring(1));
        return year == Integer.parseInt(want);
    }

    private static JSONObject vstMovie(String uuid) {
        for (Object o : catalog.getJSONObject("vst").getJSONArray("movies")) {
            if (((JSONObject) o).getString("uuid").equals(uuid)) return (JSONObject) o;
        }
        return null;
    }

    private static JSONObject find(String list, String value, String... keys) {
        for (Object o : catalog.getJSONObject("vst").getJSONArray(list)) {
            if (value != null && !value.isEmpty() && matches((JSONObject) o, value, keys)) return (JSONObject) o;
        }
        return null;
    }

    /** Answers a rank, league, game or (otherwise) movie-list request in the shapes of bean/vst. */
    private static Object vstSearch(JSONObject req) {
        if (req.containsKey("rank")) {
            JSONObject rank = find("ranks", req.getString("rank"), "key");
            JSONArray rows = new JSONArray();
            if (rank != null) {
                for (Object uuid : rank.getJSONArray("uuids")) {
                    JSONObject m = vstMovie((String) uuid);
                    rows.add(obj("dataList", arr(obj("title", m.getString("title"), "img", IMG + "vst_" + uuid + ".png",
                            "value", uuid, "type", 1))));
                }
            }
            return obj("code", 0, "data", arr(obj("itemId", rank == null ? "" : rank.getString("itemId"),
                    "itemTitle", rank == null ? req.getString("rank") : rank.getString("key"),
                    "type", rank == null ? 0 : rank.getIntValue("type"), "rankVideos", rows)));
        }
        if (req.containsKey("leagueMatch")) {
            JSONObject s = find("sports", req.getString("leagueMatch"), "key", "cnname", "enname");
            if (s == null) return null; // the app's SportObject has no "nothing found" form: answered 404
            String img = IMG + "sport_" + s.getString("id") + ".png";
            return obj("code", 0, "data", obj("title", s.getString("cnname"), "classify", obj("id", s.getString("id"),
                    "cnname", s.getString("cnname"), "enname", s.getString("enname"), "img", img, "verticalImg", img)));
        }
        if (req.containsKey("game")) {
            JSONObject g = find("games", req.getString("game"), "key", "name");
            if (g == null) return null; // likewise for GameObject
            return obj("code", 0, "data", obj("title", g.getString("name"), "classify", obj("id", g.getString("id"),
                    "name", g.getString("name"), "desc", g.getString("desc"), "img", IMG + "game_" + g.getString("id") + ".png",
                    "type", 1)));
        }
        JSONArray data = new JSONArray();
        boolean any = false;
        for (String k : new String[] {"category", "area", "type", "tag", "year"}) any |= req.containsKey(k);
        for (Object o : catalog.getJSONObject("vst").getJSONArray("movies")) {
            JSONObject m = (JSONObject) o;
            boolean ok = any;
            if (req.containsKey("category")) ok &= m.getString("cat").equals(req.getString("category"));
            if (req.containsKey("area")) ok &= m.getString("area").contains(req.getString("area"));
            for (String k : new String[] {"type", "tag"}) {
                if (req.containsKey(k)) for (String t : req.getString(k).split("&")) ok &= m.getString("tags").contains(t);
            }
            if (req.containsKey("year")) ok &= yearMatches(m.getIntValue("year"), req.getString("year"));
            if (ok) {
                data.add(obj("uuid", m.getString("uuid"), "title", m.getString("title"), "cat", m.getString("cat"),
                        "area", m.getString("area"), "year", m.getIntValue("year"), "act", m.getString("act"),
                        "pic", IMG + "vst_" + m.getString("uuid") + ".png"));
            }
        }
        return obj("code", 0, "data", data);
    }
}
