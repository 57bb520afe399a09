/*
 * Stores tracks in SQLite using five tables: track, location, safezone, poi and event. The add
 * methods do not write directly; they build command objects and put them on a queue that a
 * TrackDbWriter thread consumes. The get methods query the database on the caller's thread. The
 * single instance is created lazily with the application context, and its constructor starts the
 * writer thread and queues a location count. Track ids arrive through TrackListener:
 * onTrackChanged sets the id stamped on each new insert command, and onTrackStarted records the
 * start id and may queue a prune of old locations.
 */
package pt.fraunhofer.guide_me.location.simulation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.TrackEventPojo;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.CountLocationsCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.DbCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.DeleteCallback;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.InsertEventCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.InsertLocationCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.InsertPoiCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.InsertSafezoneCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.PruneLocationsCommand;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Database where the location GPS data from the platforms are stored.
 * Everything is stored on this database during the run (safe zones, locations, events, poi).
 */
public class TrackDatabase extends SQLiteOpenHelper implements TrackListener {

    private static final String TAG = "b";

    /**
     * Lazily created by getInstance and never reset here, even after shutdown.
     */
    private static TrackDatabase instance;
    /**
     * The only thread that is handed the command queue.
     */
    private final TrackDbWriter writerThread;
    /**
     * Unbounded, so add never blocks the caller. Commands are consumed in the order they were
     * queued.
     */
    private final BlockingQueue<DbCommand> commands = new LinkedBlockingQueue<DbCommand>();
    /**
     * Updated through setLocationCount and incremented on each onTrackStarted. It feeds the size
     * test in trimLocations.
     */
    private int locationCount = 0;
    /**
     * -1 means no track has been received yet, and TrackRecorder checks for it before recording
     * anything.
     */
    private long startTrackId = -1, currentTrackId = -1;

