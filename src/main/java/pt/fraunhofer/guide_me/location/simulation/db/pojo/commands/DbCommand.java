package pt.fraunhofer.guide_me.location.simulation.db.pojo.commands;

import android.database.sqlite.SQLiteDatabase;

import pt.fraunhofer.guide_me.location.simulation.db.TrackDatabase;

/**
 * A command to be executed in a separate thread
 */
public abstract class DbCommand {
	
	/**
	 * Selects the handler in TrackDbWriter.dispatch, which casts by this value, so it must match
	 * the subclass.
	 */
	private final int type;
	private final TrackDatabase dbHelper;
		
	/**
	 * Constructor.
	 * @param type the type of command
	 * @param dbHelper refers back to the {@link TrackDatabase} instance
	 */
	public DbCommand( int type, TrackDatabase dbHelper ) {
		this.type = type;
		this.dbHelper = dbHelper;
	}
	
	public int getType() {
		return type;
	}

	public TrackDatabase getDbHelper() {
		return dbHelper;
	}

	/**
	 * Asks the helper again on every call; handlers close the result after use.
	 */
	public SQLiteDatabase getWritableDatabase() {
		return dbHelper.getWritableDatabase();
	}
}
