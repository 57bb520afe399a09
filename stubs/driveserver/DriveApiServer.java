/*
 * Stand-in for the Google Drive API v2 that the gallery backup calls, which cannot be had here. It
 * runs on this machine at the address of the app's setting R.string.drive_api_server and keeps
 * the files in memory. It answers only the called endpoints: about (quota), files list with the
 * query forms the app sends ('id' in parents, title=, mimeType= and !=, trashed=), files insert
 * (metadata, multipart upload and resumable upload), patch of the title, trash, delete, and the
 * download of a file's content through its downloadUrl.
 * Run: java driveserver.DriveApiServer [port]   (default 8767)
 */
package driveserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveApiServer {

    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final long QUOTA_BYTES = 15L * 1024 * 1024 * 1024;
    private static final Pattern COMPARISON = Pattern.compile("(\\w+)\\s*(!=|=)\\s*'((?:\\\\.|[^'\\\\])*)'");
    private static final Pattern IN_PARENTS = Pattern.compile("'((?:\\\\.|[^'\\\\])*)'\\s+in\\s+parents");

    private final HttpServer server;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new LinkedHashMap<>();
    private final Map<String, JsonObject> resumableUploads = new LinkedHashMap<>();
    private int lastId;

    private DriveApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server; port 0 takes a free one. */
    public static DriveApiServer start(int port) throws IOException {
        return new DriveApiServer(port);
    }

    /** The root URL for the client, e.g. "http://127.0.0.1:8767/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a file to the folder of that title (another device's backup); returns its id. */
    public synchronized String add(String folderTitle, String title, String mimeType, byte[] content) {
        JsonObject file = new JsonObject();
        file.addProperty("title", title);
        file.addProperty("mimeType", mimeType);
        JsonArray parents = new JsonArray();
        for (JsonObject folder : files.values()) {
            if (FOLDER.equals(folder.get("mimeType").getAsString()) && folderTitle.equals(folder.get("title").getAsString())) {
                JsonObject parent = new JsonObject();
                parent.addProperty("id", folder.get("id").getAsString());
                parents.add(parent);
            }
        }
        file.add("parents", parents);
        return create(file, content).get("id").getAsString();
    }

    /** The titles of the files (not folders) that are not trashed, each as "folder title/title". */
    public synchronized List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (JsonObject file : files.values()) {
            if (!FOLDER.equals(file.get("mimeType").getAsString()) && !isTrashed(file)) {
                String parent = file.getAsJsonArray("parents").size() == 0 ? "root"
                        : files.get(file.getAsJsonArray("parents").get(0).getAsJsonObject().get("id").getAsString())
                        .get("title").getAsString();
                titles.add(parent + "/" + file.get("title").getAsString());
            }
        }
        return titles;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) {
            method = override;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        List<String> segments = new ArrayList<>(Arrays.asList(path.substring(1).split("/")));
        try {
            if (path.equals("/drive/v2/about")) {
                JsonObject about = new JsonObject();
                about.addProperty("quotaBytesTotal", String.valueOf(QUOTA_BYTES));
                about.addProperty("quotaBytesUsed", String.valueOf(usedBytes()));
                reply(exchange, 200, about);
            } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
                reply(exchange, 200, list(query.get("q")));
            } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
                reply(exchange, 200, create(json(body(exchange)), null));
            } else if (path.equals("/upload/drive/v2/files")) {
                upload(exchange, method, query);
            } else if (segments.size() >= 4 && path.startsWith("/drive/v2/files/")) {
                JsonObject file = files.get(segments.get(3));
                if (file == null) {
                    reply(exchange, 404, error(404, "File not found: " + segments.get(3)));
                } else if (segments.size() == 5 && segments.get(4).equals("trash") && method.equals("POST")) {
                    JsonObject labels = new JsonObject();
                    labels.addProperty("trashed", true);
                    file.add("labels", labels);
                    reply(exchange, 200, file);
                } else if (method.equals("PATCH") || method.equals("PUT")) {
                    for (Map.Entry<String, JsonElement> change : json(body(exchange)).entrySet()) {
                        file.add(change.getKey(), change.getValue());
                    }
                    file.addProperty("modifiedDate", now());
                    reply(exchange, 200, file);
                } else if (method.equals("DELETE")) {
                    files.remove(file.get("id").getAsString());
                    contents.remove(file.get("id").getAsString());
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                } else {
                    reply(exchange, 200, file);
                }
            } else if (segments.size() == 2 && segments.get(0).equals("download") && contents.containsKey(segments.get(1))) {
                byte[] content = contents.get(segments.get(1));
                exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content);
                }
            } else {
                reply(exchange, 404, error(404, "Not found: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    private void upload(HttpExchange exchange, String method, Map<String, String> query) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("multipart".equals(query.get("uploadType"))) {
            byte[] body = body(exchange);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            List<byte[]> parts = multipartParts(body, boundary);
            reply(exchange, 200, create(json(parts.get(0)), parts.get(1)));
        } else if ("resumable".equals(query.get("uploadType")) && query.containsKey("upload_id")) {
            // A chunk of a resumable upload, at the offset its Content-Range names
            JsonObject upload = resumableUploads.get(query.get("upload_id"));
            byte[] chunk = body(exchange);
            String range = exchange.getRequestHeaders().getFirst("Content-Range");
            Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)").matcher(range == null ? "" : range);
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            received.write(contents.getOrDefault("upload:" + query.get("upload_id"), new byte[0]));
            received.write(chunk);
            contents.put("upload:" + query.get("upload_id"), received.toByteArray());
            if (m.matches() && (m.group(3).equals("*") || Long.parseLong(m.group(2)) + 1 < Long.parseLong(m.group(3)))) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + m.group(2));
                exchange.sendResponseHeaders(308, -1);
                exchange.close();
                return;
            }
            resumableUploads.remove(query.get("upload_id"));
            reply(exchange, 200, create(upload, contents.remove("upload:" + query.get("upload_id"))));
        } else if ("resumable".equals(query.get("uploadType"))) {
            String id = "upload" + (++lastId);
            resumableUploads.put(id, json(body(exchange)));
            exchange.getResponseHeaders().set("Location", url() + "upload/drive/v2/files?uploadType=resumable&upload_id=" + id);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else {
            reply(exchange, 400, error(400, "Unsupported upload: " + method));
        }
    }

    private JsonObject create(JsonObject file, byte[] content) {
        String id = "file" + (++lastId);
        String date = now();
        file.addProperty("id", id);
        file.addProperty("createdDate", date);
        file.addProperty("modifiedDate", date);
        if (!file.has("parents")) {
            file.add("parents", new JsonArray());
        }
        String title = file.has("title") ? file.get("title").getAsString() : "Untitled";
        file.addProperty("title", title);
        file.addProperty("originalFilename", title);
        if (title.lastIndexOf('.') > 0) {
            file.addProperty("fileExtension", title.substring(title.lastIndexOf('.') + 1));
        }
        if (content != null) {
            contents.put(id, content);
            file.addProperty("fileSize", String.valueOf(content.length));
            file.addProperty("downloadUrl", url() + "download/" + id);
        }
        files.put(id, file);
        return file;
    }

    private JsonObject list(String q) {
        JsonArray items = new JsonArray();
        for (JsonObject file : files.values()) {
            if (matches(file, q == null ? "" : q)) {
                items.add(file);
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("kind", "drive#fileList");
        list.add("items", items);
        return list;
    }

    /** The query's clauses joined by "and": each must hold. */
    private static boolean matches(JsonObject file, String q) {
        Matcher parents = IN_PARENTS.matcher(q);
        while (parents.find()) {
            if (!hasParent(file, unescape(parents.group(1)))) {
                return false;
            }
        }
        Matcher comparison = COMPARISON.matcher(IN_PARENTS.matcher(q).replaceAll(""));
        while (comparison.find()) {
            String value = file.has(comparison.group(1)) ? file.get(comparison.group(1)).getAsString() : null;
            boolean equal = unescape(comparison.group(3)).equals(value);
            if (equal != comparison.group(2).equals("=")) {
                return false;
            }
        }
        Matcher trashed = Pattern.compile("trashed\\s*=\\s*(true|false)").matcher(q);
        return !trashed.find() || Boolean.parseBoolean(trashed.group(1)) == isTrashed(file);
    }

    private static boolean hasParent(JsonObject file, String parentId) {
        JsonArray parents = file.getAsJsonArray("parents");
        if (parents.size() == 0) {
            return parentId.equals("root");
        }
        for (JsonElement parent : parents) {
            if (parentId.equals(parent.getAsJsonObject().get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTrashed(JsonObject file) {
        return file.has("labels") && file.getAsJsonObject("labels").get("trashed").getAsBoolean();
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    private long usedBytes() {
        long used = 0;
        for (Map.Entry<String, byte[]> content : contents.entrySet()) {
            used += content.getValue().length;
        }
        return used;
    }

    private static List<byte[]> multipartParts(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int start = text.indexOf(boundary);
        while (start >= 0) {
            int next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + boundary.length(), next);
            int headersEnd = part.indexOf("\r\n\r\n");
            String content = part.substring(headersEnd + 4, part.length() - 2);
            parts.add(content.getBytes(StandardCharsets.ISO_8859_1));
            start = next;
        }
        return parts;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        // The Google client sends its requests gzipped
        InputStream in = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> parameters(String rawQuery) throws IOException {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                parameters.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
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
        DriveApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8767);
        System.out.println("Drive API stand-in at " + server.url());
    }
}
