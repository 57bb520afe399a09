/*
 * Dispatches changes to safe-zone documents to observers. On each update it reads the document id.
 * For a live document, it loads the document through the document reader as a circular or
 * polygonal safe zone, chosen by its subtype, and wraps it in a SafezoneWrapper before notifying.
 * For a deleted document it notifies with a null model and only the id.
 */
package pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone;

import com.fasterxml.jackson.databind.JsonNode;

import pt.fraunhofer.homesmartcompanion.couch.sync.observer.DatabaseModelDispatcher;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

public class SafezoneCouchManager extends DatabaseModelDispatcher {
    public SafezoneCouchManager() {
        super(DatabaseModelType.SAFE_ZONE,
                false,
                AbstractSafezoneCouch.class);
    }

    @Override
    public void update(
            JsonNode rootNode,
            boolean isSynchedWithServer,
            boolean isDeleted) {
        String id = rootNode.get("_id").asText();

        if (!isDeleted) {
            String subtype = null;
            // A missing subtype field leaves subtype null, and the check below treats null as
            // circular, so a document with no subtype loads as CircularSafezoneCouch.
            if (rootNode.get("subtype") != null) {
                subtype = rootNode.get("subtype").asText();
            }

            AbstractSafezoneCouch safezoneCouch = null;
            // Any other subtype value, including an unrecognised string, falls through to
            // PolygonalSafezoneCouch.
            if (subtype == null || subtype.equals(DatabaseModelType.CIRCULAR_SAFE_ZONE.getSubtype())) {
                safezoneCouch = services.getDocumentReader().retrieveSync(
                        id,
                        CircularSafezoneCouch.class);
            } else {
                safezoneCouch = services.getDocumentReader().retrieveSync(
                        id,
                        PolygonalSafezoneCouch.class);
            }

            notifyObservers(
                    isSynchedWithServer,
                    false,
                    new SafezoneWrapper(safezoneCouch),
                    id);
        } else {
            notifyObservers(
                    isSynchedWithServer,
                    true,
                    null,
                    id);
        }
    }
}
