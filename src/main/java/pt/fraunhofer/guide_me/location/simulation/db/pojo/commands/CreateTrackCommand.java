package pt.fraunhofer.guide_me.location.simulation.db.pojo.commands;

/**
 * Plain command to create a track in the database, with only a name.
 */
public class CreateTrackCommand extends DbCommand {
	
	/**
	 * There is no setter here; a null name is written as an empty string.
	 */
	private String name;
	
	public String getName() {
		return name;
	}
	
	/**
	 * Type 0 with a null helper; protected, so only subclasses or this package can create one.
	 */
	protected CreateTrackCommand() {
		super( 0, null );
	}
}
