/*
 * Adds and removes raw-typed DataListener instances, so listeners of any entity type fit.
 */
package pt.fraunhofer.homesmartcompanion.storage;

public interface ListenerRegistry {

    void addListener(final DataListener listener);

    void removeListener(final DataListener listener);

}
