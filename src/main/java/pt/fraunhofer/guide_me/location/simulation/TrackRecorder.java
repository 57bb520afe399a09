/*
 * Queues incoming locations, events and safe zones on the TrackDatabase singleton, and on export
 * writes the current track to a JSON file on a background thread. Each record hook drops its input
 * while the database has no current track, which it marks with id -1. exportTrack starts a
 * JsonExporter, which reads cursors for safe zones, POIs, locations and events in that order and
 * streams them through JsonTrackWriter. closeStorage joins that thread before it shuts the
 * database down, because the export reads the database directly.
 */
package pt.fraunhofer.guide_me.location.simulation;

import android.database.Cursor;

import java.io.File;
import java.io.IOException;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.simulation.db.TrackDatabase;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.TrackEventPojo;
import pt.fraunhofer.guide_me.location.simulation.json.JsonTrackWriter;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Generates a JSON file with all tracked data, based on database.
 */
public class TrackRecorder extends SimulationBase {

    private static final String TAG = "a";

    /**
     * Shared singleton: every recorder in the process writes to the same database and command
     * queue.
     */
    private TrackDatabase trackDb = TrackDatabase.getInstance(SmartCompanionApplication.getAppContext());

    /**
     * Stays null until exportTrack runs, which is why closeStorage checks it before joining.
     */
    private JsonExporter exporter;


    @Override
    protected void recordLocation(LocationFhp loc) {
        // -1 means onTrackChanged has not yet delivered a track id to the database, so there is no
        // track to attach the row to.
        if (trackDb.getCurrentTrackId() == -1) {
            AppLog.logErrorWithTag(TAG, "No track is yet set. Returning");
            return;
        }
        trackDb.addLocation(loc);
    }

    @Override
    protected void recordEvent(TrackEventPojo tevent) {
        if (trackDb.getCurrentTrackId() == -1) {
            AppLog.logErrorWithTag(TAG, "No track is yet set. Returning");
            return;
        }
        // An event with no location (-1) has the start track id stored in its location id field
        // before it is queued.
        if (tevent.getLocationId() == -1) {
            tevent.setLocationId(trackDb.getStartTrackId());
        }
        trackDb.addEvent(tevent);
    }

    @Override
    protected void recordSafeZone(Safezone zone) {
        if (trackDb.getCurrentTrackId() == -1) {
            AppLog.logErrorWithTag(TAG, "No track is yet set. Returning");
            return;
        }

        trackDb.addSafeZone(zone);
    }

    /**
     * Owns one thread that runs this exporter. startWriting may succeed only once per instance,
     * because Thread.start throws IllegalThreadStateException on a second call, so exportTrack
     * builds a new exporter each time.
     */
    public class JsonExporter implements Runnable {

        private final Thread thread = new Thread(this);
        JsonTrackWriter writer;
        private long trackId;

