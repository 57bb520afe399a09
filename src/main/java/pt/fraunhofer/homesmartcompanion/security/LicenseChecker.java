/*
 * Builds the license manager with this app's package blocker, event listener, feature settings and
 * usage accounting, then asks it to refresh the license and returns the result. The checker is a
 * lazily created singleton. Each validate call rebuilds the manager and then reads the shared
 * LicenseManager instance, so the builder step has to run before getInstance is used.
 */
package pt.fraunhofer.homesmartcompanion.security;

import android.content.Context;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.security.accounting.AccountingRegistrar;
import pt.fraunhofer.homesmartcompanion.util.LicenseBlockerConfig;
import pt.fraunhofer.license_manager.LicenseListener;
import pt.fraunhofer.license_manager.LicenseManager;
import pt.fraunhofer.license_manager.blocker.PackageBlocker;

public class LicenseChecker {

    private static final String TAG = "b";
    /**
     * One listener instance is reused for every manager this checker builds, so all callbacks
     * reach the same LicenseEventHandler.
     */
    private final LicenseListener listener = new LicenseEventHandler();

    // Codes accepted by CookieFetcher#requestAuthCookie
    public static final int[] VALID_CODES = new int []{ 5 };

    private static LicenseChecker instance;
    public static LicenseChecker getInstance(){
        if(instance == null)
            instance = new LicenseChecker();
        return instance;
    }

    /**
     * Validate the app license using the LicenseManager library
     */
    public boolean validate() {
        Context context = SmartCompanionApplication.getAppContext();
        LicenseManager.builder(
            context,
            new PackageBlocker(context, new LicenseBlockerConfig()),
            listener,
            SubscriptionDefaults.features.getSettings()
        ).withUsageAccounter(new AccountingRegistrar()).build();
        return LicenseManager.getInstance().refreshLicense();
    }
}
