/*
 * Contract for receiving a changed document as JSON, with flags for local origin and deletion.
 */
package pt.fraunhofer.homesmartcompanion.couch.sync.listener;

import com.fasterxml.jackson.databind.JsonNode;

public interface ChangeObserver {
    void update(JsonNode document, boolean local, boolean isDeleted);
    boolean isObservingLocalUpdates();
}
