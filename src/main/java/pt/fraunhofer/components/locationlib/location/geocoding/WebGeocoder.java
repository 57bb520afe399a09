/*
 * Turns addresses into coordinates and coordinates into Address lists by calling a geocoding JSON
 * web service over HTTP. Each query builds its URL from the app's server setting and current
 * locale, and fetch downloads the reply as text. The parse helpers then turn the "results" array
 * into android.location.Address objects holding lat/lng, one address line and a locality.
 * formatAddress collapses a result list into one display string, and reverseGeocodeAsync hands the
 * work to ReverseGeocodeTask off the main thread. All members are static and share no mutable
 * state.
 */
package pt.fraunhofer.components.locationlib.location.geocoding;

import android.annotation.TargetApi;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.components.locationlib.location.geocoding.callbacks.GeocodeCallback;
import pt.fraunhofer.components.locationlib.location.geocoding.tasks.ReverseGeocodeTask;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.util.ScLog;
import pt.fraunhofer.homesmartcompanion.R;

public class WebGeocoder {

    static final String logTag = "a";

    /**
     * From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
     * executor keeps reverse geocodes from queuing behind other tasks; older versions use
     * execute().
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void reverseGeocodeAsync(LocationFhp location, GeocodeCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ReverseGeocodeTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
        } else {
            new ReverseGeocodeTask(callback).execute(location);
        }
    }

    /**
     * Network failures throw IOException, and a reply that is not a JSON object throws
     * JSONException. A missing or empty "results" array, or a first entry without coordinates,
     * yields null instead.
     */
    public static Address forwardGeocode(String address) throws IOException, JSONException {
        HttpGet httpGet = new HttpGet(buildAddressUrl(address));

        //
        // HTTP -> JSON -> Results (Address[]) -> Address
        //
        JSONObject jsonObject = new JSONObject(fetch(httpGet));
        return parseFirstResult(jsonObject);
    }

    public static List<Address> reverseGeocodeWeb(LocationFhp location, int maxResults) throws IOException, JSONException {
        return queryReverseGeocode(location.getLatitude(), location.getLongitude(), maxResults);
    }

    /**
     * maxResults only sets the list's initial capacity; every entry that parses is appended.
     */
    public static List<Address> queryReverseGeocode(double latitude, double longitude, int maxResults) throws IOException, JSONException {
        List<Address> results = new ArrayList<>(maxResults);

        HttpGet httpGet = new HttpGet(buildLatLngUrl(latitude, longitude));

        //
        // HTTP -> JSON -> Results (Address[])
        //
        JSONObject jsonObject = new JSONObject(fetch(httpGet));
        return appendParsedResults(results, jsonObject);
    }

