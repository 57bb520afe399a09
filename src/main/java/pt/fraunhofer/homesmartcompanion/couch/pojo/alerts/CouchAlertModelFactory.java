/*
 * Creates the alert objects this package hands out for each alert kind. Every method wraps its
 * arguments, unchanged and unchecked, in a new instance of the matching alert class and returns it
 * as an fk. The factory has no fields, so each call builds a fresh object and calls need no set
 * order.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import o.aQ;
import o.cW;
import o.cx;
import o.eR;
import o.fk;
import o.fn;
import o.fs;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;

public class CouchAlertModelFactory implements fn {

    @Override
    public fk createInactivityAlert(long dateOfInactivity, long dateOfReceiving) {
        return new CouchInactivityAlert(dateOfInactivity, dateOfReceiving);
    }

    @Override
    public fk createConnectivityAlert(long dateOfInactivity, long dateOfReceiving) {
        return new CouchConnectivityAlert(dateOfInactivity, dateOfReceiving);
    }

    @Override
    public fk createBatteryAlert(String deviceId, int percentage, eR.If status, boolean isCritical){
        return new CouchBatteryAlert(deviceId,percentage,status, isCritical);
    }


    @Override
    public fk createLocationRequestAlert(String alertMode, LocationFhp deviceLocation) {
        return new CouchLocationRequestAlert(alertMode,deviceLocation);
    }



    @Override
    public fk createFallAlert(boolean canceled, LocationFhp fallLocation) {
        // A null location picks the one-argument CouchFallAlert constructor, so a fall with no
        // known position still yields an alert without passing null along. Any other location goes
        // to the two-argument form.
        if(fallLocation == null)
            return new CouchFallAlert(canceled);
        else
            return new CouchFallAlert(canceled,fallLocation);
    }

    @Override
    public fk createSafeZoneAlert(LocationFhp location, String message) {
        return new SafeZoneAlertCouch(location,message);
    }

    @Override
    public fk createNoUserResponseAlert(LocationFhp fallLocation) {
        return new CouchNoUserResponseAlert(fallLocation);
    }

    @Override
    public fk createCheckInOutAlert(String deviceId, aQ location, cW direction) {
        return new CouchCheckInOutAlert(deviceId, location, direction);
    }

    @Override
    public fk createMyStatusAlert(fs.iF status) {
        return new CouchMyStatusAlert(status);
    }

    @Override
    public fk createErrorAlert(Exception e, String errorMessage) {
        return new CouchErrorAlert(e, errorMessage);
    }

    @Override
    public fk createHelpAlert(LocationFhp deviceLocation) {
        return new CouchHelpAlert(deviceLocation);
    }

    /**
     * The flag is handed straight to CouchGoLiveWearLinkLossAlert.
     */
    public fk createGlwLinkLossAlert(boolean hasConnectionLost) {
        return new CouchGoLiveWearLinkLossAlert(hasConnectionLost);
    }

    /**
     * Takes no arguments and returns a new cx.
     */
    public fk createGlwLinkRecoveredAlert() {
        return new cx();
    }
}
