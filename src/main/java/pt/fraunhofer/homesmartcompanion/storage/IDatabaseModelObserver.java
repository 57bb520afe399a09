package pt.fraunhofer.homesmartcompanion.storage;

/**
 * Shared base of instance and type observers, holding the local-versus-remote preference.
 */
public interface IDatabaseModelObserver {

    /**
     * @return a value of true if the observer cares to receive local DB updates, or false if it only wants remote ones.
     */
    boolean isObservingLocalUpdates();
}
