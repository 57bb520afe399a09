/*
 * Registration contract for type observers, shaped like the instance observable.
 */
package pt.fraunhofer.homesmartcompanion.storage;

public interface IDatabaseModelTypeObservable {
    void registerObserver(IDatabaseModelTypeObserver o);
    void removeObserver(IDatabaseModelTypeObserver o);
}
