package pt.fraunhofer.homesmartcompanion.couch.sync.listener;

import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * A change observer that also reports which DatabaseModelType it handles.
 */
public interface ModelChangeObserver extends ChangeObserver {
    DatabaseModelType getModelType();
}
