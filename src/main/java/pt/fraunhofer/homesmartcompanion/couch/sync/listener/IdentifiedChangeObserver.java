package pt.fraunhofer.homesmartcompanion.couch.sync.listener;

/**
 * A change observer that also reports a document id.
 */
public interface IdentifiedChangeObserver extends ChangeObserver {
    String getDocumentId();
}
