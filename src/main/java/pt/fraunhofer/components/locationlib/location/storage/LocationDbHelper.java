/*
 * Keeps one SQLite database of location fixes per requester and sends every write through a
 * DbWriterThread. insertLocation and deleteByRequester build requests and add them to writeQueue;
 * the writer runs them and calls back on its own thread. Reading the latest fix happens directly
 * on the caller's thread, and the result is cached in lastLocation. A CleanupThread trims the
 * location table to its 200 newest rows whenever the database is opened and whenever successful
 * inserts since the last trim exceed 800.
 */
package pt.fraunhofer.components.locationlib.location.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import pt.fraunhofer.components.locationlib.location.nmea.NmeaFix;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.storage.callback.CountCallback;
import pt.fraunhofer.components.locationlib.location.storage.callback.RowIdCallback;
import pt.fraunhofer.components.locationlib.location.storage.request.DbRequest;
import pt.fraunhofer.components.locationlib.location.storage.request.DeleteRequest;
import pt.fraunhofer.components.locationlib.location.storage.request.InsertRequest;
import pt.fraunhofer.components.locationlib.util.ScLog;

public class LocationDbHelper extends SQLiteOpenHelper
{
    private static final String TAG = "b";

    private static LocationDbHelper instance;

    private SQLiteDatabase database;
    /**
     * Counts successful inserts since the last cleanup. The insert callback increments it on the
     * writer thread, and CleanupThread resets it to 0.
     */
    private int recordCount = 0;
    private LocationFhp lastLocation;

    /**
     * The same queue instance is handed to the writer, so adding to writeQueue is how work reaches
     * it.
     */
    private BlockingQueue<DbRequest> writeQueue = new LinkedBlockingQueue<>();
    private DbWriterThread writer = new DbWriterThread(writeQueue);

    private LocationDbHelper(Context context)
    {
        super(context, "location_system_db",null,1);

        // The writer starts before the database is opened. If getWritableDatabase throws, database
        // stays null and getDatabase tries to open it again on next use.
        writer.start();//process queued requests

        try
        {
            // Opening runs onCreate on first use, then onOpen, which starts a cleanup.
            database = getWritableDatabase();
        }
        catch(SQLiteException e)
        {
            ScLog.logError(TAG, "Failed to open DB: " + e.getMessage() + e.getMessage());
        }
    }

