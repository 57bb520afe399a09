/*
 * Alert of type GOLIVEWEAR_LINK_RECOVERED that inherits empty SMS and email sending.
 */
package pt.fraunhofer.homesmartcompanion.alert;

public class GoLiveWearLinkRecoveredAlert extends GoLiveWearAlert {

    protected GoLiveWearLinkRecoveredAlert(final int alertId) {
        super("GOLIVEWEAR_LINK_RECOVERED", alertId);
    }
}
