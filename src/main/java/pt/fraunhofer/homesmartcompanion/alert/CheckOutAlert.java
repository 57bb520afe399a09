/*
 * Check-out variant of the shared point-of-interest alert, type fixed to CHECKOUT.
 */
package pt.fraunhofer.homesmartcompanion.alert;

public class CheckOutAlert extends CheckInOutAlert {

    private static final String TAG = "f";

    public CheckOutAlert(int alertMethod) {
        super("CHECKOUT", alertMethod);
    }
}
