/*
 * Holder for an event insert, tagged with code 4 so the writer can cast it back to this type. Both
 * fields are set through the setters before the command is queued.
 */
package pt.fraunhofer.guide_me.location.simulation.db.pojo.commands;

import pt.fraunhofer.guide_me.location.simulation.db.TrackDatabase;
import pt.fraunhofer.guide_me.location.simulation.db.pojo.TrackEventPojo;

/**
 * Data holder object for inserting an event to database
 */
public class InsertEventCommand extends DbCommand {
	
	/**
	 * Stays 0 until set, and the writer does not check it.
	 */
	private long trackId;
	/**
	 * If this stays null, the writer logs an error and skips the command.
	 */
	private TrackEventPojo event;
		
	public InsertEventCommand( TrackDatabase dbHelper ) {
		super( 4, dbHelper );
	}

	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public TrackEventPojo getEvent() {
		return event;
	}

	public void setEvent(TrackEventPojo event) {
		this.event = event;
	}		
}