        @Override
        public void run() {
            Cursor safezones = null;
            Cursor pois = null;
            Cursor locations = null;
            Cursor events = null;
            try {
                writer.beginDocument();
                // This leaves the "track" object open, and the section arrays become its members
                // until endTrack closes it.
                writer.writeTrackHeader(trackName);

                writer.beginSafezones();
                safezones = trackDb.getSafeZones(trackId);
                // The null check matters most for locations, since getLocations returns null when
                // its query throws SQLiteException.
                if (safezones != null) {
                    while (safezones.moveToNext()) {
                        writer.writeSafezone(
                                safezones.getLong(safezones
                                        .getColumnIndex("_id")),
                                safezones.getString(safezones
                                        .getColumnIndex("name")),
                                safezones.getDouble(safezones
                                        .getColumnIndex("lat")),
                                safezones.getDouble(safezones
                                        .getColumnIndex("lon")),
                                safezones.getInt(safezones
                                        .getColumnIndex("radius")),
                                safezones.getInt(safezones
                                        .getColumnIndex("home_radius"))
                        );
                    }
                    // On success each cursor is closed here. After a failure, closeCursor closes
                    // the rest, and it skips any cursor that is already closed.
                    safezones.close();
                }
                writer.endArray();

                writer.beginPois();
                pois = trackDb.getPois(trackId);
                if (pois != null) {
                    while (pois.moveToNext()) {
                        writer.writePoi(
                                pois.getLong(pois
                                        .getColumnIndex("_id")),
                                pois.getString(pois
                                        .getColumnIndex("name")),
                                pois.getDouble(pois
                                        .getColumnIndex("lat")),
                                pois.getDouble(pois
                                        .getColumnIndex("lon"))
                        );
                    }
                    pois.close();
                }
                writer.endArray();

                writer.beginLocations();
                locations = trackDb.getLocations(trackId);
                if (locations != null) {
                    while (locations.moveToNext()) {
                        writer.writeLocation(
                                locations.getLong(locations
                                        .getColumnIndex("_id")),
                                locations.getDouble(locations
                                        .getColumnIndex("lat")),
                                locations.getDouble(locations
                                        .getColumnIndex("lon")),
                                locations.getString(locations
                                        .getColumnIndex("provider")),
                                locations.getInt(locations
                                        .getColumnIndex("accuracy")),
                                locations.getLong(locations
                                        .getColumnIndex("timestamp")),
                                locations.getInt(locations
                                        .getColumnIndex("nmea_fix_quality")),
                                locations.getInt(locations
                                        .getColumnIndex("nmea_fix_type")),
                                locations.getDouble(locations
                                        .getColumnIndex("nmea_dop")),
                                locations.getDouble(locations
                                        .getColumnIndex("nmea_hdop"))
                        );
                    }
                    locations.close();
                }
                writer.endArray();

                writer.beginEvents();
                events = trackDb.getEvents(trackId);
                if (events != null) {
                    while (events.moveToNext()) {
                        writer.writeEvent(
                                events.getLong(events
                                        .getColumnIndex("_id")),
                                events.getLong(events
                                        .getColumnIndex("location_id")),
                                events.getString(events
                                        .getColumnIndex("type")),
                                events.getLong(events
                                        .getColumnIndex("which_id"))
                        );
                    }
                    events.close();
                }
                writer.endArray();

                writer.endTrack();
                writer.endDocument();
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logErrorWithTag(TAG, "Failed to write JSON: " + e.getMessage());
                closeCursor(safezones);
                closeCursor(pois);
                closeCursor(locations);
                closeCursor(events);
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void closeCursor(Cursor c) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        /**
         * trackId and writer are set before thread.start(), which makes both visible to run(). If
         * JsonTrackWriter throws, the thread is never started, so closeStorage's join returns at
         * once. Example: outDir ".../Tracks" and name "Track" produce ".../Tracks/Track.json".
         */
        public void startWriting(String outDir, String trackName, long trackId) throws IOException {
            this.trackId = trackId;
            File dest = new File(outDir, trackName + ".json");
            writer = new JsonTrackWriter(dest);
            thread.start();
        }
    }

    @Override
    protected String exportTrack(String trackName) {
        String tracksPath;
        try {
            tracksPath = getTracksDir();
        } catch (IllegalStateException ise) {
            AppLog.logErrorWithTag(TAG, "failed to get dir path");
            ise.printStackTrace();
            return null;
        }
        if (trackName == null || trackName.isEmpty()) {
            trackName = "Track";
        }
        exporter = new JsonExporter();
        try {
            // The export uses the current track id, not the start id. If that id is -1, the
            // database queries return the rows of all tracks.
            exporter.startWriting(tracksPath, trackName, trackDb.getCurrentTrackId());
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logErrorWithTag(TAG, "Couldn't open file for writing");
            return null;
        }
        return tracksPath + File.separator + trackName;
    }

    @Override
    protected void closeStorage() {
        // The export reads the database on its own thread, so it must end before the database
        // closes.
        if (exporter != null) {
            try {
                // Blocks until the JSON has been written. If interrupted, it restores the
                // interrupt flag and shuts down anyway.
                exporter.thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        trackDb.shutdown();
    }
}
