/*
 * Supplies license settings. LicenseManager reads the key, timeout, failure limits, subscription
 * store, flags and worker factory from it once, in its constructor, so later changes to the values
 * it returns are not seen.
 */
package pt.fraunhofer.license_manager;

import pt.fraunhofer.license_manager.model.SubscriptionLicense;
import pt.fraunhofer.license_manager.worker.factory.WorkerFactory;

public interface LicenseConfig {

    String getLicenseKey();

    long getTimeoutMillis();

    int getMaxFailedCommunications();

    int[] getFailedCommunicationCounts();

    SubscriptionLicense getSubscriptionStore();

    int getFlags();

    WorkerFactory getWorkerFactory();

    boolean isResponseWaitEnabled();

    boolean isDefaultLicenseAllowed();

}
