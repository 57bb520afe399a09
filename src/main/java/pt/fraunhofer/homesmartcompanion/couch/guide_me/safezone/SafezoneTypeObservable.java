/*
 * Reacts to changes of safe-zone documents. For a live document it reads the current version from
 * the database as a circular or polygonal safe zone, chosen by the subtype field, and passes it to
 * observers wrapped in SafezoneWrapper. For a deleted document it passes null along with the id.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone;

import com.fasterxml.jackson.databind.JsonNode;

import pt.fraunhofer.homesmartcompanion.couch.change.observables.CouchTypeObservable;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

public class SafezoneTypeObservable extends CouchTypeObservable {

    public SafezoneTypeObservable(){
        super(DatabaseModelType.SAFE_ZONE,false, AbstractSafezoneCouch.class);
    }


    @Override
    public void update(JsonNode data, boolean wasChangePerformedByThisUser, boolean wasDocumentDeleted) {
        // The id is read first because both branches forward it to the observers.
        String id = data.get("_id").asText();

        if (!wasDocumentDeleted){
            // gets subtype of the safezone (if present)
            String safezoneSubtype = null;
            if (data.get("subtype") != null)
                safezoneSubtype = data.get("subtype").asText();

            // if the subtype is not the default circular safezone, the read document will be
            // an instance of a polygonal safezone
            AbstractSafezoneCouch updatedSafezoneRead;
            // A missing subtype, or one equal to the circular subtype, reads the document as
            // CircularSafezoneCouch. Any other subtype reads it as PolygonalSafezoneCouch.
            if (safezoneSubtype != null && !safezoneSubtype.equals(DatabaseModelType.CIRCULAR_SAFE_ZONE.getSubtype())) {
                    // The read is synchronous, so update blocks until the document is loaded.
                    updatedSafezoneRead = mDatabaseConnection.read().sync(id, PolygonalSafezoneCouch.class);
            } else {
                updatedSafezoneRead = mDatabaseConnection.read().sync(id, CircularSafezoneCouch.class);
            }
            updateObservers(wasChangePerformedByThisUser, wasDocumentDeleted,
                    new SafezoneWrapper(updatedSafezoneRead), id);
        } else {
            updateObservers(wasChangePerformedByThisUser, wasDocumentDeleted,
                    null, id);
        }
    }

}
