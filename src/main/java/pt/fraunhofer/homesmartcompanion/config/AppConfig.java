package pt.fraunhofer.homesmartcompanion.config;

import java.util.Comparator;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.license_manager.LicenseConfig;
import pt.fraunhofer.store.Store;

/**
 * Settings for the whole build. As DefaultAppConfig shows, getComparator and getStore may return
 * null, so callers must handle null.
 */
public interface AppConfig {

    /** Returns whether offline mode is allowed. */
    boolean isOfflineModeAllowed();

    /** Returns the license configuration. */
    LicenseConfig getLicenseConfig();

    /** Returns whether synchronization is enabled. */
    boolean isSyncEnabled();

    /** Returns the comparator for app facades. */
    Comparator<AppFacade> getComparator();

    /** Returns whether trial is allowed. */
    boolean isTrialAllowed();

    /** Returns whether registration is mandatory. */
    boolean isRegistrationRequired();

    /** Returns whether Push notifications are enabled. */
    boolean isPushEnabled();

    /** Returns whether debug mode is enabled. */
    boolean isDebugMode();

    /** Returns whether analytics are enabled. */
    boolean isAnalyticsEnabled();

    /** Returns whether only Premium apps are available. */
    boolean isPremiumOnly();

    /** Returns the client id. */
    String getClientId();

    /** Returns the Store configuration. */
    Store getStore();

}
