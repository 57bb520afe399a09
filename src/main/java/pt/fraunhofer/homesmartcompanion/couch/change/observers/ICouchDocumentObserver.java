package pt.fraunhofer.homesmartcompanion.couch.change.observers;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Base callback contract for document changes; the two flags passed to update let an observer tell
 * its own writes and sync-driven changes apart.
 */
public interface ICouchDocumentObserver {

    /**
     * Callback to be fired when the document is updated.
     *
     * @param newDocument the document "revision" resulting from the change.
     * @param wasLocallyProduced if the update was produced by us.
     * @param wasSyncDriven if the update was caused by a sync event.
     */
    void update(JsonNode newDocument, boolean wasLocallyProduced, boolean wasSyncDriven);

    /**
     * If it is interested in local changes.
     *
     * @return <code>true</code> if it is interested in all updates (including local ones), <code>false</code> otherwise.
     */
    boolean isObservingLocalUpdates();

}
