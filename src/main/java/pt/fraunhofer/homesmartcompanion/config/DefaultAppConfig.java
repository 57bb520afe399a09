/*
 * Supplies fixed configuration values: offline mode, sync, registration, push and analytics are
 * on, while trial, debug and premium-only are off. getLicenseConfig builds a new anonymous
 * LicenseConfig on every call. All its values are constants except the subscription expiry, which
 * is read from the clock at call time. The client id and the license key return the same string.
 */
package pt.fraunhofer.homesmartcompanion.config;

import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.security.LicenseChecker;
import pt.fraunhofer.homesmartcompanion.security.worker.LicenseWorkerFactory;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionType;
import pt.fraunhofer.license_manager.LicenseConfig;
import pt.fraunhofer.license_manager.model.SubscriptionLicense;
import pt.fraunhofer.license_manager.worker.factory.WorkerFactory;
import pt.fraunhofer.store.Store;

public class DefaultAppConfig implements AppConfig {

    @Override
    public boolean isOfflineModeAllowed() {
        return true;
    }

    @Override
    public LicenseConfig getLicenseConfig() {
        return new LicenseConfig() {

            @Override
            public String getLicenseKey() {
                return "audience:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com";
            }

            @Override
            public int getFlags() {
                return 1;
            }

            @Override
            public long getTimeoutMillis() {
                // 86,400,000 ms is 24 hours (86,400 s × 1,000).
                return 86400000L;
            }

            @Override
            public int[] getFailedCommunicationCounts() {
                // Returns LicenseChecker.VALID_CODES as the failed-communication counts, so both
                // name the same array.
                return LicenseChecker.VALID_CODES;
            }

            @Override
            public WorkerFactory getWorkerFactory() {
                // A new LicenseWorkerFactory is made on each call, and none is cached.
                return new LicenseWorkerFactory();
            }

            @Override
            public SubscriptionLicense getSubscriptionStore() {
                // The expiry is now plus 365 days: called at time t ms, it gives t +
                // 31,536,000,000, so each call yields a later expiry.
                return new SubscriptionLicense(SubscriptionType.COMPLETE.name(),
                        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365));
            }

            @Override
            public int getMaxFailedCommunications() {
                return 30;
            }

            @Override
            public boolean isDefaultLicenseAllowed() {
                return true;
            }

            @Override
            public boolean isResponseWaitEnabled() {
                return true;
            }

        };
    }

    @Override
    public boolean isSyncEnabled() {
        return true;
    }

    @Override
    public Comparator<AppFacade> getComparator() {
        return null;
    }

    @Override
    public boolean isTrialAllowed() {
        return false;
    }

    @Override
    public boolean isRegistrationRequired() {
        return true;
    }

    @Override
    public boolean isPushEnabled() {
        return true;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    public boolean isPremiumOnly() {
        return false;
    }

    @Override
    public String getClientId() {
        return "audience:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com";
    }

    @Override
    public Store getStore() {
        return null;
    }

}