    /**
     * Reads the reply as UTF-8 text; the stream is closed and the per-call client shut down, also
     * when reading throws.
     */
    private static String fetch(HttpGet httpGet) throws IOException {
        HttpClient client = new DefaultHttpClient();
        StringBuilder stringBuilder = new StringBuilder();
        InputStream stream = null;
        try {
            HttpEntity entity = client.execute(httpGet).getEntity();
            stream = entity.getContent();
            Reader reader = new InputStreamReader(stream, "UTF-8");
            int b;
            // Decoding through the UTF-8 reader keeps multi-byte characters intact, which reading
            // raw bytes one at a time would not.
            while ((b = reader.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } finally {
            // The nested finally still shuts the connection manager down if close() itself throws.
            try {
                if (stream != null) {
                    stream.close();
                }
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Only entry 0 is used. An empty or missing "results" array throws JSONException here, which
     * is logged and turned into null.
     */
    private static Address parseFirstResult(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            JSONObject jsonAddressObject = jsonArray.getJSONObject(0);

            return parseAddress(jsonAddressObject);
        } catch (JSONException e) {
            ScLog.logError(logTag, "getAddressFromJson: " + e.getMessage());
        }

        return null;
    }

    /**
     * Coordinates are required: without geometry.location lat and lng, the whole entry gives null.
     * Address parts are optional and read by position.
     */
    private static Address parseAddress(JSONObject jsonAddressObject) {
        Address address = new Address(Locale.getDefault());

        try {
            JSONObject location = jsonAddressObject.getJSONObject("geometry").getJSONObject("location");
            address.setLatitude(location.getDouble("lat"));
            address.setLongitude(location.getDouble("lng"));

            try {
                JSONArray foramted_address = jsonAddressObject.getJSONArray("address_components");
                address.setAddressLine(0, foramted_address.getJSONObject(1).getString("short_name")
                        + " " + foramted_address.getJSONObject(0).getString("short_name"));
                address.setLocality(foramted_address.getJSONObject(2).getString("short_name"));

            } catch (JSONException e) {
                // Coordinates are kept even without address components
                ScLog.logWarn(logTag, "getAddressFromAddressJsonObject: No address information -> " + e.getMessage());
            }

            return address;
        } catch (JSONException e) {
            ScLog.logError(logTag, "getAddressFromAddressJsonObject: " + e.getMessage());
        }

        return null;

    }

    /**
     * Entries that parse to null are skipped. A missing "results" array returns the list
     * unchanged. An element that is not an object stops the loop, and the entries added so far are
     * returned.
     */
    private static List<Address> appendParsedResults(List<Address> results, JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonAddressObject = jsonArray.getJSONObject(i);
                Address address = parseAddress(jsonAddressObject);

                if (address != null) {
                    results.add(address);
                }
            }
        } catch (JSONException e) {
            ScLog.logError(logTag, "getAddressesListFromJson: " + e.getMessage());

        }
        return results;
    }

    public static Address firstAddress(List<Address> results) {
        return (results != null && results.size() > 0) ? results.get(0) : null;
    }

    private static String localitySuffix(Address address) {
        return (address != null && address.getLocality() != null)
                ? (", " + address.getLocality()) : "";
    }

    public static String formatAddress(List<Address> results) {
        Address firstAddress = firstAddress(results);

        return (firstAddress != null && firstAddress.getAddressLine(0) != null)
                ? (firstAddress.getAddressLine(0) + localitySuffix(firstAddress)) : emptyAddressText();
    }

    /**
     * Language and region come from the configuration locale of the LocationSystem context. A null
     * locale fills both parameters with empty text but keeps the same query shape.
     */
    private static String buildAddressUrl(String address) {
        Locale currentLocale = LocationSystem.getInstance().getContext().getResources().getConfiguration().locale;

        if (currentLocale != null) {
            String language = currentLocale.getLanguage();
            String region = currentLocale.getCountry();

            // Example: locale pt_PT gives language=pt&region=PT; the address is URI-encoded so
            // spaces and commas survive the query string.
            return String.format(mapsServer() + "/maps/api/geocode/json?address=%1$s&ka&sensor=true" +
                    "&language=%2$s&region=%3$s", Uri.encode(address), language, region);
        }

        return String.format(mapsServer() + "/maps/api/geocode/json?address=%1$s&ka&sensor=true" +
                "&language=%2$s&region=%3$s", Uri.encode(address), "", "");
    }

    private static String buildLatLngUrl(double latitude, double longitude) {
        Locale currentLocale = LocationSystem.getInstance().getContext().getResources().getConfiguration().locale;

        if (currentLocale != null) {
            String language = currentLocale.getLanguage();
            String region = currentLocale.getCountry();

            // Coordinates go through %s, that is Double.toString, so the decimal separator stays a
            // dot under any default locale, whereas %f under pt_PT would write a comma. Example:
            // 41.15 and -8.61 give latlng=41.15,-8.61.
            return String.format(mapsServer() + "/maps/api/geocode/json?latlng=%1$s,%2$s&sensor=true" +
                    "&language=%3$s&region=%4$s", latitude, longitude, language, region);
        }

        return String.format(mapsServer() + "/maps/api/geocode/json?latlng=%1$s,%2$s&sensor=true" +
                "&language=%3$s&region=%4$s", latitude, longitude, "", "");
    }

    /**
     * The maps server is a setting of the app (R.string.maps_server).
     */
    private static String mapsServer() {
        return LocationSystem.getInstance().getContext().getString(R.string.maps_server);
    }

    /**
     * Holds the no-address text shared by formatAddress and ReverseGeocodeTask.onCancelled, so a
     * change here reaches both.
     */
    public static String emptyAddressText() {
        return "";
    }
}
