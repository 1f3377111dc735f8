/*
 * Keeps one account's folders, tasks and deletion times in maps keyed by numeric ids, all drawn
 * from one counter, along with last-edit stamps in seconds that account/get reports. handle merges
 * query and body parameters and answers the two login paths itself. Every other /2/ call must
 * carry the key set by the latest token call, so lookup and token must come first, and each new
 * token replaces the key. An unknown path gives 404 with an empty body, and handle is
 * synchronized.
 */
package com.solroria.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solroria.util.HashUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the remote task service of com.solroria.toodledo (not the real service): a small
 * local server, bound to 127.0.0.1, with one account, keeping its folders and tasks in memory. It
 * answers the calls of the app's Api classes: account lookup and token (login), account/get,
 * folders get/add/edit/delete, tasks get/add/edit/delete/deleted, with ';'-separated parameters
 * and the JSON shapes the Api classes read. The key of each call must be
 * md5(md5(password) + app token + session token); an unknown key gives error 2.
 * Run: java -cp &lt;app classes and dependencies&gt; com.solroria.stubs.ToodledoServer [port] [email] [password]
 */
public final class ToodledoServer implements HttpHandler {
    private final HttpServer server;
    private final String appToken;
    private final String email;
    private final String password;
    private final String userId = "u1";
    private final Map<Long, JsonObject> folders = new LinkedHashMap<>();
    private final Map<Long, JsonObject> tasks = new LinkedHashMap<>();
    private final Map<Long, Long> deleted = new LinkedHashMap<>();
    private String key = null;
    private long nextId = 1;
    private long lastEditFolder, lastEditTask, lastDeleteTask;

