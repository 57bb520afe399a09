package pt.fraunhofer.homesmartcompanion.couch.change.observers;

/**
 * Observer bound to a single document, selected by its id rather than by model type.
 */
public interface ICouchDocumentInstanceObserver extends ICouchDocumentObserver {

    /**
     * Get the document id that we are observing.
     *
     * @return document id the observer is monitoring.
     */
    String getDocumentId();

}
