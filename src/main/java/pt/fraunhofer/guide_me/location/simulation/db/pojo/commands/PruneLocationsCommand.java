package pt.fraunhofer.guide_me.location.simulation.db.pojo.commands;

import pt.fraunhofer.guide_me.location.simulation.db.TrackDatabase;

/**
 * Contains details to execute a command to delete the oldest rows of the 
 * location table
 */
public class PruneLocationsCommand extends DbCommand {
	
	/**
	 * Goes straight into a SQL LIMIT clause: 0 deletes every location, and a negative value
	 * deletes none.
	 */
	private int keepCount;
	
	/*
	 *  callback informed of the number of rows removed by the DELETE operation
	 */
	private DeleteCallback callback;

	/**
	 * Constructor.
	 * @param dbHelper reference to the {@link TrackDatabase} instance
	 * @param keepCount the number of rows to keep after the DELETE is performed
	 * @param callback a callback to be executed after deleting
	 */
	public PruneLocationsCommand( TrackDatabase dbHelper, int keepCount, DeleteCallback callback ) {
		// Type 5 routes to the prune handler.
		super( 5, dbHelper );
		this.keepCount = keepCount;
		this.callback = callback;
	}

	public int getKeepCount() {
		return keepCount;
	}

	public DeleteCallback getCallback() {
		return callback;
	}
	
	
}
