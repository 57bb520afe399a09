/*
 * Observer told through update whether an item was added, on top of the local-update preference it
 * inherits.
 */
package pt.fraunhofer.homesmartcompanion.storage;

public interface IDatabaseModelInstanceObserver extends IDatabaseModelObserver {

    void update(boolean added);
}
