/*
 * Callbacks that SyncServerStatusTracker invokes when the sync server goes down or comes back.
 */
package pt.fraunhofer.homesmartcompanion.couch.http;

public interface ICouchServerStatusChangeObserver {

    void onServerCrashed();

    void onServerRecovered();
}
