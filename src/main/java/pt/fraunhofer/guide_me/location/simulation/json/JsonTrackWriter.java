/*
 * Streams one track to a file as JSON using android.util.JsonWriter. Callers must follow the
 * nesting: beginDocument, writeTrackHeader, then for each section a begin method, its item writes
 * and endArray, then endTrack and endDocument, which closes the file. The result has the shape
 * {"track":{"name":…,"safezones":[…],"pois":[…],"locations":[…],"events":[…]}}. Calls out of order
 * make JsonWriter throw IllegalStateException.
 */
package pt.fraunhofer.guide_me.location.simulation.json;

import android.annotation.TargetApi;
import android.util.JsonWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

@TargetApi(11)
public class JsonTrackWriter {

    private static final String TAG = "a";
    /**
     * Owns the open file, which endDocument or close releases.
     */
    private final JsonWriter writer;

    /**
     * Problems while preparing the file are only logged. Opening the FileWriter can still throw
     * IOException, which the caller sees.
     */
    public JsonTrackWriter(File dest) throws IOException {

        // Build of the directory for the first time, otherwise replace the old file
        if (!dest.exists()) {
            // mkdirs also returns false when the directory already exists, so this error is logged
            // whenever a new file goes into an existing directory.
            if (!dest.getParentFile().mkdirs()) AppLog.logErrorWithTag(TAG, "JsonWriterHelper() unable to mkdirs()");
        } else {
            if (!dest.delete())
                AppLog.logErrorWithTag(TAG, "JsonWriterHelper() unable to delete().");
        }

        if (!dest.createNewFile())
            AppLog.logErrorWithTag(TAG, "JsonWriterHelper() unable to createNewFile().");

        // The version check runs after the file has been created. On older devices it throws the
        // unchecked UnsupportedOperationException and leaves an empty file behind.
        if (!AndroidUtils.isApiLevelAtLeast(
                11)) {
            throw new UnsupportedOperationException(
                    "This functionality requires devices running Honeycomb or later.");
        }
        // Output is buffered and reaches the file only on flush or close.
        writer = new JsonWriter(new BufferedWriter(new FileWriter(dest)));
    }

    public void beginDocument() throws IOException {
        writer.beginObject();
    }

    public void endDocument() throws IOException {
        writer.endObject();
        // The file is closed here, so no further write calls are possible.
        writer.close();
    }

    /**
     * Closes the file after a failed write. JsonWriter closes it, then throws IOException for the
     * unfinished document.
     */
    public void close() throws IOException {
        writer.close();
    }

    public void writeTrackHeader(String trackName) throws IOException {
        // Opens the "track" object without closing it. The section arrays become its members until
        // endTrack.
        writer.name("track").beginObject();
        writer.name("name").value(trackName);
    }

    public void beginSafezones() throws IOException {
        writer.name("safezones").beginArray();
    }

    public void writeSafezone(long id, String name, double lat, double lon, int radius, int homeRadius) throws IOException {
        writer.beginObject();
        writer.name("id").value(id);
        writer.name("name").value(name);
        // Lenient mode is not enabled, so JsonWriter throws IllegalArgumentException for a NaN or
        // infinite coordinate.
        writer.name("lat").value(lat);
        writer.name("lon").value(lon);
        writer.name("radius").value(radius);
        writer.name("home_radius").value(homeRadius);
        writer.endObject();
        // Only safe zones are flushed after each entry. The other item writers rely on the buffer
        // and the final close.
        writer.flush();
    }

    public void beginPois() throws IOException {
        writer.name("pois").beginArray();
    }

    public void writePoi(long id, String name, double lat, double lon) throws IOException {
        writer.beginObject();
        writer.name("id").value(id);
        writer.name("name").value(name);
        writer.name("lat").value(lat);
        writer.name("lon").value(lon);
        writer.endObject();
    }

    public void beginLocations() throws IOException {
        writer.name("locations").beginArray();
    }

    public void writeLocation(long id, double lat, double lon, String provider,
            int accuracy, long timestamp, int nmeaFixQuality, int nmeaFixType,
            double nmeaDop, double nmeaHdop) throws IOException {
        writer.beginObject();
        writer.name("id").value(id);
        writer.name("lat").value(lat);
        writer.name("lon").value(lon);
        writer.name("provider").value(provider);
        writer.name("accuracy").value(accuracy);
        writer.name("timestamp").value(timestamp);
        // Each location carries its NMEA fields as a nested "nmea" object.
        writeNmea(nmeaFixQuality, nmeaFixType, nmeaDop, nmeaHdop);
        writer.endObject();
    }

    private void writeNmea(int nmeaFixQuality, int nmeaFixType, double nmeaDop,
            double nmeaHdop) throws IOException {
        writer.name("nmea").beginObject();
        writer.name("fix_quality").value(nmeaFixQuality);
        writer.name("fix_type").value(nmeaFixType);
        writer.name("dop").value(nmeaDop);
        writer.name("hdop").value(nmeaHdop);
        writer.endObject();
    }

    public void beginEvents() throws IOException {
        writer.name("events").beginArray();
    }

    public void writeEvent(long id, long locationId, String type, long whichId) throws IOException {
        writer.beginObject();
        writer.name("id").value(id);
        writer.name("location_id").value(locationId);
        writer.name("type").value(type);
        writer.name("which_id").value(whichId);
        writer.endObject();
    }

    public void endArray() throws IOException {
        // Closes whichever section array is currently open, since all four sections share this
        // method.
        writer.endArray();
    }

    public void endTrack() throws IOException {
        writer.endObject();
    }

}