    public static TrackDatabase getInstance(Context ctx) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to a shorter-lived
            // context.
            instance = new TrackDatabase(ctx.getApplicationContext());
        }
        return instance;
    }

    private TrackDatabase(Context ctx) {
        // Raising the version number past 1 runs onUpgrade, which deletes all recorded data.
        super(ctx, "track_logger_db", null, 1);
        writerThread = new TrackDbWriter(commands, this);
        // The writer thread starts first, so the count command queued next is already waiting to
        // run.
        writerThread.start();
        queueInitCommand();
    }

    private void queueInitCommand() {
        commands.add(new CountLocationsCommand(this));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every child table references track(_id). A safe zone's home_radius defaults to 200 when
        // an insert omits it.
        String statement = "CREATE TABLE track(_id INTEGER PRIMARY KEY, name TEXT)";
        db.execSQL(statement);

        statement = "CREATE TABLE location(_id INTEGER PRIMARY KEY, track_id INTEGER REFERENCES track(_id), "
                + "lat REAL, lon REAL, accuracy INTEGER, timestamp INTEGER, provider TEXT, "
                + "nmea_fix_quality INTEGER, nmea_fix_type INTEGER, nmea_dop REAL, nmea_hdop REAL, "
                + "nmea_reliable INTEGER)";
        db.execSQL(statement);

        statement = "CREATE TABLE safezone(_id INTEGER PRIMARY KEY, track_id INTEGER REFERENCES track(_id), "
                + "name TEXT, lat REAL, lon REAL, radius INTEGER, home_radius INTEGER DEFAULT 200)";
        db.execSQL(statement);

        statement = "CREATE TABLE poi(_id INTEGER PRIMARY KEY, track_id INTEGER REFERENCES track(_id), "
                + "name TEXT, lat REAL, lon REAL)";
        db.execSQL(statement);

        statement = "CREATE TABLE event(_id INTEGER PRIMARY KEY, track_id INTEGER REFERENCES track(_id), "
                + "location_id INTEGER REFERENCES location(_id), type TEXT, which_id INTEGER)";
        db.execSQL(statement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS track");
        db.execSQL("DROP TABLE IF EXISTS location");
        db.execSQL("DROP TABLE IF EXISTS safezone");
        db.execSQL("DROP TABLE IF EXISTS poi");
        db.execSQL("DROP TABLE IF EXISTS event");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    public void addSafeZone(final Safezone safezone) {
        if (safezone == null) {
            AppLog.logWarnWithTag(TAG, "createSafezone: safezone is null");
            return;
        }
        // A null zone is logged and dropped, so nothing is queued.
        commands.add(createSafeZoneCommand(safezone));
    }

    public DbCommand createSafeZoneCommand(final Safezone safezone) {
        InsertSafezoneCommand cmd = new InsertSafezoneCommand(this);
        cmd.setSafezone(safezone);
        // The track id is captured when the command is built, so a later onTrackChanged does not
        // move rows that are already queued.
        cmd.setTrackId(currentTrackId);
        return cmd;
    }

    /**
     * Unlike the other add methods, this one takes the track id from the caller instead of
     * currentTrackId.
     */
    public void addPoi(final PointOfInterest poi, long trackId) {
        if (poi == null) {
            AppLog.logWarnWithTag(TAG, "createPoi: poi is null");
            return;
        }
        commands.add(createPoiCommand(poi, trackId));
    }

    public DbCommand createPoiCommand(final PointOfInterest poi, long trackId) {
        InsertPoiCommand command = new InsertPoiCommand(this);
        command.setPoi(poi);
        command.setTrackId(trackId);
        return command;
    }

    public void addLocation(final LocationFhp loc) {
        if (loc == null) {
            AppLog.logWarnWithTag(TAG, "createLocation: location is null");
            return;
        }
        commands.add(createLocationCommand(loc));
    }

    public DbCommand createLocationCommand(final LocationFhp loc) {
        InsertLocationCommand command = new InsertLocationCommand(this);
        command.setLocation(loc);
        command.setTrackId(currentTrackId);
        return command;
    }

    public void addEvent(final TrackEventPojo tev) {
        if (tev == null) {
            AppLog.logWarnWithTag(TAG, "createEvent: event is null");
            return;
        }
        commands.add(createEventCommand(tev));
    }

    public DbCommand createEventCommand(final TrackEventPojo tev) {
        InsertEventCommand command = new InsertEventCommand(this);
        command.setEvent(tev);
        command.setTrackId(currentTrackId);
        return command;
    }

    public Cursor getSafeZones(long trackId) {
        // Runs on the caller's thread, alongside the writer thread's inserts, and returns a cursor
        // that the caller must close.
        final SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[]{
                "_id",
                "lat",
                "lon",
                "name",
                "radius",
                "home_radius"};

        // a track id of -1 selects the rows of all tracks
        String selectionClause = null;
        String[] selectionArgs = null;

        if (trackId != -1) {
            selectionClause = "track_id = ?";
            // The id is passed as a bound argument, not concatenated into the clause.
            selectionArgs = new String[]{String.valueOf(trackId)};
        }

        // Ascending _id gives the insertion order, so the JSON lists rows in the order they were
        // recorded.
        String sortOrder = "_id ASC";
        Cursor c = db.query(
            "safezone", columns, selectionClause, selectionArgs, null,
            null, sortOrder);
        return c;
    }

    public Cursor getPois(long trackId) {
        final SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[]{
                "_id",
                "lat",
                "lon",
                "name"};

        String selectionClause = null;
        String[] selectionArgs = null;

        if (trackId != -1) {
            selectionClause = "track_id = ?";
            selectionArgs = new String[]{String.valueOf(trackId)};
        }

        String sortOrder = "_id ASC";
        Cursor c = db.query(
            "poi", columns, selectionClause, selectionArgs, null,
            null, sortOrder);
        return c;
    }

    public Cursor getLocations(long trackId) {
        final SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[]{
                "_id",
                "lat",
                "lon",
                "accuracy",
                "timestamp",
                "provider",
                "nmea_fix_quality",
                "nmea_fix_type",
                "nmea_dop",
                "nmea_hdop"};

        String selectionClause = null;
        String[] selectionArgs = null;

        if (trackId != -1) {
            selectionClause = "track_id = ?";
            selectionArgs = new String[]{String.valueOf(trackId)};
        }

        String sortOrder = "_id ASC";
        // Only this query catches SQLiteException; it then returns null. The other getters let the
        // exception propagate.
        Cursor c = null;
        try {
            c = db.query(
                "location", columns, selectionClause, selectionArgs,
                null, null, sortOrder);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return c;
    }

    public Cursor getEvents(long trackId) {
        final SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[]{
                "_id",
                "location_id",
                "type",
                "which_id"};

        String selectionClause = null;
        String[] selectionArgs = null;

        if (trackId != -1) {
            selectionClause = "track_id = ?";
            selectionArgs = new String[]{String.valueOf(trackId)};
        }

        String sortOrder = "_id ASC";
        Cursor c = db.query(
            "event", columns, selectionClause, selectionArgs, null,
            null, sortOrder);
        return c;
    }

    public long getStartTrackId() {
        return startTrackId;
    }

    public long getCurrentTrackId() {
        return currentTrackId;
    }

    public void shutdown() {
        // Interrupting the thread is the only stop signal this class sends the writer. The
        // helper's database is closed right after.
        writerThread.interrupt();
        super.close();
    }

    public void setLocationCount(int count) {
        locationCount = count;
    }

    @Override
    public void onTrackStarted(long trackId) {
        startTrackId = trackId;
        int allowedSize = 20000;
        int trimTo = 1000;
        trimLocations(++locationCount, allowedSize, trimTo, null);
    }

    /**
     * Queues a prune only when currentSize strictly exceeds allowedSize, so equal sizes leave the
     * table alone. The number passed to PruneLocationsCommand, currentSize - trimTo, is the count
     * logged as the locations to keep. The callback may be null.
     */
    public void trimLocations(int currentSize, int allowedSize, int trimTo,
            DeleteCallback callback) {
        if (currentSize > allowedSize) {
            AppLog.logDebugWithTag(TAG, "In need of deleting locations. Db size: " + currentSize +
                        " allowed size: " + allowedSize);
            DbCommand cmd = new PruneLocationsCommand(this, currentSize - trimTo, callback);
            AppLog.logDebugWithTag(TAG, "Leaving " + (currentSize - trimTo) + " locations into DB.");
            commands.add(cmd);
        }
    }

    @Override
    public void onTrackChanged(long trackId) {
        AppLog.logDebugWithTag(TAG, "received track: " + trackId);
        currentTrackId = trackId;
    }

}
