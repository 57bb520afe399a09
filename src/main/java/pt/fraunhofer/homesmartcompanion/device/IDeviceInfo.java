package pt.fraunhofer.homesmartcompanion.device;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

/**
 * Used to store the device specific information such as the device and the Android version
 */
public interface IDeviceInfo extends IDatabaseModel {

    /**
     * Reloads the entity content
     */
    void reload();

    /**
     * @return the Android/Wear version
     */
    String getAndroidVersion();

    /**
     * Getter for the app version of the SmartCompanion app
     *
     * @return version name of SmartCompanion app
     */
    String getAppVersion();

    /**
     * Getter for the device manufacturer
     *
     * @return device manufacturer
     */
    String getManufacturer();

    /**
     * Getter for the device model
     *
     * @return device model
     */
    String getModel();

    /**
     * Getter for the phone language
     *
     * @return phone language
     */
    String getLanguage();
}
