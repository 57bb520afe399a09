package pt.fraunhofer.homesmartcompanion.storage;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

/**
 * Database observers use this class to react to new updates
 * Observers can be Models or UI elements that need to be informed of new DB updates
 * Looking for remote registers or only local ones? isObservingLocalUpdates() and isObservingDeletedUpdates()
 *
 */
public interface IDatabaseModelTypeObserver<T extends IDatabaseModel> extends IDatabaseModelObserver {
    /**
     * @return a value of true if the observer cares to receive updates related to deleted data, or false if it only wants news.
     */
    boolean isObservingDeletedUpdates();

    /**
     * Called per changed model of type T. Whether deleted or local changes arrive depends on
     * isObservingDeletedUpdates and isObservingLocalUpdates.
     */
    void update(boolean added, boolean live, T model, String key);
}
