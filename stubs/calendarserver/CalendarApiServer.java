/*
 * Stand-in for the Google Calendar API v3 that the agenda calls to find or create its calendar,
 * which cannot be had here. It runs on this machine at the address of the app's setting
 * R.string.calendar_api_server and answers only the two called endpoints, keeping the calendars
 * in memory: GET calendar/v3/users/me/calendarList lists them, POST calendar/v3/calendars adds one
 * with the summary sent and a new id.
 * Run: java calendarserver.CalendarApiServer [port]   (default 8766)
 */
package calendarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public final class CalendarApiServer {

    private final HttpServer server;
    private final JsonArray calendars = new JsonArray();

    private CalendarApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/calendar/v3/users/me/calendarList", this::list);
        server.createContext("/calendar/v3/calendars", this::insert);
        server.start();
    }

    /** Starts the server; port 0 takes a free one. */
    public static CalendarApiServer start(int port) throws IOException {
        return new CalendarApiServer(port);
    }

    /** The root URL for the client, e.g. "http://127.0.0.1:8766/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized int calendarCount() {
        return calendars.size();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void list(HttpExchange exchange) throws IOException {
        JsonObject list = new JsonObject();
        list.addProperty("kind", "calendar#calendarList");
        list.add("items", calendars);
        reply(exchange, 200, list);
    }

    private synchronized void insert(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, new JsonObject());
            return;
        }
        // The Google client sends its JSON gzipped
        InputStream body = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
        JsonObject sent = new JsonParser().parse(new InputStreamReader(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject calendar = new JsonObject();
        calendar.addProperty("kind", "calendar#calendar");
        calendar.addProperty("id", "calendar" + (calendars.size() + 1) + "@group.calendar.google.com");
        calendar.add("summary", sent.get("summary"));
        calendars.add(calendar);
        reply(exchange, 200, calendar);
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        CalendarApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
        System.out.println("Calendar API stand-in at " + server.url());
    }
}
