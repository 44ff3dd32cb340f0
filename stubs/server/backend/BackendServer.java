// Stand-in for the app's server: answers the app's API from in-memory state seeded from seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    private static final int PAGE = 8;
    private static final List<String> SIGNED_IN = Arrays.asList("user/money", "user/sign", "user/location",
            "user/follow", "user/unfollow", "user/hello", "user/follows", "user/fans", "date/invites",
            "dynamic/publish", "upload");

    private final HttpServer http;
    private final long selfId;
    private final int homeShowType;
    private final JSONObject config;
    private final JSONObject miniProgram;
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Set<String> follows = new LinkedHashSet<>(); // "a>b": a follows b
    private final Set<String> hellos = new HashSet<>(); // "a>b": a said hello to b
    private final Map<Long, String> signDays = new HashMap<>();
    private final Map<Long, byte[]> files = new ConcurrentHashMap<>();
    private final List<JSONObject> themes, dates, invites, ads, topics, dynamics;

    private BackendServer(int port) throws Exception {
        JSONObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        selfId = seed.getLong("self");
        homeShowType = seed.optInt("home_show_type");
        config = seed.getJSONObject("config");
        miniProgram = seed.getJSONObject("mini_program");
        for (JSONObject u : list(seed, "users")) {
            users.put(u.getLong("id"), u);
        }
        JSONArray pairs = seed.getJSONArray("follows");
        for (int i = 0; i < pairs.length(); i++) {
            follows.add(pairs.getJSONArray(i).getLong(0) + ">" + pairs.getJSONArray(i).getLong(1));
        }
        themes = list(seed, "themes");
        dates = list(seed, "dates");
        invites = list(seed, "invites");
        ads = list(seed, "ads");
        topics = list(seed, "topics");
        dynamics = list(seed, "dynamics");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one, see getPort()) with fresh seeded state. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getPort();
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** VIP is a purchase: only tests set it. */
    public synchronized void setVip(long uid, int level) {
        try {
            users.get(uid).put("vip_level", level);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An uploaded file is served at files/ID; everything else is the API, answered in JSON. */
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("files/")) {
            byte[] file = files.get(num(path.substring(6), -1));
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            ex.getResponseBody().write(file == null ? new byte[0] : file);
            ex.close();
            return;
        }
        JSONObject answer;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (path.equals("upload")) {
                p.put("files_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/");
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            answer = answer(path, p, body);
        } catch (Exception e) {
            answer = error(500, String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized JSONObject answer(String path, Map<String, String> p, byte[] body) throws Exception {
        JSONObject me = users.get(num(p.get("uid"), -1));
        double[] at = location(p, me);
        List<JSONObject> items = new ArrayList<>();
        switch (path) {
            case "user/login":
                return ok().put("user", userJson(users.get(selfId), null, at));
            case "config":
                return ok().put("config", config);
            case "config/mini":
                if (!config.optBoolean("mini_diversion_open")
                        || num(p.get("id"), -1) != config.optLong("mini_diversion_id")) {
                    return error(3, "小程序入口未开放");
                }
                return copy(miniProgram).put("ret", 0).put("msg", "");
            case "home/ads":
                JSONArray shown = new JSONArray();
                for (JSONObject ad : ads) {
                    if (ad.optInt("position", 1) == num(p.get("type"), 1)) {
                        shown.put(ad);
                    }
                }
                return ok().put("show_type", homeShowType).put("ads", shown);
            case "user/nearby":
                long sex = num(p.get("sex"), 2);
                for (JSONObject u : users.values()) {
                    if (u != me && (sex == 2 || u.optInt("sex") == sex)) {
                        items.add(userJson(u, me, at));
                    }
                }
                items.sort(Comparator.comparingDouble(u -> u.optDouble("distance")));
                return page("users", items, p.get("key"), false);
            case "date/list":
                String city = p.get("city");
                long type = num(p.get("date_type"), -1);
                for (JSONObject d : byIdDesc(dates)) {
                    if (d.optInt("status") == 0 && (isEmpty(city) || sameCity(city, d.optString("city")))
                            && (type == -1 || d.optInt("type") == type)) {
                        items.add(dateJson(d, me, at));
                    }
                }
                return page("dates", items, p.get("key"), false);
            case "date/mine":
                long owner = num(p.get("owner_id"), me == null ? -1 : me.optLong("id"));
                for (JSONObject d : byIdDesc(dates)) {
                    if (d.optLong("uid") == owner && d.optInt("status") == num(p.get("status"), 0)) {
                        items.add(dateJson(d, me, at));
                    }
                }
                return page("dates", items, p.get("page"), true);
            case "theme/list":
                for (JSONObject t : themes) {
                    items.add(pick(t, "id", "title", "image", "single"));
                }
                return page("themes", items, p.get("page"), true);
            case "theme/single":
                JSONObject theme = find(themes, num(p.get("theme_id"), -1));
                if (theme == null) {
                    return error(1, "主题不存在");
                }
                return page("places", list(theme, "places"), p.get("page"), true)
                        .put("theme", pick(theme, "id", "title", "image", "description"));
            case "topic/list":
                for (JSONObject t : topics) {
                    items.add(copy(t).put("count", postsOf(t).size()));
                }
                return page("topics", items, p.get("key"), false);
            case "topic/dynamics":
                JSONObject topic = find(topics, num(p.get("topic_id"), -1));
                if (topic == null) {
                    return error(1, "话题不存在");
                }
                for (JSONObject d : postsOf(topic)) {
                    JSONObject post = copy(d).put("user", userJson(users.get(d.optLong("uid")), me, at));
                    post.remove("uid");
                    post.remove("topic_id");
                    items.add(post);
                }
                return page("dynamics", items, p.get("key"), false);
        }
        if (!SIGNED_IN.contains(path)) {
            return error(404, "unknown path: " + path);
        }
        if (me == null) {
            return error(1, "请先登录");
        }
        long myId = me.getLong("id");
        JSONObject target = users.get(num(p.get("target_uid"), -1));
        switch (path) {
            case "user/money":
                return ok().put("coin", me.optDouble("coin", 0)).put("fcoin", me.optDouble("fcoin", 0));
            case "user/sign":
                String today = LocalDate.now().toString();
                if (today.equals(signDays.get(myId))) {
                    return error(2, "今天已经签到过了");
                }
                signDays.put(myId, today);
                int coins = 20 + 10 * me.optInt("vip_level");
                me.put("coin", me.optDouble("coin", 0) + coins);
                return ok().put("type", 0).put("coins", coins).put("amount", 1).put("image_url", "")
                        .put("coin", me.optDouble("coin", 0));
            case "user/location":
                if (!isEmpty(p.get("province"))) {
                    me.put("province", p.get("province"));
                }
                if (!isEmpty(p.get("city"))) {
                    me.put("city", p.get("city"));
                }
                if (at != null) {
                    me.put("lat", at[0]).put("lng", at[1]);
                }
                return ok();
            case "user/follow":
            case "user/unfollow":
            case "user/hello":
                if (target == null || target == me) {
                    return error(1, target == null ? "用户不存在" : "不能对自己操作");
                }
                String pair = myId + ">" + target.getLong("id");
                if (path.equals("user/hello")) {
                    hellos.add(pair);
                    return ok().put("say_hello_step", 0);
                }
                if (path.equals("user/follow")) {
                    follows.add(pair);
                } else {
                    follows.remove(pair);
                }
                return ok().put("follow_status", followStatus(me, target));
            case "user/follows":
            case "user/fans":
                long whose = num(p.get("owner_id"), myId);
                for (JSONObject u : users.values()) {
                    long id = u.getLong("id");
                    if (follows.contains(path.equals("user/fans") ? id + ">" + whose : whose + ">" + id)
                            && id > num(p.get("key"), 0)) { // after the key even when its row is gone
                        items.add(userJson(u, me, at));
                    }
                }
                return page("users", items, p.get("key"), false);
            case "date/invites":
                long status = num(p.get("type"), 0);
                for (JSONObject inv : byIdDesc(invites)) {
                    JSONObject date = find(dates, inv.optLong("date_id"));
                    if (date != null && date.optLong("uid") == myId && (status == 0 || inv.optInt("status") == status)) {
                        items.add(new JSONObject().put("id", inv.getLong("id")).put("status", inv.optInt("status"))
                                .put("title", date.optString("title")).put("time", date.optString("time"))
                                .put("user", userJson(users.get(inv.optLong("uid")), me, at)));
                    }
                }
                return page("invites", items, p.get("key"), false);
            case "dynamic/publish":
                return ok().put("id", publish(myId, p));
            case "upload":
                long fileId = files.size() + 1;
                files.put(fileId, body);
                return ok().put("id", fileId).put("url", p.get("files_url") + fileId);
        }
        return error(404, "unknown path: " + path);
    }

    /**
     * Stores a post; the app's publish type (0 text, 1 picture, 2 video) maps to the list type (2, 1, 0).
     * A picture post shows its first uploaded picture, a video post its uploaded thumbnail (without
     * one it shows as text).
     */
    private long publish(long uid, Map<String, String> p) throws JSONException {
        long id = 1;
        for (JSONObject d : dynamics) {
            id = Math.max(id, d.getLong("id") + 1);
        }
        JSONObject post = new JSONObject().put("id", id).put("uid", uid).put("type", 2)
                .put("content", p.containsKey("content") ? p.get("content") : "")
                .put("zan_count", 0).put("comment_count", 0);
        long type = num(p.get("type"), 0);
        JSONArray images = isEmpty(p.get("images")) ? new JSONArray() : new JSONArray(p.get("images"));
        if (type == 1 && images.length() > 0) {
            JSONObject first = images.getJSONObject(0);
            post.put("type", 1).put("image_count", images.length())
                    .put("big_image_url", first.optString("url"))
                    .put("big_image_width", Math.max(1, first.optInt("width", 720)))
                    .put("big_image_height", Math.max(1, first.optInt("height", 720)));
        } else if (type == 2 && !isEmpty(p.get("thumb_url"))) {
            post.put("type", 0).put("big_image_url", p.get("thumb_url")).put("video_url", p.get("video_url"))
                    .put("big_image_width", 720).put("big_image_height", 1280);
        }
        dynamics.add(post);
        return id;
    }

    private List<JSONObject> postsOf(JSONObject topic) {
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject d : byIdDesc(dynamics)) {
            if (d.optLong("topic_id") == topic.optLong("id")
                    || d.optString("content").contains("#" + topic.optString("content") + "#")) {
                posts.add(d);
            }
        }
        return posts;
    }

    /** A user as the requester sees them: distance in metres, follow status, whether greeted. */
    private JSONObject userJson(JSONObject u, JSONObject me, double[] at) throws JSONException {
        JSONObject o = copy(u);
        o.remove("lat");
        o.remove("lng");
        if (!o.has("avatar")) {
            o.put("avatar", "https://img.example/avatar/" + u.getLong("id") + ".jpg");
        }
        o.put("distance", at == null || !u.has("lat") ? 0 : Math.round(metres(at[0], at[1], u.getDouble("lat"), u.getDouble("lng"))));
        if (me != null) {
            o.put("follow_status", followStatus(me, u));
            o.put("say_hello_step", hellos.contains(me.getLong("id") + ">" + u.getLong("id")) ? 0 : 1);
        }
        return o;
    }

    private JSONObject dateJson(JSONObject d, JSONObject me, double[] at) throws JSONException {
        JSONObject o = copy(d).put("user", userJson(users.get(d.getLong("uid")), me, at));
        o.remove("uid");
        return o;
    }

    private int followStatus(JSONObject me, JSONObject u) throws JSONException {
        long a = me.getLong("id");
        long b = u.getLong("id");
        return (follows.contains(a + ">" + b) ? 1 : 0) + (follows.contains(b + ">" + a) ? 2 : 0);
    }

    /** By id: the items after the one whose id is the key; by number: page key (0 and 1 are the first). */
    private static JSONObject page(String name, List<JSONObject> all, String key, boolean byNumber) throws JSONException {
        int from = 0;
        if (byNumber) {
            from = (int) (Math.max(1, num(key, 1)) - 1) * PAGE;
        } else {
            for (int i = 0; i < all.size(); i++) {
                if (String.valueOf(all.get(i).optLong("id")).equals(key)) {
                    from = i + 1;
                }
            }
        }
        int to = Math.min(all.size(), from + PAGE);
        JSONArray array = new JSONArray();
        for (int i = from; i < to; i++) {
            array.put(all.get(i));
        }
        String next = to >= all.size() ? "" : byNumber ? String.valueOf(from / PAGE + 2) : String.valueOf(all.get(to - 1).optLong("id"));
        return ok().put(name, array).put("next_key", next);
    }

    private static double[] location(Map<String, String> p, JSONObject me) {
        try {
            return new double[]{Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng"))};
        } catch (RuntimeException e) {
            return me != null && me.has("lat") ? new double[]{me.optDouble("lat"), me.optDouble("lng")} : null;
        }
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static boolean sameCity(String a, String b) {
        return a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
    }

    private static List<JSONObject> byIdDesc(List<JSONObject> all) {
        List<JSONObject> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("id")).reversed());
        return sorted;
    }

    private static JSONObject find(List<JSONObject> all, long id) {
        for (JSONObject o : all) {
            if (o.optLong("id") == id) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONObject o, String name) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = o.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject result = new JSONObject();
        for (String k : keys) {
            result.putOpt(k, o.opt(k));
        }
        return result;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static long num(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void parseForm(String body, Map<String, String> into) throws IOException {
        if (isEmpty(body)) {
            return;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ret", 0).put("msg", "");
    }

    private static JSONObject error(int ret, String msg) {
        try {
            return new JSONObject().put("ret", ret).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
