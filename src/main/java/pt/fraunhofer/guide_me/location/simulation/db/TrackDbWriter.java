/*
 * Runs as one background thread that takes database commands from a shared blocking queue and
 * carries them out one at a time, in the order they were queued. Each command carries an integer
 * type code, set by its subclass constructor, and dispatch uses that code to pick the subclass and
 * its handler. Each insert handler gets a writable database from the command's helper, checks it,
 * writes one row and closes it. Results go back through the TrackListener for new tracks and
 * locations, and through the command's DeleteCallback for pruning. A location insert also copies
 * the database file to a backup folder, and the thread ends when it is interrupted.
 */
package pt.fraunhofer.guide_me.location.simulation.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import pt.fraunhofer.components.locationlib.location.nmea.NmeaFix;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.TrackEventPojo;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.CountLocationsCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.CreateTrackCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.DbCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.InsertEventCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.InsertLocationCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.InsertPoiCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.InsertSafezoneCommand;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.commands.PruneLocationsCommand;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Track database writer, running in its own thread dispatching commands.
 */
public class TrackDbWriter extends Thread {

	private static final String LOG_TAG;
	
	static {
		// Tag passed to every AppLog call in this class.
		LOG_TAG = "c"; //$NON-NLS-1$
	}
	
	/**
	 * Producers put commands on this queue and this thread takes them from the head.
	 */
	private final BlockingQueue< DbCommand > commandQueue;
	
	/**
	 * Gets the row id of each new track and each new location, and is called on this writer thread
	 * rather than on the thread that queued the command.
	 */
	private final TrackListener listener;

	public TrackDbWriter( BlockingQueue< DbCommand > commandQueue, TrackListener listener ) {
		this.commandQueue = commandQueue;
		this.listener = listener;
	}
	
	
	@Override
	public void run() {
		// Thread.run only runs a Runnable target, and this constructor gives none, so this call
		// does nothing before the loop.
		super.run();
		try {			
			// The interrupt flag is checked between commands. An interrupt while blocked in take()
			// throws InterruptedException instead, and the catch below then ends the loop.
			while ( !Thread.currentThread().isInterrupted() ) {
				DbCommand command = commandQueue.take();
				dispatch( command );
			}
		} catch ( InterruptedException e ) {
			// Throwing InterruptedException clears the interrupt flag, and run then returns, so
			// the thread ends and any commands still queued are left unhandled.
			AppLog.logInfo( LOG_TAG, "Interrupted. " + e.getMessage() ); //$NON-NLS-1$
		}
	}
	
	private void dispatch( DbCommand command ) {
		int commandType = command.getType();
		AppLog.logDebugWithTag( LOG_TAG, "handling " + commandType );
		// Codes match the values each command constructor passes to super: 0 create track, 1
		// safezone, 2 POI, 3 location, 4 event, 5 prune, 6 count. Each cast depends on that match,
		// so a subclass that reuses another's code would throw ClassCastException here and end the
		// thread.
		switch( commandType ) {
			case 0 :
				handleCreateTrack( (CreateTrackCommand) command );
				break;
			case 1 :
				handleCreateSafezone( (InsertSafezoneCommand) command );
				break;		
			case 2 :
				handleCreatePoi( (InsertPoiCommand) command );
				break;
			case 3 :
				handleCreateLocation( (InsertLocationCommand) command );
				break;
			case 4 :
				handleCreateEvent( (InsertEventCommand) command );
				break;
			case 5 :
				handleDeleteOldLocations( (PruneLocationsCommand) command );
				break;
			case 6 :
				handleCountLocations( (CountLocationsCommand) command );
				break;
			// Unknown codes are dropped, with only the debug line above to show they arrived.
			default :
				break;
		}
	}
	
	/**
	 * Returns true and logs an error naming the operation when the database is not open, so a
	 * handler can return before it builds a row.
	 */
	private boolean isDatabaseClosed( SQLiteDatabase database, String operation ) {
		if ( !database.isOpen() ) {
			AppLog.logErrorWithTag( LOG_TAG, operation + ", database is closed." ); //$NON-NLS-1$
			return true;
		}
		
		return false;
	}

	/* Methods for handling each individual type of command */
	
	private void handleCreateTrack( CreateTrackCommand command ) {
		SQLiteDatabase database = command.getWritableDatabase();
		String name = command.getName();
		if ( database == null ) {
			AppLog.logErrorWithTag( LOG_TAG, "createTrack: SQLiteDatabase is null" ); //$NON-NLS-1$
			return;
		}
		if ( isDatabaseClosed( database, "createTrack" ) ) { //$NON-NLS-1$
			return;
		}
		
		ContentValues values = new ContentValues();
		// A null name is stored as an empty string.
		if ( name == null ) {
			name = ""; //$NON-NLS-1$
		}
		values.put( "name", name ); //$NON-NLS-1$
		AppLog.logDebugWithTag( LOG_TAG, "creating track with name: " + name ); //$NON-NLS-1$
		
		long trackId = database.insert( "track", null, values ); //$NON-NLS-1$
		// insert returns the new row id, or -1 on failure, and the listener gets that value either
		// way, so a failed insert reports track id -1.
		listener.onTrackChanged( trackId );	
		
		// Each insert handler closes the database once its row is written, so no handle is kept
		// between commands.
		database.close();
	}
	
