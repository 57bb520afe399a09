package pt.fraunhofer.guide_me.location.simulation.db.pojo.commands;

/**
 * Callback to be executed after a DELETE FROM completes.
 */
public interface DeleteCallback {
	
	/**
	 * Receives the row count returned by the DELETE, which is 0 when nothing was removed.
	 */
	public void onRowsDeleted( int rowsDeleted );

}
