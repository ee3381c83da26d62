/*
 * Stand-in for a Sync Gateway, the server Couchbase Lite replicates with; written for this
 * project's tests and README run, not Couchbase's code. It listens on loopback at a port chosen
 * when it starts and serves one database from memory. A request without the session cookie it was
 * given gets 401. It answers what Couchbase Lite 1.4's replicator asks: the database's info,
 * _local checkpoints, _changes (normal and longpoll, with the _doc_ids filter), _revs_diff,
 * _bulk_docs, _all_docs by keys and a document with its revision history.
 */
package syncgateway;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SyncGateway {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String DATABASE = "db";

    private final String cookie;
    private final HttpServer server;
    /** Each document's current revision: its body with _id, _rev, _revisions and, when deleted, _deleted. */
    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    /** The sequence of each document's latest change. */
    private final Map<String, Long> sequences = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> checkpoints = new HashMap<>();
    private long lastSequence;

    /** Starts serving on loopback; only requests carrying the cookie cookieName=token are let in. */
    public SyncGateway(String cookieName, String token) throws IOException {
        cookie = cookieName + "=" + token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "SyncGateway");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The database's URL, to replicate with. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + DATABASE;
    }

    public void stop() {
        server.stop(0);
        synchronized (this) {
            notifyAll();
        }
    }

    /** Puts a new revision of a document, as a client of the gateway would. */
    public synchronized void put(String id, Map<String, Object> properties) {
        Map<String, Object> current = documents.get(id);
        int generation = current == null ? 1 : Integer.parseInt(((String) current.get("_rev")).split("-")[0]) + 1;
        // Sync Gateway derives a revision id's suffix from a digest of the revision's content, but
        // this stub uses a random UUID, so putting the same body twice yields two different
        // revision ids.
        String digest = UUID.randomUUID().toString().replace("-", "");
        List<String> ids = new ArrayList<>(Arrays.asList(digest));
        if (current != null) {
            ids.addAll(revisionIds(current));
        }
        Map<String, Object> revisions = new LinkedHashMap<>();
        revisions.put("start", generation);
        revisions.put("ids", ids);
        Map<String, Object> body = new LinkedHashMap<>(properties);
        body.put("_id", id);
        body.put("_rev", generation + "-" + digest);
        body.put("_revisions", revisions);
        store(body);
    }

    /** The current revision of each document, deleted ones included. */
    public synchronized Map<String, Map<String, Object>> documents() {
        return new LinkedHashMap<>(documents);
    }

    private void store(Map<String, Object> body) {
        String id = (String) body.get("_id");
        // Only the current revision of each document is kept: this stub has no revision tree and
        // no conflicting branches, unlike Sync Gateway, which keeps the tree and its conflicts. A
        // newer revision simply replaces the older one here.
        documents.put(id, body);
        sequences.remove(id);
        sequences.put(id, ++lastSequence);
        notifyAll();
    }

    @SuppressWarnings("unchecked")
    private static List<String> revisionIds(Map<String, Object> document) {
        return (List<String>) ((Map<String, Object>) document.get("_revisions")).get("ids");
    }

    /** Every revision id of the document's history, newest first. */
    private static List<String> history(Map<String, Object> document) {
        int generation = ((Number) ((Map<?, ?>) document.get("_revisions")).get("start")).intValue();
        List<String> revisions = new ArrayList<>();
        for (String digest : revisionIds(document)) {
            revisions.add(generation-- + "-" + digest);
        }
        return revisions;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            boolean authorized = false;
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
                for (String pair : header.split(";")) {
                    authorized |= pair.trim().equals(cookie);
                }
            }
            if (!authorized) {
                reply(exchange, 401, map("error", "Unauthorized", "reason", "Login required"));
                return;
            }
            String path = exchange.getRequestURI().getRawPath();
            String prefix = "/" + DATABASE;
            if (!path.startsWith(prefix)) {
                reply(exchange, 404, map("error", "not_found", "reason", "no such database"));
                return;
            }
            String resource = URLDecoder.decode(path.substring(prefix.length()).replaceFirst("^/", ""), "UTF-8");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            Object body = method.equals("GET") ? null : JSON.readValue(exchange.getRequestBody(), Object.class);
            synchronized (this) {
                route(exchange, method, resource, query, body);
            }
        } finally {
            exchange.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void route(HttpExchange exchange, String method, String resource, Map<String, String> query, Object body)
            throws IOException {
        if (resource.isEmpty()) {
            reply(exchange, 200, map("db_name", DATABASE, "update_seq", lastSequence));
        } else if (resource.startsWith("_local/")) {
            if (method.equals("PUT")) {
                Map<String, Object> checkpoint = new LinkedHashMap<>((Map<String, Object>) body);
                Map<String, Object> former = checkpoints.get(resource);
                String rev = "0-" + (former == null ? 1 : Integer.parseInt(((String) former.get("_rev")).substring(2)) + 1);
                checkpoint.put("_id", resource);
                checkpoint.put("_rev", rev);
                checkpoints.put(resource, checkpoint);
                reply(exchange, 201, map("id", resource, "rev", rev, "ok", true));
            } else if (checkpoints.containsKey(resource)) {
                reply(exchange, 200, checkpoints.get(resource));
            } else {
                reply(exchange, 404, map("error", "not_found", "reason", "missing"));
            }
        } else if (resource.equals("_changes")) {
            changes(exchange, query, body == null ? new HashMap<String, Object>() : (Map<String, Object>) body);
        } else if (resource.equals("_revs_diff")) {
            // Each missing entry here carries only the revisions the stub lacks. Sync Gateway's
            // _revs_diff can also list possible_ancestors, which this stub never returns.
            Map<String, Object> missing = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) body).entrySet()) {
                List<String> revisions = new ArrayList<>((List<String>) entry.getValue());
                Map<String, Object> current = documents.get(entry.getKey());
                if (current != null) {
                    revisions.removeAll(history(current));
                }
                if (!revisions.isEmpty()) {
                    missing.put(entry.getKey(), map("missing", revisions));
                }
            }
            reply(exchange, 200, missing);
        } else if (resource.equals("_bulk_docs")) {
            List<Object> saved = new ArrayList<>();
            for (Map<String, Object> document : (List<Map<String, Object>>) ((Map<String, Object>) body).get("docs")) {
                // Each posted document is stored exactly as sent and replaces the current
                // revision. The new_edits flag and conflicts are not checked here, whereas Sync
                // Gateway merges incoming revisions into the document's revision tree.
                store(document);
                saved.add(map("id", document.get("_id"), "rev", document.get("_rev")));
            }
            reply(exchange, 201, saved);
        } else if (resource.equals("_all_docs")) {
            List<Object> rows = new ArrayList<>();
            for (String key : (List<String>) ((Map<String, Object>) body).get("keys")) {
                Map<String, Object> document = documents.get(key);
                rows.add(document == null ? map("key", key, "error", "not_found")
                        : map("id", key, "key", key, "value", map("rev", document.get("_rev")), "doc", document));
            }
            reply(exchange, 200, map("rows", rows));
        } else {
            Map<String, Object> document = documents.get(resource);
            if (document == null || (query.containsKey("rev") && !query.get("rev").equals(document.get("_rev")))) {
                reply(exchange, 404, map("error", "not_found", "reason", "missing"));
            } else {
                reply(exchange, 200, document);
            }
        }
    }

    /** The changes since a sequence; a longpoll with none waits for the next one, 2 s at most. */
    @SuppressWarnings("unchecked")
    private void changes(HttpExchange exchange, Map<String, String> query, Map<String, Object> post) throws IOException {
        Object since = post.containsKey("since") ? post.get("since") : query.get("since");
        long from = since == null ? 0 : Long.parseLong(since.toString());
        Collection<String> ids = (Collection<String>) post.get("doc_ids");
        if (ids == null && query.containsKey("doc_ids")) {
            ids = JSON.readValue(query.get("doc_ids"), List.class);
        }
        String feed = post.containsKey("feed") ? (String) post.get("feed") : query.get("feed");
        List<Object> results = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 2000; ; ) {
            for (Map.Entry<String, Long> entry : sequences.entrySet()) {
                if (entry.getValue() > from && (ids == null || ids.contains(entry.getKey()))) {
                    Map<String, Object> document = documents.get(entry.getKey());
                    Map<String, Object> change = map("seq", entry.getValue(), "id", entry.getKey(),
                            "changes", Arrays.asList(map("rev", document.get("_rev"))));
                    if (Boolean.TRUE.equals(document.get("_deleted"))) {
                        change.put("deleted", true);
                    }
                    results.add(change);
                }
            }
            long left = end - System.currentTimeMillis();
            if (!results.isEmpty() || !"longpoll".equals(feed) || left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                break;
            }
        }
        reply(exchange, 200, map("results", results, "last_seq", lastSequence));
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
