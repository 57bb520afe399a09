package pt.fraunhofer.homesmartcompanion.alert;

/**
 * This class represents an alert thrown when a link loss is detected between smartcompanion and the Wearable device
 */
public class GoLiveWearLinkLossAlert extends GoLiveWearAlert {

    /**
     * Type GOLIVEWEAR_LINK_LOSS; it inherits the empty SMS and email handlers.
     */
    protected GoLiveWearLinkLossAlert(final int alertId) {
        super("GOLIVEWEAR_LINK_LOSS", alertId);
    }
}
