/*
 * Carries only the helper, and the writer handles it under code 6 by refreshing the helper's
 * stored location count.
 */
package pt.fraunhofer.guide_me.location.simulation.db.pojo.commands;

import pt.fraunhofer.guide_me.location.simulation.db.TrackDatabase;

/**
 * A command for table counting report.
 * */
public class CountLocationsCommand extends DbCommand {
   public CountLocationsCommand( TrackDatabase dbHelper ) {
      super( 6, dbHelper );
   }
}
