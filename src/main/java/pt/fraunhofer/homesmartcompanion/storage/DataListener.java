/*
 * Receives change callbacks for T entities, with replication and deletion flags and the entity id,
 * and reports sync and loading state.
 */
package pt.fraunhofer.homesmartcompanion.storage;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface DataListener<T extends IDatabaseModel> extends LoadingStatus {

    void onDataChanged(
            final boolean replication,
            final boolean deleted,
            final T entity,
            final String id
    );

    boolean isSyncing();

}
