package pt.fraunhofer.license_manager;

import pt.fraunhofer.license_manager.model.License;

/**
 * Callback interface for accessing license-related results.
 */
public interface LicenseListener {
    /**
     * Called when the license data has been updated and retrieved remotely.
     *
     * @param oldLicense current active license
     * @param newLicense new license received from server
	 */
    void onLicenseUpdated(License oldLicense, License newLicense);

    /**
     * Called when there is an error with license retrieval.
	 */
    void onError(Exception exception);

    /**
     * Called with the counter value when it matches an entry in the configured
     * failed-communication counts.
     */
    void onFailedCommunication(int retries);

    /**
     * Called just before the license is expired after the maximum number of failed communications.
     */
    void onResponseWaitingEnded();
}
