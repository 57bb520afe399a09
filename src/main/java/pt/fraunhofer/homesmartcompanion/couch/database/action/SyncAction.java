package pt.fraunhofer.homesmartcompanion.couch.database.action;

/**
 * An action that induces a synchronization, e.g. triggering manually a synchronization run.
 */
public interface SyncAction {

    /**
     * Implementations decide how synchronization starts; callers get no result or completion
     * signal.
     */
    void run();
}