	/**
	 * Writes one safezone row under the given track id. Nothing is reported to the listener, and
	 * the insert result is not checked.
	 */
	private void handleCreateSafezone( InsertSafezoneCommand command ) {
		SQLiteDatabase database = command.getWritableDatabase();
		long trackId = command.getTrackId();
		Safezone safezone = command.getSafezone();
		if ( database == null || safezone == null ) {
			AppLog.logErrorWithTag( LOG_TAG, "createSafezone: one of SQLiteDatabase or safezone is null" ); //$NON-NLS-1$
			return;
		}
		if ( isDatabaseClosed( database, "createSafezone" ) ) { //$NON-NLS-1$
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put( "track_id", trackId ); //$NON-NLS-1$
		values.put( "lat", safezone.getLatitude() ); //$NON-NLS-1$
		values.put( "lon", safezone.getLongitude() ); //$NON-NLS-1$
		values.put( "name", safezone.getAddress() ); //$NON-NLS-1$
		// The zone is cast to CircularSafezone for its radius only when isSafezone() is true.
		// Otherwise the radius column is left out of the row, while home_radius is always written.
		if ( safezone.isSafezone() ) {
			CircularSafezone circ = (CircularSafezone) safezone;
			values.put( "radius", circ.getRadius() ); //$NON-NLS-1$
		}
		values.put( "home_radius", safezone.getMinimumRadius() ); //$NON-NLS-1$
		
		database.insert( "safezone", null, values ); //$NON-NLS-1$
		
		database.close();
	}
	
	/**
	 * Writes one POI row with the same track, coordinate and name columns as a safezone row, but
	 * with no radius columns.
	 */
	private void handleCreatePoi( InsertPoiCommand command ) {
		SQLiteDatabase database = command.getWritableDatabase();
		long trackId = command.getTrackId();
		PointOfInterest poi = command.getPoi();
		if ( database == null || poi == null ) {
			AppLog.logErrorWithTag( LOG_TAG, "createPoi: one of SQLiteDatabase or poi is null" ); //$NON-NLS-1$
			return;
		}
		if ( isDatabaseClosed( database, "createPoi" ) ) { //$NON-NLS-1$
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put( "track_id", trackId ); //$NON-NLS-1$
		values.put( "lat", poi.getLatitude() ); //$NON-NLS-1$
		values.put( "lon", poi.getLongitude() ); //$NON-NLS-1$
		values.put( "name", poi.getAddress() ); //$NON-NLS-1$
		
		database.insert( "poi", null, values ); //$NON-NLS-1$
		
		database.close();
	}
	
	private void handleCreateLocation( InsertLocationCommand command ) {
		AppLog.logDebugWithTag( LOG_TAG, "Received CREATE_LOCATION" );
		SQLiteDatabase database = command.getWritableDatabase();
		long trackId = command.getTrackId();
		LocationFhp location = command.getLocation();
		if ( database == null || location == null ) {
			AppLog.logErrorWithTag( LOG_TAG, "createLocation: one of SQLiteDatabase or LocationFhp is null" ); //$NON-NLS-1$
			return;
		}
		if ( isDatabaseClosed( database, "createLocation" ) ) { //$NON-NLS-1$
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put( "track_id", trackId ); //$NON-NLS-1$
		values.put( "lat", location.getLatitude() ); //$NON-NLS-1$
		values.put( "lon", location.getLongitude() ); //$NON-NLS-1$
		values.put( "accuracy", location.getAccuracy() ); //$NON-NLS-1$
		values.put( "provider", location.getProvider() ); //$NON-NLS-1$
		values.put( "timestamp", location.getTime() ); //$NON-NLS-1$

		NmeaFix nmea = location.getNmea();
		// The NMEA columns are filled only when the fix carries NMEA data, and are left out of the
		// row otherwise.
		if( nmea != null ) {
			values.put( "nmea_fix_quality", nmea.getFixQuality() ); //$NON-NLS-1$
			values.put( "nmea_fix_type", nmea.getFixType() ); //$NON-NLS-1$
			values.put( "nmea_dop", nmea.getDop() ); //$NON-NLS-1$
			values.put( "nmea_hdop", nmea.getHdop() ); //$NON-NLS-1$
			values.put( "nmea_reliable", nmea.isReliable() ); //$NON-NLS-1$
		}
		long locationId = database.insert( "location", null, values ); //$NON-NLS-1$
		// The id is -1 if the insert failed, and the listener gets it in either case.
		listener.onTrackStarted(locationId);

		database.close();

		// Runs after every location insert, and only the database path is used once the database
		// is closed. Each new fix therefore overwrites the previous backup copy.
		TrackDbWriter.this.backupDatabase(database);
	}

	/**
	 * Copies the database file, keeping its file name, into a "database backup" folder under the
	 * log persistence path, creating that folder first if needed.
	 */
	private void backupDatabase(SQLiteDatabase database) {
		// copy the database to a new folder
		boolean success = true;
		File currentDB = new File(database.getPath());
		File backupDB;
		try {
			// getLogsPersistencePath can throw IllegalStateException, and in that case the backup
			// is skipped with an error log.
			backupDB = new File(PoiTextLogger.getLogsPersistencePath() + File.separator + "database backup" + File.separator + currentDB.getName());
		} catch (IllegalStateException e) {
			AppLog.logErrorWithTag( LOG_TAG, "failed to getLogsPersistencePath()");
			return;
		}
		// success starts true and only turns false when the folder cannot be created, which skips
		// the copy.
		if (success) {
			if (!backupDB.getParentFile().exists()) {
				if (!backupDB.getParentFile().mkdirs()) {
					success = false;
					AppLog.logErrorWithTag(LOG_TAG, "Could not create files");
				}
			}
		}
		if (success) {
			try {
				// Guava's Files.copy overwrites an existing backup. An IOException is only
				// printed, so a failed copy does not stop the writer thread.
				Files.copy(currentDB, backupDB);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Writes one event row. The event type enum is stored by its name, for example ENTER_POI, and
	 * which_id holds whatever id the event carries.
	 */
	private void handleCreateEvent( InsertEventCommand command ) {
		SQLiteDatabase database = command.getWritableDatabase();
		long trackId = command.getTrackId();
		TrackEventPojo event = command.getEvent();
		if ( database == null || event == null ) {
			AppLog.logErrorWithTag( LOG_TAG, "createEvent: one of SQLiteDatabase or TrackEventPojo is null" ); //$NON-NLS-1$
			return;
		}
		if ( isDatabaseClosed( database, "createEvent" ) ) { //$NON-NLS-1$
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put( "track_id", trackId ); //$NON-NLS-1$
		values.put( "location_id", event.getLocationId() ); //$NON-NLS-1$
		values.put( "type", event.getType().toString() ); //$NON-NLS-1$
		values.put( "which_id", event.getWhichId() ); //$NON-NLS-1$
		
		database.insert( "event", null, values ); //$NON-NLS-1$
		
		database.close();
	}
	
	/**
	 * The helper must return an open database and the command must carry a callback, since both
	 * are used here without checks.
	 */
	protected void handleDeleteOldLocations( PruneLocationsCommand command ) {
		int maxRows = command.getKeepCount();
		// The delete keeps the maxRows locations with the latest timestamps across all tracks and
		// removes every other location. For example, with keepCount 500 and 520 rows, the 20
		// oldest are removed and deleted is 20. maxRows is joined into the SQL as text, and SQLite
		// treats a negative LIMIT as no limit, so a negative value deletes nothing.
		SQLiteDatabase database = command.getWritableDatabase();
		// keep only the newest 'maxRows' locations
		int deleted = database.delete( "location", "_id NOT IN " + //$NON-NLS-1$ //$NON-NLS-2$
				"(SELECT _id FROM location" + //$NON-NLS-1$
				" ORDER BY timestamp DESC LIMIT " + maxRows + ")", null ); //$NON-NLS-1$ //$NON-NLS-2$

		// Refreshes the helper's count on this thread, through a new CountLocationsCommand on the
		// same helper, before the callback hears the result.
		handleCountLocations( new CountLocationsCommand( command.getDbHelper() ) );
		
		command.getCallback().onRowsDeleted( deleted );
	}
	
	/**
	 * Asks the helper for its location cursor using -1L and stores the cursor's row count as the
	 * helper's location count. A null cursor counts as 0, and the cursor is closed in finally even
	 * if counting throws.
	 */
	private void handleCountLocations( CountLocationsCommand command ) {
		TrackDatabase dbHelper = command.getDbHelper();
        Cursor cursor = null;
        try {
	        cursor = dbHelper.getLocations( -1L );
	        if ( cursor != null ) {
	        	dbHelper.setLocationCount( cursor.getCount() );
	        } else {
	        	dbHelper.setLocationCount( 0 );
	        }
        } finally {
        	if ( cursor != null ) {
        		cursor.close();
        	}
        }
	}
}
