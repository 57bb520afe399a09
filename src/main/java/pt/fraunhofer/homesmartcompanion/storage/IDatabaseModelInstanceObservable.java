/*
 * Registration contract for instance observers: add one with registerObserver and drop it with
 * removeObserver.
 */
package pt.fraunhofer.homesmartcompanion.storage;

public interface IDatabaseModelInstanceObservable {
    void registerObserver(IDatabaseModelInstanceObserver o);

    void removeObserver(IDatabaseModelInstanceObserver o);
}
