/*
 * Stand-in for the caregivers' sync server, which cannot be had here: the login route that hands
 * out the AuthSession cookie (and answers the licence, always as not valid), and the CouchDB-style
 * replication endpoints of each user's database. The replication endpoints are served by Couchbase
 * Lite's own REST router (couchbase-lite-java-core) over databases kept in a folder of this
 * machine; this class adds the HTTP transport, the sessions, the login route and the
 * Replicator/filterDeviceDocs filter. It runs at the address of the app's setting
 * (assets/project.properties: couch_server, couch_server_port, couch_auth_url).
 * Run: java caregiversserver.CaregiversServer [port] [folder]   (default 5984, ./caregivers-server)
 */
package caregiversserver;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.JavaContext;
import com.couchbase.lite.Manager;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.router.Router;
import com.couchbase.lite.router.RouterCallbackBlock;
import com.couchbase.lite.router.URLConnection;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class CaregiversServer {
    private static final String FILTER = "Replicator/filterDeviceDocs";
    private final HttpServer server;
    private final Manager manager;
    /** AuthSession value -> the user database it opens. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    private CaregiversServer(int port, final File folder) throws IOException {
        manager = new Manager(new JavaContext() {
            @Override
            public File getRootDirectory() {
                return folder;
            }
        }, Manager.DEFAULT_OPTIONS);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/auth", this::login);
        server.createContext("/", this::database);
        server.start();
    }

    public static CaregiversServer start(int port, File folder) throws IOException {
        return new CaregiversServer(port, folder);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 5984, new File(args.length > 1 ? args[1] : "caregivers-server"));
    }

    public void stop() {
        server.stop(0);
        manager.close();
    }

    /** The user's database on the server, made at the first login, as the caregivers' portal does. */
    public Database getDatabase(String name) throws CouchbaseLiteException {
        Database db = manager.getDatabase(name);
        if (db.getFilter(FILTER) == null) {
            db.setFilter(FILTER, new ReplicationFilter() {
                // Documents of this device, shared documents and documents made on the server.
                @Override
                public boolean filter(SavedRevision revision, Map<String, Object> params) {
                    Object owner = revision.getProperty("AndroidId");
                    return owner == null || owner.equals(params.get("AndroidId"))
                            || Boolean.TRUE.equals(revision.getProperty("shared"));
                }
            });
        }
        return db;
    }

    /**
     * GET /auth?token=..&user_database=..: a Google token opens a session on the user's database.
     * The reply carries the cookie and the licence, which is never valid.
     */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String token = query.get("token");
        String userDatabase = query.get("user_database");
        if (token == null || token.isEmpty() || userDatabase == null) {
            reply(exchange, 400, "{\"error\":\"bad_request\",\"reason\":\"token and user_database are required\"}");
            return;
        }
        try {
            getDatabase(userDatabase);
        } catch (CouchbaseLiteException e) {
            reply(exchange, 500, "{\"error\":\"" + e.getMessage() + "\"}");
            return;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, userDatabase);
        reply(exchange, 200, "{\"cookie\":\"AuthSession=" + session + "; Version=1; Path=/; HttpOnly\","
                + "\"Subscription Type\":\"BASIC\",\"Expiration Date\":0,\"valid\":false,"
                + "\"Last Checked Date\":" + System.currentTimeMillis() + "}");
    }

    /** Replication requests of a signed-in user, on that user's database only, go to the router. */
    private void database(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String db = path.length() > 1 ? path.substring(1).split("/")[0] : "";
        if (!db.equals(sessions.get(cookie(exchange)))) {
            reply(exchange, 401, "{\"error\":\"unauthorized\",\"reason\":\"You are not authorized to access this db.\"}");
            return;
        }
        final URLConnection connection = new URLConnection(new URL("http://localhost" + exchange.getRequestURI()));
        connection.setRequestMethod(exchange.getRequestMethod());
        // The JDK spells header names "Content-type"; the router looks each up as "Content-Type" or in lower case.
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
        }
        connection.setRequestInputStream(exchange.getRequestBody());
        final CountDownLatch ready = new CountDownLatch(1);
        Router router = new Router(manager, connection);
        router.setCallbackBlock(new RouterCallbackBlock() {
            @Override
            public void onResponseReady() {
                ready.countDown();
            }
        });
        router.start();
        try {
            ready.await(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int code = connection.getResponseCode();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                exchange.getResponseHeaders().put(header.getKey(), header.getValue());
            }
        }
        boolean noBody = "HEAD".equals(exchange.getRequestMethod()) || code == 204 || code == 304;
        exchange.sendResponseHeaders(code, noBody ? -1 : 0);
        try (OutputStream out = exchange.getResponseBody(); InputStream in = connection.getResponseInputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while (!noBody && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
        } finally {
            router.stop();
        }
    }

    private static String cookie(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? java.util.Collections.<String>emptyList() : cookies) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("AuthSession")) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
