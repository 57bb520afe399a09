/*
 * Declares the operations that build IAlertModel instances from different inputs: a start and end
 * time, an exception with a subtype, a battery reading with charge status and plug state, a
 * geofence check-in state with a point of interest, a location fix with an optional type or text,
 * a self-reported status, or a location with an unknown-activity flag. Each method only returns
 * the model, and storing or sending it is left to implementations.
 */
package pt.fraunhofer.homesmartcompanion.alert.interfaces;

import pt.fraunhofer.components.locationlib.location.geofences.CheckInState;
import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.homesmartcompanion.StateService;

public interface AlertFactory
{
    IAlertModel createForTimeRange( long startTime, long endTime );

    IAlertModel createFromError( Exception exception, String subtype );

    IAlertModel createBatteryAlert( String subtype, int value, StateService.BatteryStatus batteryStatus, boolean plugged );

    IAlertModel createLocationAlert( String subtype, CheckInState checkInState, PointOfInterest pointOfInterest );

    IAlertModel createLocatedAlert( String alertType, LocationFhp locationFhp );

    IAlertModel createAtLocation( LocationFhp locationFhp );

    IAlertModel createAtLocationWithText( LocationFhp locationFhp, String text );

    IAlertModel createStatusAlert( IMyStatusAlert.Status status );

    IAlertModel createLocationAlertWithFlag( boolean isUnknownActivity, LocationFhp locationFhp );

    IAlertModel createForInterval( long startTime, long endTime );

    IAlertModel createFromLocation( LocationFhp locationFhp );
}
