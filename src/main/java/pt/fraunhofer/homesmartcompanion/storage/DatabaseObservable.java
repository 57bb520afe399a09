/*
 * Lets DatabaseObserver instances subscribe to and unsubscribe from database loading updates.
 */
package pt.fraunhofer.homesmartcompanion.storage;

public interface DatabaseObservable {

    void registerObserver(final DatabaseObserver observer);

    void removeObserver(final DatabaseObserver observer);

}
