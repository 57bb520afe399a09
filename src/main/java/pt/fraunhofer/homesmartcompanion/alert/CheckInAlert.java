/*
 * Check-in variant of the shared point-of-interest alert, type fixed to CHECKIN.
 */
package pt.fraunhofer.homesmartcompanion.alert;

public class CheckInAlert extends CheckInOutAlert {

    private static final String TAG = "d";

    public CheckInAlert(int alertMethod) {
        super("CHECKIN", alertMethod);
    }
}