    public ToodledoServer(final int port, final String appToken, final String email, final String password) throws IOException {
        this.appToken = appToken;
        this.email = email;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public static void main(final String[] args) throws IOException {
        final ToodledoServer server = new ToodledoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081,
                "local", args.length > 1 ? args[1] : "user@example.com", args.length > 2 ? args[2] : "secret");
        server.start();
        System.out.println("Task service at " + server.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public synchronized void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getRawPath();
        final Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        JsonElement answer;
        if (!path.startsWith("/2/")) {
            answer = null;
        } else if (path.equals("/2/account/lookup.php")) {
            // The appid parameter that the Toodledo API takes with this call is never checked
            // here.
            answer = email.equals(p.get("email")) && password.equals(p.get("pass"))
                    && HashUtils.md5Hex(email, appToken).equals(p.get("sig")) ? object("userid", userId)
                    : error(12, "Incorrect email or password");
        } else if (path.equals("/2/account/token.php")) {
            if (userId.equals(p.get("userid")) && HashUtils.md5Hex(userId, appToken).equals(p.get("sig"))) {
                final String token = UUID.randomUUID().toString();
                key = HashUtils.md5Hex(HashUtils.md5Hex(password), appToken, token);
                answer = object("token", token);
            } else {
                answer = error(1, "Invalid user or signature");
            }
        } else if (key == null || !key.equals(p.get("key"))) {
            answer = error(2, "Invalid key");
        } else {
            answer = call(path.substring(3), p);
        }
        final byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement call(final String call, final Map<String, String> p) {
        final long now = System.currentTimeMillis() / 1000;
        switch (call) {
            case "account/get.php": {
                final JsonObject account = object("userid", userId);
                account.addProperty("lastedit_folder", lastEditFolder);
                account.addProperty("lastedit_task", lastEditTask);
                account.addProperty("lastdelete_task", lastDeleteTask);
                return account;
            }
            case "folders/get.php":
                return array(folders.values());
            case "folders/add.php": {
                final JsonObject folder = object("name", p.get("name"));
                folder.addProperty("id", nextId++);
                folder.addProperty("private", 0);
                folder.addProperty("archived", 0);
                folder.addProperty("ord", folders.size() + 1);
                folders.put(folder.get("id").getAsLong(), folder);
                lastEditFolder = now;
                return array(java.util.List.of(folder));
            }
            case "folders/edit.php": {
                final JsonObject folder = folders.get(Long.parseLong(p.get("id")));
                if (folder == null) {
                    return error(4, "Folder not found");
                }
                for (final String field : new String[] {"name", "private", "archived"}) {
                    if (p.containsKey(field)) {
                        folder.addProperty(field, p.get(field));
                    }
                }
                lastEditFolder = now;
                return array(java.util.List.of(folder));
            }
            case "folders/delete.php": {
                final long id = Long.parseLong(p.get("id"));
                if (folders.remove(id) == null) {
                    return error(4, "Folder not found");
                }
                for (final JsonObject task : tasks.values()) {
                    if (task.has("folder") && task.get("folder").getAsLong() == id) {
                        task.addProperty("folder", 0);
                        task.addProperty("modified", now);
                    }
                }
                lastEditFolder = now;
                return object("deleted", Long.toString(id));
            }
            // Only modafter and id filter the tasks, and every stored field is returned. The
            // Toodledo v2 API also takes comp, start, num and fields, which are ignored here.
            case "tasks/get.php": {
                final long after = p.containsKey("modafter") ? Long.parseLong(p.get("modafter")) : 0;
                final JsonArray found = new JsonArray();
                for (final JsonObject task : tasks.values()) {
                    if (task.get("modified").getAsLong() >= after
                            && (!p.containsKey("id") || p.get("id").equals(task.get("id").getAsString()))) {
                        found.add(task);
                    }
                }
                final JsonObject counts = new JsonObject();
                counts.addProperty("num", found.size());
                counts.addProperty("total", tasks.size());
                final JsonArray answer = new JsonArray();
                answer.add(counts);
                answer.addAll(found);
                return answer;
            }
            case "tasks/add.php":
            case "tasks/edit.php": {
                final JsonArray result = new JsonArray();
                for (final JsonElement element : JsonParser.parseString(p.get("tasks")).getAsJsonArray()) {
                    final JsonObject sent = element.getAsJsonObject();
                    final JsonObject task = call.equals("tasks/add.php") ? new JsonObject()
                            : tasks.get(sent.has("id") ? sent.get("id").getAsLong() : -1);
                    if (task == null) {
                        result.add(error(7, "Task not found"));
                        continue;
                    }
                    for (final Map.Entry<String, JsonElement> field : sent.entrySet()) {
                        task.add(field.getKey(), field.getValue());
                    }
                    if (call.equals("tasks/add.php")) {
                        if (!task.has("completed")) {
                            task.addProperty("completed", 0);
                        }
                        task.addProperty("id", nextId++);
                        task.addProperty("added", now);
                    }
                    task.addProperty("modified", now);
                    tasks.put(task.get("id").getAsLong(), task);
                    result.add(task);
                }
                lastEditTask = now;
                return result;
            }
            case "tasks/delete.php": {
                final JsonArray result = new JsonArray();
                for (final JsonElement id : JsonParser.parseString(p.get("tasks")).getAsJsonArray()) {
                    if (tasks.remove(id.getAsLong()) == null) {
                        result.add(error(7, "Task not found"));
                    } else {
                        deleted.put(id.getAsLong(), now);
                        result.add(object("id", id.getAsString()));
                    }
                }
                lastDeleteTask = now;
                return result;
            }
            case "tasks/deleted.php": {
                final long after = Long.parseLong(p.get("after"));
                final JsonArray result = new JsonArray();
                result.add(new JsonObject());
                for (final Map.Entry<Long, Long> entry : deleted.entrySet()) {
                    if (entry.getValue() >= after) {
                        final JsonObject gone = object("id", entry.getKey().toString());
                        gone.addProperty("stamp", entry.getValue());
                        result.add(gone);
                    }
                }
                result.get(0).getAsJsonObject().addProperty("num", result.size() - 1);
                return result;
            }
            default:
                return null;
        }
    }

    private static JsonObject object(final String name, final String value) {
        final JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    private static JsonObject error(final int code, final String description) {
        final JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorDesc", description);
        return error;
    }

    private static JsonArray array(final Iterable<JsonObject> items) {
        final JsonArray array = new JsonArray();
        for (final JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    /** Parameters come as name=value pairs separated by ';' or '&amp;'. */
    private static void parse(final String raw, final Map<String, String> into) {
        if (raw != null && !raw.isEmpty()) {
            for (final String pair : raw.split("[;&]")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
    }
}
