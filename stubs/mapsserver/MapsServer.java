/*
 * Stand-in for the map web services that GuideMe calls (Google Street View Static and Geocoding,
 * MapQuest Directions), which cannot be had here. It runs on this machine at the address of the
 * app's setting R.string.maps_server and answers only the called endpoints, computing each answer
 * from the request: a plain one-colour picture for Street View, coordinates read from the query
 * for geocoding, and a straight-line route from start to destination for directions.
 * Run: java mapsserver.MapsServer [port]   (default 8765)
 */
package mapsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MapsServer {
    private static final double EARTH_RADIUS_M = 6371000;
    private final HttpServer server;

    private MapsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/maps/api/streetview", exchange -> reply(exchange, "image/png", streetView(query(exchange))));
        server.createContext("/maps/api/geocode/json", exchange -> reply(exchange, "application/json", geocode(query(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/directions/v1/route", exchange -> reply(exchange, "application/json", route(query(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    public static MapsServer start(int port) throws IOException {
        return new MapsServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A picture of the asked size ("size=WxH"), one plain colour. */
    private static byte[] streetView(Map<String, String> params) throws IOException {
        String[] size = params.getOrDefault("size", "256x256").split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, new Color(96, 148, 196).getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** "latlng=lat,lng" or an "address" that holds coordinates give one result there; other addresses give none. */
    private static String geocode(Map<String, String> params) {
        double[] point = parsePoint(params.containsKey("latlng") ? params.get("latlng") : params.get("address"));
        if (point == null) return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        String lat = String.format(Locale.US, "%.5f %s", Math.abs(point[0]), point[0] < 0 ? "S" : "N");
        String lng = String.format(Locale.US, "%.5f %s", Math.abs(point[1]), point[1] < 0 ? "W" : "E");
        return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + lat + " " + lng + "\","
                + "\"address_components\":[{\"short_name\":\"" + lng + "\"},{\"short_name\":\"" + lat + "\"}],"
                + "\"geometry\":{\"location\":{\"lat\":" + point[0] + ",\"lng\":" + point[1] + "}}}]}";
    }

    /** A straight route from "from" to "to": one maneuver to the destination, then the arrival unless left out. */
    private static String route(Map<String, String> params) {
        double[] from = parsePoint(params.get("from"));
        double[] to = parsePoint(params.get("to"));
        if (from == null || to == null) return "{\"info\":{\"statuscode\":400},\"route\":{\"distance\":0}}";
        double metres = distance(from, to);
        double speed = "bicycle".equals(params.get("routeType")) ? 4.2 : 1.4;
        long seconds = Math.round(metres / speed);
        String km = String.format(Locale.US, "%.3f", metres / 1000);
        // "destinationManeuverDisplay=false" leaves the arrival maneuver out.
        boolean arrival = !"false".equals(params.get("destinationManeuverDisplay"));
        return "{\"info\":{\"statuscode\":0},\"route\":{\"distance\":" + km + ",\"time\":" + seconds + ","
                + "\"legs\":[{\"maneuvers\":["
                + maneuver(from, km, seconds, "Go " + compass(from, to) + " towards your destination")
                + (arrival ? "," + maneuver(to, "0", 0, "You have arrived") : "") + "]}],"
                + "\"shape\":{\"shapePoints\":\"" + encode(from, to).replace("\\", "\\\\") + "\",\"maneuverIndexes\":"
                + (arrival ? "[0,1]" : "[0]") + "}}}";
    }

    private static String maneuver(double[] at, String km, long seconds, String narrative) {
        return "{\"startPoint\":{\"lat\":" + at[0] + ",\"lng\":" + at[1] + "},\"distance\":" + km + ",\"time\":" + seconds
                + ",\"turnType\":0,\"streets\":[],\"narrative\":\"<span class=\\\"nav-cmd\\\">" + narrative + "</span>\"}";
    }

    private static double[] parsePoint(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    private static String compass(double[] a, double[] b) {
        double bearing = (Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0])) + 360) % 360;
        return new String[]{"north", "east", "south", "west"}[(int) Math.round(bearing / 90) % 4];
    }

    /** Encoded polyline with six decimals (MapQuest's "cmp6"). */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e6), lng = Math.round(p[1] * 1e6);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
