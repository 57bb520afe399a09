package pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.helper;

/**
 * Settings that this release of the app offers. The default flavour offers the unit system
 * settings.
 */
public final class SubscriptionHelper {

    private SubscriptionHelper() {
    }

    public static boolean isUnitSettingsAvailable() {
        return true;
    }
}