    public static LocationDbHelper getInstance(Context context)
    {
        // Builds the single helper lazily from the application context; every later call returns
        // that instance whatever context it passes.
        if(instance == null)
        {
            instance = new LocationDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE requester(" +
                    "_id INTEGER PRIMARY KEY, " +
                    "requester_id INTEGER" +
                ")");

        db.execSQL("CREATE TABLE location(" +
                    "_id INTEGER PRIMARY KEY, " +
                    "requester_id INTEGER, " +
                    "lat REAL, " +
                    "lon REAL, " +
                    "accuracy REAL, " +
                    "time INTEGER, " +
                    "elapsed_real_time INTEGER, " +
                    "provider TEXT, " +
                    "nmea_fix_quality INTEGER, " +
                    "nmea_fix_type INTEGER, " +
                    "nmea_dop REAL, " +
                    "nmea_hdop REAL, " +
                    "nmea_hdop_read_time INTEGER, " +
                    "nmea_reliable INTEGER" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops both tables and recreates them, losing stored locations.
        // onDowngrade reuses this path.
        db.execSQL("DROP TABLE IF EXISTS requester");
        db.execSQL("DROP TABLE IF EXISTS location");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        // Runs on every open, so each open of the database trims the location table in the
        // background.
        new CleanupThread().start();//trim the location table
    }

    @Override
    public synchronized void close()
    {
        // super.close closes the database, then the interrupt ends the writer's take loop.
        // Requests still left in the queue are not run.
        super.close();
        writer.interrupt();//stop the writer thread
    }

    private SQLiteDatabase getDatabase()
    {
        // Returns the cached handle, opening and caching one on first use; getWritableDatabase can
        // throw SQLiteException here.
        if(database != null) return database;
        return database = getWritableDatabase();
    }

    public void insertLocation(LocationFhp loc, int requester, RowIdCallback callback)
    {
        // A null location is reported as -1 straight away, on the caller's thread, without
        // touching the database. The callback must be non-null.
        if(loc == null)
        {
            ScLog.logWarn(TAG, "createLocation: location is null");
            callback.onRowId(-1);
            return;
        }
        SQLiteDatabase db = getDatabase();

        ContentValues values = new ContentValues();
        values.put("requester_id"       ,requester);
        values.put("lat"                ,loc.getLatitude());
        values.put("lon"                ,loc.getLongitude());
        values.put("accuracy"           ,loc.getAccuracy());
        values.put("provider"           ,loc.getProvider());
        values.put("time"               ,loc.getTime());
        // The elapsed_real_time column is filled from getUtcTimeMs.
        values.put("elapsed_real_time"  ,loc.getUtcTimeMs());

        NmeaFix nmea = loc.getNmea();
        // Without an NMEA fix the six nmea columns are left out, so they stay NULL in the new row.
        if(nmea != null)
        {
            values.put("nmea_fix_quality"   ,nmea.getFixQuality());
            values.put("nmea_fix_type"      ,nmea.getFixType());
            values.put("nmea_dop"           ,nmea.getDop());
            values.put("nmea_hdop"          ,nmea.getHdop());
            values.put("nmea_hdop_read_time",nmea.getTimestamp());
            values.put("nmea_reliable"      ,nmea.isReliable());
        }

        InsertRequest req = new InsertRequest(db);
        req.setInsertArgs("location", null, values);
        // Wraps the caller's callback so the count is updated on the writer thread before the
        // caller hears the row id.
        req.setCallback(new RowIdCallback()//wrapper callback to keep track of recorded locations
        {
            @Override
            public void onRowId(long rowId)
            {
                // A failed insert (-1) leaves recordCount unchanged. After 801 successful inserts
                // since the last reset, 801 > 800 starts a cleanup, which sets the count back to
                // 0. Until that reset lands, each further insert also starts a cleanup.
                if(rowId != -1) recordCount++;
                if(recordCount > 800)
                {
                    new CleanupThread().start();
                }
                callback.onRowId(rowId);
            }
        });
        // The request is only queued here; the row exists once the callback fires.
        writeQueue.add(req);
    }

    /**
     * Stores loc for the requester; a null loc clears the requester's stored locations.
     */
    public void saveLocation(int requester, LocationFhp loc)
    {
        // A null callback is accepted on the delete path because executeDelete checks it. The
        // insert path passes an empty callback because insertLocation's wrapper calls it
        // unconditionally.
        if(loc == null) deleteByRequester(requester, null);
        else insertLocation(loc, requester, new RowIdCallback()
        {
            @Override
            public void onRowId(long rowId) { }
        });
    }

    public LocationFhp getLastLocation()
    {
        // A null result is not cached, so each call reloads until a row exists. Once set, the
        // cached fix is kept for this helper's lifetime and later inserts don't replace it.
        if(lastLocation == null) lastLocation = loadLastLocation();
        return lastLocation;
    }

    private LocationFhp loadLastLocation()
    {
        SQLiteDatabase db = getDatabase();

        String[] projection =
        {
                "_id",
                "requester_id",
                "lat",
                "lon",
                "accuracy",
                "time",
                "elapsed_real_time",
                "provider",
                "nmea_fix_quality",
                "nmea_fix_type",
                "nmea_dop",
                "nmea_hdop",
                "nmea_hdop_read_time",
                "nmea_reliable"
        };

        Cursor c = null;
        try
        {
            // Ordering by time DESC with limit "1" returns at most the single newest fix.
            c = db.query("location", projection, null, null, null, null, "time DESC", "1");

            if(c.getCount() == 0)
            {
                return null;
            }

            c.moveToFirst();

            // Only time, lat, lon, accuracy and provider are restored into the Location; the
            // requester and NMEA columns are not used.
            long time= c.getLong(c.getColumnIndex("time"));
            double lat = c.getDouble(c.getColumnIndex("lat"));
            double lon = c.getDouble(c.getColumnIndex("lon"));
            float acc = c.getFloat(c.getColumnIndex("accuracy"));
            String provider = c.getString(c.getColumnIndex("provider"));

            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setTime(time);
            location.setAccuracy(acc);

            LocationFhp wrapper = new LocationFhp(location);

            return wrapper;
        }
        catch(Exception e)
        {
            // Any failure while querying or reading is logged and ends in null. The finally block
            // closes the cursor on every path, including the early return for an empty table.
            ScLog.logError(TAG, e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            if(c != null) c.close();
        }
        return null;
    }

    public void deleteByRequester(int requester, CountCallback callback)
    {
        // The requester id is bound as a ? argument rather than written into the clause.
        String[] selectionArgs =
        {
                String.valueOf(requester)
        };

        DeleteRequest req = new DeleteRequest(getDatabase());
        req.setQuery("location", "requester_id = ?", selectionArgs);
        req.setCallback(callback);
        writeQueue.add(req);
    }

    /**
     * Runs on its own thread and uses the database directly rather than through writeQueue, so it
     * can overlap with the writer's requests.
     */
    private class CleanupThread extends Thread
    {
        @Override
        public void run()
        {
            //remove old locations

            //take the last 200 locations as id
            //and delete all rows where the id is not one of those 200
            //limiting the size of the table to 200 rows
            int deleted = getDatabase().delete("location",
                    "_id NOT IN (" +
                    "SELECT _id" +
                    " FROM location" +
                    " ORDER BY time DESC" +
                    " LIMIT 200)", null);

            // With 950 rows, the subquery keeps the 200 newest by time and 750 are deleted; with
            // 150 rows nothing is deleted.
            if(deleted > 0)
                ScLog.logDebug(TAG, "DB clean up: Deleted the oldest " + deleted + " locations from the DB");
            else
                ScLog.logDebug(TAG, "DB clean up: DB is small enough, no need to delete locations yet");

            // The reset happens whether or not any rows were deleted.
            recordCount = 0;
        }
    }
}
