package pt.fraunhofer.guide_me.location.simulation.db.pojo;

/**
 * Plain pojo with track event data, which is much like a row in the event table
 */
public class TrackEventPojo {

	/**
	 * Constant names are written to the event table's type column, so they act as stored values.
	 */
	public enum TrackEventType { EXIT_SAFEZONE, ENTER_SAFEZONE, EXIT_POI, ENTER_POI, EXIT_HOME, ENTER_HOME }
	
	/*
	 * Here, 'locationId' refers to the location where the event happened.
	 */
	private long locationId;
	private final TrackEventType type;
	/**
	 * refers to the id of the corresponding safety zone, POI, or  home depending on type
	 */
	private final long whichId;
	
	public TrackEventPojo( long locationId, TrackEventType type, long whichId ) {
		this.locationId = locationId;
		this.type = type;
		this.whichId = whichId;
	}
	
	public long getLocationId() {
		return locationId;
	}
	
	public TrackEventType getType() {
		return type;
	}
	
	public long getWhichId() {
		return whichId;
	}

	/**
	 * locationId is the only field that can change after construction.
	 */
	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

}
