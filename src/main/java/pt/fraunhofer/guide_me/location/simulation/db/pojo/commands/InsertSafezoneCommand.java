/*
 * Holder tagged with code 1. The writer stores the safezone's position, address and radii as one
 * safezone row under trackId.
 */
package pt.fraunhofer.guide_me.location.simulation.db.pojo.commands;

import pt.fraunhofer.guide_me.location.Safezone;
import pt.fraunhofer.guide_me.location.simulation.db.TrackDatabase;

/**
 * Data holder object for inserting a safe zone to database
 */
public class InsertSafezoneCommand extends DbCommand {
	
	/**
	 * Stays 0 if never set, and the writer does not check it.
	 */
	private long trackId;
	private Safezone safezone;
		
	public InsertSafezoneCommand( TrackDatabase dbHelper ) {
		super( 1, dbHelper );
	}

	public Safezone getSafezone() {
		return safezone;
	}

	public void setSafezone( Safezone safezone ) {
		this.safezone = safezone;
	}

	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}
	
}
