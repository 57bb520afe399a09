/*
 * Holder tagged with code 2 that the writer turns into one POI row under trackId. Both fields
 * should be set before the command is queued.
 */
package pt.fraunhofer.guide_me.location.simulation.db.pojo.commands;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.location.simulation.db.TrackDatabase;

/**
 * Data holder object for inserting a POI to database
 */
public class InsertPoiCommand extends DbCommand {

	private long trackId;
	/**
	 * If this is left null, the writer logs an error and skips the command.
	 */
	private PointOfInterest poi;		
	public InsertPoiCommand( TrackDatabase dbHelper ) {
		super( 2, dbHelper );
	}
	
	public long getTrackId() {
		return trackId;
	}
	
	public void setTrackId( long trackId ) {
		this.trackId = trackId;
	}

	public PointOfInterest getPoi() {
		return poi;
	}

	public void setPoi(PointOfInterest poi) {
		this.poi = poi;
	}
}
