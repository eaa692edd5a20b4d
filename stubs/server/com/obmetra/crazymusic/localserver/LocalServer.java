/*
 * Stands in for the servers the app talks to that can't be had here: the app's own backend (config,
 * user record, event log, download quota), the geo-IP lookup (ip-api style "json"), the YouTube Data
 * API v3 (playlistItems, search) with its thumbnail images, the YouTube search suggestions, and the
 * YouTube watch pages with the media files their stream formats point at.
 * One JDK HttpServer on the loopback address with an ephemeral port; every answer is computed from
 * stubs/server/data.json and the request.
 */
package com.obmetra.crazymusic.localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.androidfung.geoip.ServicesManager;
import com.obmetra.crazymusic.settings.ApiUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LocalServer
{
    /** Thumbnail sizes of the YouTube Data API: name, width, height. */
    private static final Object[][] THUMBS = {
            {"default", 120, 90}, {"medium", 320, 180}, {"high", 480, 360}, {"standard", 640, 480}};

    private static class User
    {
        String hid;
        boolean blocked;
        int remain;
        String pushToken = "not set";
    }

    private final JSONObject data;
    /** videoId -> [videoId, title, viewCount, formats?] */
    private final Map<String, JSONArray> songs = new LinkedHashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final ExecutorService pool;
    private final String baseUrl;
    private boolean holdMedia;

    private LocalServer() throws IOException
    {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        data = JSON.parseObject(text, Feature.OrderedField);
        for (Object o : data.getJSONArray("songs")) {
            JSONArray song = (JSONArray) o;
            songs.put(song.getString(0), song);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "LocalServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static LocalServer start()
    {
        try {
            LocalServer s = new LocalServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("local server did not start", e);
        }
    }

    public String baseUrl()
    {
        return baseUrl;
    }

    /** Points the app's server settings at this server; each YouTube URL keeps its own path and query. */
    public void pointAppAt()
    {
        ApiUrls.backendUrl = baseUrl;
        ApiUrls.watchUrl = local(ApiUrls.watchUrl);
        ApiUrls.suggestUrl = local(ApiUrls.suggestUrl);
        ApiUrls.playlistItemsUrl = local(ApiUrls.playlistItemsUrl);
        // The JVM's client sends a raw space as is, which would end the request line.
        ApiUrls.searchUrl = local(ApiUrls.searchUrl).replace(" ", "%20");
        ServicesManager.baseUrl = baseUrl;
    }

    private String local(String url)
    {
        return baseUrl + url.replaceFirst("^\\w+://[^/]+/", "");
    }

    public void stop()
    {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Sets a top-level value of the config that the backend hands out, such as "current_version". */
    public void setConfig(String key, Object value)
    {
        data.put(key, value);
    }

    public void setBlocked(String deviceId, boolean blocked)
    {
        synchronized (users) {
            user(deviceId).blocked = blocked;
        }
    }

    /** While on, a media file's first part is sent, and the rest once it is turned off. */
    public void holdMedia(boolean hold)
    {
        synchronized (this) {
            holdMedia = hold;
            notifyAll();
        }
    }

    public void setRemain(String deviceId, int remain)
    {
        synchronized (users) {
            user(deviceId).remain = remain;
        }
    }

    public int remain(String deviceId)
    {
        synchronized (users) {
            return user(deviceId).remain;
        }
    }

    /** The push token the device last sent. */
    public String pushToken(String deviceId)
    {
        synchronized (users) {
            return user(deviceId).pushToken;
        }
    }

    /** One entry per log request: "ACTION videoId title" or "TYPE name". */
    public List<String> logs()
    {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** The record of a device, created on first contact. Callers hold the users lock. */
    private User user(String deviceId)
    {
        User u = users.get(deviceId);
        if (u == null) {
            JSONObject conf = data.getJSONObject("user");
            u = new User();
            u.hid = String.format(Locale.US, "H%06d", users.size() + 1);
            u.remain = conf.getIntValue("down_count");
            u.blocked = conf.getJSONArray("blocked").contains(deviceId);
            users.put(deviceId, u);
        }
        return u;
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException
    {
        try {
            String path = ex.getRequestURI().getRawPath().substring(1);
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            Matcher m;
            if (path.equals("config")) {
                json(ex, 200, config());
            } else if (path.equals("user")) {
                answer(ex, userRecord(q));
            } else if (path.equals("log")) {
                json(ex, 200, log(q));
            } else if (path.startsWith("download/")) {
                JSONObject r = download(path.substring(9), q);
                answer(ex, r == null ? error(404, "notFound", "no such download call") : r);
            } else if (path.equals("json") || path.equals("json/")) {
                json(ex, 200, geo(ex.getRemoteAddress().getAddress().getHostAddress()));
            } else if (path.equals("youtube/v3/playlistItems")) {
                playlistItems(ex, q);
            } else if (path.equals("youtube/v3/search")) {
                search(ex, q);
            } else if (path.equals("complete/search")) {
                send(ex, 200, "text/javascript; charset=utf-8", suggestions(q.getOrDefault("q", ""), q.get("client")));
            } else if (path.equals("watch")) {
                watch(ex, q.get("v"));
            } else if ((m = Pattern.compile("thumb/([\\w-]{11})/(\\w+)\\.png").matcher(path)).matches()) {
                thumbnail(ex, m.group(1), m.group(2));
            } else if ((m = Pattern.compile("media/([\\w-]{11})/(\\d+)\\.mp4").matcher(path)).matches()) {
                media(ex, m.group(1), Integer.parseInt(m.group(2)));
            } else {
                json(ex, 404, error(404, "notFound", "no such path: " + path));
            }
        } catch (RuntimeException e) {
            json(ex, 500, error(500, "internalError", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(String raw)
    {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException
    {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException
    {
        send(ex, code, "application/json; charset=UTF-8", JSON.toJSONString(body));
    }

    /** Sends a backend answer, with the code of its error if it is one. */
    private static void answer(HttpExchange ex, JSONObject r) throws IOException
    {
        json(ex, r.containsKey("error") ? r.getJSONObject("error").getIntValue("code") : 200, r);
    }

    /** An error body in the YouTube Data API's shape. */
    private static JSONObject error(int code, String reason, String message)
    {
        JSONObject e = new JSONObject(true);
        e.put("code", code);
        e.put("message", message);
        e.put("errors", Collections.singletonList(new JSONObject(true).fluentPut("reason", reason).fluentPut("message", message)));
        return new JSONObject(true).fluentPut("error", e);
    }

    private static int hash(String s)
    {
        return s.hashCode() & 0x7fffffff;
    }

    // ---- backend ---------------------------------------------------------------------------------

    private JSONObject config()
    {
        JSONObject genre = new JSONObject(true);
        JSONObject genres = data.getJSONObject("genre");
        for (String country : genres.keySet()) {
            JSONArray list = new JSONArray();
            for (Object o : genres.getJSONArray(country)) {
                JSONObject g = (JSONObject) o;
                JSONArray ids = data.getJSONObject("playlists").getJSONArray(g.getString("playlist"));
                JSONObject item = new JSONObject(true);
                item.put("count", ids.size());
                item.put("cover", baseUrl + "thumb/" + ids.getString(0) + "/high.png");
                item.put("en_name", g.getString("en_name"));
                item.put("name", g.getString("name"));
                item.put("playlist", g.getString("playlist"));
                list.add(item);
            }
            genre.put(country, new JSONObject(true).fluentPut("genreList", list));
        }
        JSONObject rank = new JSONObject(true);
        for (Map.Entry<String, Object> e : data.getJSONObject("rank").entrySet()) {
            rank.put(e.getKey(), new JSONObject(true).fluentPut("playlist", e.getValue()));
        }
        JSONObject cfg = new JSONObject(true);
        cfg.put("playlist", new JSONObject(true).fluentPut("genre", genre).fluentPut("rank", rank));
        for (String key : new String[] {"guide", "advert", "function", "privacy", "review_version", "current_version", "video_quality"}) {
            cfg.put(key, data.get(key));
        }
        return cfg;
    }

    private JSONObject userRecord(Map<String, String> q)
    {
        String deviceId = q.get("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            return error(400, "required", "device_id missing");
        }
        synchronized (users) {
            User u = user(deviceId);
            String token = q.get("push_token");
            if (token != null && !token.isEmpty()) {
                u.pushToken = token;
            }
            JSONObject r = new JSONObject(true);
            r.put("app_hid", u.hid);
            r.put("block_flag", u.blocked ? "1" : "0");
            r.put("down_count", String.valueOf(u.remain));
            r.put("push_token", u.pushToken);
            return r;
        }
    }

    private JSONObject log(Map<String, String> q)
    {
        if (q.containsKey("action")) {
            logs.add(q.get("action") + " " + q.getOrDefault("video_id", "") + " " + q.getOrDefault("title", ""));
        } else {
            logs.add(q.getOrDefault("type", "") + " " + q.getOrDefault("name", ""));
        }
        return new JSONObject(true).fluentPut("result", "ok");
    }

    private JSONObject download(String call, Map<String, String> q)
    {
        String deviceId = q.get("device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            return error(400, "required", "device_id missing");
        }
        synchronized (users) {
            User u = user(deviceId);
            if (call.equals("use")) {
                u.remain = Math.max(0, u.remain - 1);
            } else if (call.equals("credit")) {
                if ("ADVERT".equals(q.get("mode"))) {
                    u.remain += data.getJSONObject("user").getIntValue("advert_credit");
                }
            } else if (!call.equals("remain")) {
                return null;
            }
            return new JSONObject(true).fluentPut("remain", u.remain);
        }
    }

    private JSONObject geo(String address)
    {
        JSONObject table = data.getJSONObject("geo");
        JSONObject row = table.containsKey(address) ? table.getJSONObject(address) : table.getJSONObject("default");
        JSONObject r = new JSONObject(true);
        r.put("status", "success");
        r.put("query", address);
        r.putAll(row);
        return r;
    }

    // ---- YouTube Data API --------------------------------------------------------------------------

    private JSONObject thumbnails(String videoId)
    {
        JSONObject t = new JSONObject(true);
        for (Object[] size : THUMBS) {
            t.put((String) size[0], new JSONObject(true)
                    .fluentPut("url", baseUrl + "thumb/" + videoId + "/" + size[0] + ".png")
                    .fluentPut("width", size[1]).fluentPut("height", size[2]));
        }
        return t;
    }

    private static JSONObject videoRef(String videoId)
    {
        return new JSONObject(true).fluentPut("kind", "youtube#video").fluentPut("videoId", videoId);
    }

    /** Sends one page of ids as playlistItems or search items, with pageInfo, and nextPageToken while more remain. */
    private void page(HttpExchange ex, Map<String, String> q, List<String> ids, boolean playlist) throws IOException
    {
        List<String> parts = Arrays.asList(q.getOrDefault("part", "").split(","));
        if (!Arrays.asList("id", "snippet", "contentDetails", "status").containsAll(parts)) {
            json(ex, 400, error(400, "unknownPart", "unknown part: " + q.get("part")));
            return;
        }
        int max = 5;
        int offset = 0;
        try {
            if (q.get("maxResults") != null) {
                max = Math.max(0, Math.min(50, Integer.parseInt(q.get("maxResults"))));
            }
            String token = q.get("pageToken");
            if (token != null && !token.isEmpty()) {
                if (!token.startsWith("p")) {
                    throw new NumberFormatException(token);
                }
                offset = Integer.parseInt(token.substring(1));
            }
        } catch (NumberFormatException e) {
            json(ex, 400, error(400, "invalidParameter", "bad maxResults or pageToken"));
            return;
        }
        JSONArray items = new JSONArray();
        int end = Math.min(ids.size(), offset + max);
        for (int i = offset; i < end; i++) {
            String id = ids.get(i);
            JSONObject snippet = new JSONObject(true);
            snippet.put("title", songs.get(id).getString(1));
            snippet.put("thumbnails", thumbnails(id));
            JSONObject item = new JSONObject(true);
            if (playlist) {
                snippet.put("position", i);
                snippet.put("resourceId", videoRef(id));
            } else {
                item.put("id", videoRef(id));
            }
            if (parts.contains("snippet")) {
                item.put("snippet", snippet);
            }
            items.add(item);
        }
        JSONObject r = new JSONObject(true);
        if (end < ids.size()) {
            r.put("nextPageToken", "p" + end);
        }
        r.put("pageInfo", new JSONObject(true).fluentPut("totalResults", ids.size()).fluentPut("resultsPerPage", max));
        r.put("items", items);
        json(ex, 200, r);
    }

    private void playlistItems(HttpExchange ex, Map<String, String> q) throws IOException
    {
        JSONArray ids = data.getJSONObject("playlists").getJSONArray(String.valueOf(q.get("playlistId")));
        if (ids == null) {
            json(ex, 404, error(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found."));
            return;
        }
        page(ex, q, ids.toJavaList(String.class), true);
    }

    private void search(HttpExchange ex, Map<String, String> q) throws IOException
    {
        String[] words = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JSONArray> found = new ArrayList<>();
        for (JSONArray song : songs.values()) {
            String title = song.getString(1).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= title.contains(w);
            }
            if (all) {
                found.add(song);
            }
        }
        if ("viewCount".equals(q.get("order"))) {
            found.sort((a, b) -> Long.compare(b.getLongValue(2), a.getLongValue(2)));
        }
        List<String> ids = new ArrayList<>();
        for (JSONArray song : found) {
            ids.add(song.getString(0));
        }
        page(ex, q, ids, false);
    }

    /** A PNG of the size's dimensions, coloured from the video id. */
    private void thumbnail(HttpExchange ex, String videoId, String size) throws IOException
    {
        for (Object[] s : THUMBS) {
            if (s[0].equals(size) && songs.containsKey(videoId)) {
                int w = (Integer) s[1];
                int h = (Integer) s[2];
                int seed = hash(videoId);
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int shade = 64 + 128 * (x + y) / (w + h);
                        img.setRGB(x, y, ((seed & 0xff) * shade / 255) << 16 | ((seed >> 8 & 0xff) * shade / 255) << 8
                                | ((seed >> 16 & 0xff) * shade / 255));
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                send(ex, 200, "image/png", out.toByteArray());
                return;
            }
        }
        json(ex, 404, error(404, "notFound", "no thumbnail " + videoId + "/" + size));
    }

    // ---- suggestions, watch pages, media -------------------------------------------------------------

    /** The matching titles as [q, [[title, 0], ...], {}]; the "youtube" client gets it wrapped as JSONP. */
    private String suggestions(String q, String client)
    {
        String needle = q.toLowerCase(Locale.ROOT);
        List<String> starts = new ArrayList<>();
        List<String> contains = new ArrayList<>();
        for (JSONArray song : songs.values()) {
            String title = song.getString(1);
            String lower = title.toLowerCase(Locale.ROOT);
            if (lower.startsWith(needle) && !starts.contains(title)) {
                starts.add(title);
            } else if (lower.contains(needle) && !contains.contains(title) && !starts.contains(title)) {
                contains.add(title);
            }
        }
        starts.addAll(contains);
        List<Object> list = new ArrayList<>();
        for (String title : starts.subList(0, Math.min(10, starts.size()))) {
            list.add(Arrays.asList(title, 0));
        }
        String body = JSON.toJSONString(Arrays.asList(q, list, new JSONObject()));
        return ("youtube".equals(client) ? "window.google.ac.h(" + body + ")" : body) + "\n";
    }

    /** The stream formats of a video: the song's fourth entry, or 18 when it has none. */
    private List<Integer> formats(JSONArray song)
    {
        return song.size() > 3 ? song.getJSONArray(3).toJavaList(Integer.class) : Collections.singletonList(18);
    }

    private void watch(HttpExchange ex, String videoId) throws IOException
    {
        JSONArray song = videoId == null ? null : songs.get(videoId);
        if (song == null) {
            send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>Video unavailable</body></html>\n");
            return;
        }
        String title = song.getString(1);
        int dash = title.indexOf(" - ");
        String author = dash < 0 ? "Unknown artist" : title.substring(0, dash);
        JSONObject details = new JSONObject(true);
        details.put("videoId", videoId);
        details.put("title", title);
        details.put("author", author);
        details.put("viewCount", song.getString(2));
        JSONObject player = new JSONObject(true).fluentPut("videoDetails", details);
        List<Integer> itags = formats(song);
        if (!itags.isEmpty()) {
            JSONArray list = new JSONArray();
            for (int itag : itags) {
                list.add(new JSONObject(true).fluentPut("itag", itag).fluentPut("url", baseUrl + "media/" + videoId + "/" + itag + ".mp4"));
            }
            player.put("streamingData", new JSONObject(true).fluentPut("formats", list));
        }
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>" + title + " - YouTube</title></head>\n<body>\n<script>\n"
                + "var ytInitialPlayerResponse = " + JSON.toJSONString(player) + ";\n</script>\n</body></html>\n");
    }

    /** Deterministic bytes for a video's format: an ftyp box, then one mdat box of seeded noise. */
    private static byte[] mediaBytes(String videoId, int itag)
    {
        int seed = hash(videoId + "/" + itag);
        byte[] b = new byte[65536 + seed % 196608];
        new Random(seed).nextBytes(b);
        byte[] head = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, b, 0, head.length);
        int mdat = b.length - head.length;
        byte[] box = {(byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a', 't'};
        System.arraycopy(box, 0, b, head.length, box.length);
        return b;
    }

    private void media(HttpExchange ex, String videoId, int itag) throws IOException
    {
        JSONArray song = songs.get(videoId);
        if (song == null || !formats(song).contains(itag)) {
            json(ex, 404, error(404, "notFound", "no media " + videoId + "/" + itag));
            return;
        }
        byte[] bytes = mediaBytes(videoId, itag);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches()) {
            sendMedia(ex, 200, bytes);
            return;
        }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Long.parseLong(m.group(2)));
        if (from >= bytes.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(ex, 416, "video/mp4", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        sendMedia(ex, 206, Arrays.copyOfRange(bytes, (int) from, (int) to + 1));
    }

    /** Sends media; while holdMedia is on, the first part, then the rest once it is off. */
    private void sendMedia(HttpExchange ex, int code, byte[] body) throws IOException
    {
        if ("HEAD".equals(ex.getRequestMethod())) {
            send(ex, code, "video/mp4", body);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            int first = 0;
            synchronized (this) {
                // The first part goes out in pieces, as a network delivers it, so the client sees progress.
                for (int n; holdMedia && first < Math.min(body.length, 16384); first += n) {
                    n = Math.min(4096, body.length - first);
                    out.write(body, first, n);
                    out.flush();
                    wait(50);
                }
                while (holdMedia && first < body.length) {
                    wait();
                }
            }
            out.write(body, first, body.length - first);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
