/*
 * Serves the Tasks v1 paths from two in-memory maps: lists in insertion order, and a map of tasks
 * for each list, which insertList and list DELETE keep in step. handle checks the path prefix and
 * bearer token, splits the rest of the path and passes it to lists or tasks. A "not found"
 * IllegalArgumentException becomes 404, any other becomes 400, and a null result becomes 204.
 * handle is synchronized, so the maps and the id counter see one request at a time.
 */
package com.solroria.stubs;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;
import com.google.api.services.tasks.model.Tasks;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Tasks server (not the real service): a small local server, bound to
 * 127.0.0.1, that keeps task lists and tasks in memory and answers the Tasks v1 REST calls the
 * app's GoogleTasksClient makes (lists: list, get incl. "@default", insert, update, delete; tasks:
 * list with updatedMin/showDeleted/showHidden, get, insert, update, delete). Calls must carry
 * "Authorization: Bearer &lt;token&gt;" with the token the server was started with. Other paths
 * answer 404, which the app's reachability probe counts as online.
 * Run: java -cp &lt;app classes and dependencies&gt; com.solroria.stubs.GTasksServer [port] [token]
 */
public final class GTasksServer implements HttpHandler {
    private static final String LISTS = "/tasks/v1/users/@me/lists";
    private static final String TASKS = "/tasks/v1/lists/";

    private final JsonFactory json = GsonFactory.getDefaultInstance();
    private final Map<String, TaskList> lists = new LinkedHashMap<>();
    private final Map<String, Map<String, Task>> tasks = new HashMap<>();
    private final HttpServer server;
    private final String token;
    private final String defaultListId;
    private long nextId = 1;

    public GTasksServer(final int port, final String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        defaultListId = insertList(new TaskList().setTitle("Tasks")).getId();
    }

    public static void main(final String[] args) throws IOException {
        final GTasksServer server = new GTasksServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "local-token");
        server.start();
        System.out.println("Tasks server at " + server.getUrl());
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
        final String method = exchange.getRequestMethod();
        int status = 200;
        Object answer = null;
        if (!path.startsWith(LISTS) && !path.startsWith(TASKS)) {
            status = 404;
        } else if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else {
            final String[] parts = decode(path.startsWith(LISTS) ? path.substring(LISTS.length())
                    : path.substring(TASKS.length())).split("/");
            try {
                answer = path.startsWith(LISTS) ? lists(method, parts, exchange) : tasks(method, parts, exchange);
                status = answer == null ? 204 : 200;
            } catch (final IllegalArgumentException e) {
                status = "not found".equals(e.getMessage()) ? 404 : 400;
            }
        }
        // Answers carry only the fields set here, without the kind and etag fields that the Google
        // Tasks API adds.
        final byte[] body = answer != null ? json.toString(answer).getBytes(StandardCharsets.UTF_8)
                : status >= 400 ? ("{\"error\":{\"code\":" + status + ",\"message\":\"error " + status + "\"}}")
                        .getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** parts: "" (all lists) or "", listId. */
    private Object lists(final String method, final String[] parts, final HttpExchange exchange) throws IOException {
        if (parts.length < 2) {
            if (method.equals("GET")) {
                // Every list comes back in one response, whereas the Google Tasks API pages
                // tasklists.list with maxResults and nextPageToken.
                return new TaskLists().setItems(new ArrayList<>(lists.values()));
            }
            return insertList(read(exchange, TaskList.class));
        }
        final TaskList list = list(parts[1]);
        switch (method) {
            case "GET":
                return list;
            case "PUT":
                list.setTitle(read(exchange, TaskList.class).getTitle()).setUpdated(now());
                return list;
            case "DELETE":
                if (list.getId().equals(defaultListId)) {
                    throw new IllegalArgumentException("the default list cannot be deleted");
                }
                lists.remove(list.getId());
                tasks.remove(list.getId());
                return null;
            default:
                throw new IllegalArgumentException(method);
        }
    }

    /** parts: listId, "tasks" [, taskId]. */
    private Object tasks(final String method, final String[] parts, final HttpExchange exchange) throws IOException {
        final Map<String, Task> listTasks = tasks.get(list(parts[0]).getId());
        if (parts.length < 3) {
            if (method.equals("GET")) {
                // Every matching task comes back in one page, and only updatedMin, showDeleted and
                // showHidden are read. The Google Tasks API also honours maxResults, pageToken and
                // showCompleted.
                return new Tasks().setItems(query(listTasks, exchange.getRequestURI().getRawQuery()));
            }
            final Task task = read(exchange, Task.class).setId(newId()).setUpdated(now());
            listTasks.put(task.getId(), task);
            return task;
        }
        final Task task = listTasks.get(parts[2]);
        if (task == null) {
            throw new IllegalArgumentException("not found");
        }
        switch (method) {
            case "GET":
                return task;
            case "PUT":
                final Task changed = read(exchange, Task.class).setId(task.getId()).setUpdated(now());
                listTasks.put(task.getId(), changed);
                return changed;
            case "DELETE":
                task.setDeleted(true).setUpdated(now());
                return null;
            default:
                throw new IllegalArgumentException(method);
        }
    }

    private List<Task> query(final Map<String, Task> listTasks, final String rawQuery) {
        final Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (final String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        final String updatedMin = params.get("updatedMin");
        final List<Task> result = new ArrayList<>();
        for (final Task task : listTasks.values()) {
            if ((updatedMin == null || !instant(task.getUpdated()).isBefore(instant(updatedMin)))
                    && (Boolean.TRUE.equals(task.getDeleted()) ? "true".equals(params.get("showDeleted")) : true)
                    && (Boolean.TRUE.equals(task.getHidden()) ? "true".equals(params.get("showHidden")) : true)) {
                result.add(task);
            }
        }
        return result;
    }

    private TaskList insertList(final TaskList list) {
        list.setId(newId()).setUpdated(now());
        lists.put(list.getId(), list);
        tasks.put(list.getId(), new LinkedHashMap<>());
        return list;
    }

    private TaskList list(final String id) {
        final TaskList list = lists.get("@default".equals(id) ? defaultListId : id);
        if (list == null) {
            throw new IllegalArgumentException("not found");
        }
        return list;
    }

    private <T> T read(final HttpExchange exchange, final Class<T> type) throws IOException {
        // The client gzips request bodies.
        final InputStream body = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
        return json.createJsonParser(body, StandardCharsets.UTF_8).parse(type);
    }

    private String newId() {
        return "id" + nextId++;
    }

    private static String now() {
        return Instant.ofEpochMilli(System.currentTimeMillis()).toString();
    }

    private static Instant instant(final String rfc3339) {
        return OffsetDateTime.parse(rfc3339).toInstant();
    }

    private static String decode(final String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
