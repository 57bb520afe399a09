package pt.fraunhofer.homesmartcompanion.couch.change.observers;

import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Observer bound to every document of one model type rather than to a single document id.
 */
public interface ICouchDocumentTypeObserver extends ICouchDocumentObserver {

    /**
     * Get the "type" of {@link pt.fraunhofer.homesmartcompanion.model.ScBaseModel} that it is interested to listen.
     *
     * @return the observed {@link pt.fraunhofer.homesmartcompanion.model.ScBaseModel} type.
     */
    DatabaseModelType getObservedModelType();

}
