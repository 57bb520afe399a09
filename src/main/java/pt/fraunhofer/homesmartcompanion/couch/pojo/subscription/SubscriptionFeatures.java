package pt.fraunhofer.homesmartcompanion.couch.pojo.subscription;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;

/**
 * The features that this release of the app includes, as the settings updaters, the mover, the
 * fall risk facade and GoLive Wear check them. The default flavour includes fall risk, GoLive Wear
 * and the emergency number lock; logging follows the flavour's debug mode.
 */
public final class SubscriptionFeatures {

    public static final SubscriptionFeatures INSTANCE = new SubscriptionFeatures();

    private SubscriptionFeatures() {
    }

    public static boolean includesFallRisk() {
        return true;
    }

    public static boolean hasFallRisk() {
        return includesFallRisk();
    }

    public boolean isFallRiskEnabled() {
        return includesFallRisk();
    }

    public static boolean includesGoLiveWear() {
        return true;
    }

    public static boolean isLiveWearAvailable() {
        return includesGoLiveWear();
    }

    public static boolean includesEmergencyNumberLock() {
        return true;
    }

    public static boolean hasLogging() {
        return SubscriptionDefaults.config.isDebugMode();
    }

    /** The Google account the user's database belongs to. */
    public static String getAccountName() {
        return GoogleAuthHelper.getAccountName(SmartCompanionApplication.getAppContext());
    }
}
