/*
 * Central lookup of type observables for seven data categories. Every getter returns the same
 * interface, so an observer chooses a category only by which getter it calls and then registers
 * with the observable it gets back.
 */
package pt.fraunhofer.homesmartcompanion.storage;

public interface IDatabaseTypeObservablesRepository {
    IDatabaseModelTypeObservable getCallCentersObservable();

    IDatabaseModelTypeObservable getSafezoneObservable();

    IDatabaseModelTypeObservable getQuestionnaireResultRrdObservable();

    IDatabaseModelTypeObservable getServerCommandObservable();

    IDatabaseModelTypeObservable getPoiObservable();

    IDatabaseModelTypeObservable getAlertResponseObservable();

    IDatabaseModelTypeObservable getServerMessageObservable();
}
