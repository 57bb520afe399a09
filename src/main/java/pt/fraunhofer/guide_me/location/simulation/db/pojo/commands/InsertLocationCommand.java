/*
 * Holder for a location insert, tagged with code 3. The writer stores the location under trackId
 * and reports the new row id to its listener.
 */
package pt.fraunhofer.guide_me.location.simulation.db.pojo.commands;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.simulation.db.TrackDatabase;

/**
 * Data holder object for inserting a location to database
 */
public class InsertLocationCommand extends DbCommand {
	
	private long trackId;
	/**
	 * A null location makes the writer log an error and skip the command.
	 */
	private LocationFhp location;
	
	public InsertLocationCommand( TrackDatabase dbHelper ) {
		super( 3, dbHelper );
	}

	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public LocationFhp getLocation() {
		return location;
	}

	public void setLocation(LocationFhp location) {
		this.location = location;
	}
	
}
