/*
 * Stand-in for the app's own service (/service/*.jsp), which cannot be had: a small HTTP server on
 * 127.0.0.1 that keeps its data in memory, seeded from stubs/data/service-seed.json, and computes
 * every reply from the request and that data; it also serves the seed's stored files (/upload/).
 * Test class path only.
 */
package cn.evberel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubService {
    /** Rows a page holds. */
    public static final int PAGE = 5;

    /** One endpoint: computes DATA from the form, or throws Failure for an error reply. */
    public interface Endpoint {
        Object handle(Map<String, String> form) throws Exception;
    }

    /** An error reply with RESULT_ERROR. */
    public static class Failure extends Exception {
        public Failure(String message) {
            super(message);
        }
    }

    private static StubService shared;

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** The store: one array of rows per table. */
    public JSONObject db;
    /** While set, every call is cut off unanswered, as when the service can't be reached. */
    public volatile boolean down;

    public StubService() throws Exception {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service/", this::serve);
        server.createContext("/upload/", this::serveFile);
        new CourseEndpoints(this);
        new GroupEndpoints(this);
        new ItemEndpoints(this);
        new SendEndpoints(this);
        new LessonEndpoints(this);
    }

    /**
     * The one service of this run, started on first use. The app reads
     * the svc.site setting once, so every test of a run shares it.
     */
    public static synchronized StubService shared() throws Exception {
        if (shared == null) {
            shared = new StubService();
            shared.start();
        }
        return shared;
    }

    /** Puts the data back as seeded. */
    public synchronized void reset() throws Exception {
        down = false;
        try (InputStream in = StubService.class.getResourceAsStream("/service-seed.json")) {
            db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Starts the server and points the app at it (the svc.site setting). */
    public String start() {
        server.start();
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("svc.site", site);
        return site;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        if (down) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".jsp", "");
        JSONObject reply = new JSONObject();
        try {
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                throw new Failure("no such service: " + name);
            }
            Map<String, String> form = parseForm(exchange.getRequestBody());
            Object data;
            synchronized (this) {
                data = endpoint.handle(form);
            }
            reply.put("RESULT_CODE", "0");
            if (data != null) {
                reply.put("DATA", data);
            }
        } catch (Exception e) {
            try {
                reply.put("RESULT_CODE", "1");
                reply.put("RESULT_ERROR", e instanceof Failure ? e.getMessage() : "服务出错: " + e);
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A stored file of the seed (stubs/data, at the path the seed names), or 404. */
    private void serveFile(HttpExchange exchange) throws java.io.IOException {
        try (InputStream in = StubService.class.getResourceAsStream(exchange.getRequestURI().getPath())) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = in.readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Form params; a value that is "" or "null" counts as not given. */
    private static Map<String, String> parseForm(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!value.isEmpty() && !value.equals("null")) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), value);
            }
        }
        return form;
    }

    /** A required param. */
    public static String need(Map<String, String> form, String name) throws Failure {
        String value = form.get(name);
        if (value == null) {
            throw new Failure("缺少参数: " + name);
        }
        return value;
    }

    /** The rows of a table. */
    public JSONArray table(String name) throws JSONException {
        if (!db.has(name)) {
            db.put(name, new JSONArray());
        }
        return db.getJSONArray(name);
    }

    /** The rows of a table whose key has the value. */
    public List<JSONObject> where(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    /** The first row of a table whose key has the value, or null. */
    public JSONObject find(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The stored lesson, or Failure when there is none. */
    public JSONObject existingLesson(String lessonId) throws Exception {
        JSONObject lesson = find("lessons", "lessonId", lessonId);
        if (lesson == null) {
            throw new Failure("课时不存在");
        }
        return lesson;
    }

    /** The next id of a table's integer key. */
    public int nextId(String table, String key) throws JSONException {
        int max = 0;
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            max = Math.max(max, all.getJSONObject(i).optInt(key));
        }
        return max + 1;
    }

    /**
     * One page of rows. Rows that share a key are kept together, in the order their key first
     * appears, and a page never ends inside them. With lastId: the page after the last row whose
     * key equals it. With firstId only: every row from the start through that page. Nothing after
     * the cursor: an empty page.
     */
    public static JSONArray page(List<JSONObject> rows, String key, Map<String, String> form) {
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            groups.computeIfAbsent(row.optString(key), k -> new ArrayList<>()).add(row);
        }
        rows = new ArrayList<>();
        for (List<JSONObject> group : groups.values()) {
            rows.addAll(group);
        }
        String lastId = form.get("lastId");
        String cursor = lastId != null ? lastId : form.get("firstId");
        int start = 0;
        if (cursor != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).optString(key).equals(cursor)) {
                    start = i + 1;
                }
            }
        }
        JSONArray page = new JSONArray();
        if (cursor != null && start >= rows.size()) {
            return page;
        }
        int end = Math.min(rows.size(), start + PAGE);
        while (end < rows.size() && rows.get(end).optString(key).equals(rows.get(end - 1).optString(key))) {
            end++;
        }
        for (int i = lastId == null ? 0 : start; i < end; i++) {
            page.put(rows.get(i));
        }
        return page;
    }

    /** A copy of a row. */
    public static JSONObject copy(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }
}
