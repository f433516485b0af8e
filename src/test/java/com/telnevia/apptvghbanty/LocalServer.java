/*
 * Test HTTP server bound to a free local port. The constructor starts it with one handler for
 * every path, reply registers a status and body for an exact path, url builds addresses for the
 * chosen port, and close stops it. Each request is recorded before its reply is chosen, so tests
 * can check paths, queries and headers even for 404 answers.
 */
package com.telnevia.apptvghbanty;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTP server on 127.0.0.1 for tests: each path answers with the status and body set for it
 * (404 otherwise), and every request's path, query and headers are recorded.
 */
public final class LocalServer implements AutoCloseable {
    public static final class Request {
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;

        Request(String path, String query, Map<String, List<String>> headers) {
            this.path = path;
            // A request without a query string records "" rather than null.
            this.query = query == null ? "" : query;
            this.headers = headers;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // Header names are matched ignoring case, and only the first value is returned;
                // null means the header was absent.
                if (entry.getKey().equalsIgnoreCase(name)) return entry.getValue().get(0);
            }
            return null;
        }
    }

    private final HttpServer server;
    /**
     * Maps a path to an array of Integer status and byte[] body; a concurrent map, since the
     * handler thread reads it while the test thread writes.
     */
    private final Map<String, Object[]> routes = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new Request(exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders()));
            // Lookup uses only the path, so the query never changes which reply is sent.
            Object[] route = routes.getOrDefault(exchange.getRequestURI().getPath(),
                    new Object[] {404, "{}".getBytes(StandardCharsets.UTF_8)});
            byte[] body = (byte[]) route[1];
            // A length of -1 tells the server that no body follows, which is used for empty
            // bodies; otherwise the exact byte count is sent.
            exchange.sendResponseHeaders((Integer) route[0], body.length == 0 ? -1 : body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
    }

    public LocalServer reply(String path, int status, String body) {
        return reply(path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer reply(String path, int status, byte[] body) {
        routes.put(path, new Object[] {status, body});
        return this;
    }

    /** Points the app's catalog here: a cached remote config whose tmdb api_url is this server's /3. */
    public LocalServer serveCatalog() {
        // commit writes synchronously, so the config is stored before the test continues.
        RuntimeEnvironment.getApplication().getSharedPreferences("voltra_remote_config", Context.MODE_PRIVATE)
                .edit().putString("app_config_v2", "{\"schema_version\":1,\"servers\":{\"movies\":[{\"id\":"
                        + "\"tmdb\",\"api_url\":\"" + url("/3") + "\"}]}}").commit();
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
