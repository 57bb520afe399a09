/*
 * Maps each alert-creation call of the AlertFactory interface to a Couch-backed alert document
 * class, so callers can build alerts without naming the storage classes. Each method forwards its
 * arguments to a single constructor and returns the new object typed as IAlertModel. The class has
 * no fields, so one instance can serve any number of callers in any order.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import pt.fraunhofer.components.locationlib.location.geofences.CheckInState;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.homesmartcompanion.StateService;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.AlertFactory;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IMyStatusAlert;

/**
 * This class is a factory used to instantiate alert objects of the right type.
 * These classes need a different implementation depending on the database used.
 */
public class CouchAlertFactory implements AlertFactory {
    @Override
    public IAlertModel createForTimeRange(long timeOfLastActivityTimestamp, long now) {
        // Both timestamps reach the inactivity alert unchanged; nothing here checks that now is
        // later than the last activity.
        return new CouchInactivityAlert(timeOfLastActivityTimestamp, now);
    }

    @Override
    public IAlertModel createForInterval(long lastCommunicationWithVendor, long now) {
        // The time of last vendor contact and the current time are passed through as given to the
        // connectivity alert.
        return new CouchConnectivityAlert(lastCommunicationWithVendor, now);
    }

    @Override
    public IAlertModel createBatteryAlert(String level, int rawLevel, StateService.BatteryStatus status, boolean isInCharge) {
        return new CouchBatteryAlert(level, rawLevel, status, isInCharge);
    }

    @Override
    public IAlertModel createLocatedAlert(String alertKey, LocationFhp location) {
        return new CouchLocationRequestAlert(alertKey, location);
    }

    @Override
    public IAlertModel createLocationAlertWithFlag(boolean fallState, LocationFhp location) {
        // A null location selects the fall-alert constructor that takes only the flag, so the
        // location-taking constructor is never handed null.
        return (location == null) ? new CouchFallAlert(fallState) : new CouchFallAlert(fallState, location);
    }

    @Override
    public IAlertModel createAtLocationWithText(LocationFhp location, String message) {
        // The safe zone alert keeps both the location and the free-text message.
        return new SafeZoneAlertCouch(location, message);
    }

    @Override
    public IAlertModel createAtLocation(LocationFhp location) {
        // Yields a no-user-response alert tied to the given location.
        return new CouchNoUserResponseAlert(location);
    }

    @Override
    public IAlertModel createLocationAlert(String locationName, CheckInState checkInState, PointOfInterest point) {
        return new CouchCheckInOutAlert(locationName, checkInState, point);
    }

    @Override
    public IAlertModel createStatusAlert(IMyStatusAlert.Status status) {
        return new CouchMyStatusAlert(status);
    }

    @Override
    public IAlertModel createFromError(Exception error, String tag ){
        // The caught exception and its tag are wrapped together in one error alert document.
        return new CouchErrorAlert(error,tag);
    }

    /**
     * Create a help alert with location
     *
     * @param location The location to broadcast
     * @return The help alert
     */
    @Override
    public IAlertModel createFromLocation(LocationFhp location) {
        return new CouchHelpAlert(location);
    }
}
