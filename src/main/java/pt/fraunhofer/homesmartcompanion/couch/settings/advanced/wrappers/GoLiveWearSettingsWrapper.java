/*
 * Presents a GoLiveWearSettings document as IGoLiveWearSettings, passing every call to the wrapped
 * mCurrentDocument without adding logic. The calls fall into paired device handling (save, forget,
 * version, validate), an enabled flag, placement with its phone usage, and notification options.
 * The wrapper enforces no order between these calls; saving, validating and forgetting are each a
 * single forwarded call.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.GoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.mover.system.MoverConstants;

public class GoLiveWearSettingsWrapper extends DocumentInstanceWrapper<GoLiveWearSettings> implements
        IGoLiveWearSettings {

    public GoLiveWearSettingsWrapper(GoLiveWearSettings document) {
        super(document);
    }

    @Override
    public void saveDevice(String deviceName) {
        mCurrentDocument.saveDevice(deviceName);
    }

    @Override
    public void forgetDevice() {
        mCurrentDocument.forgetDevice();
    }


    @Override
    public void saveDeviceVersion(String version) {
        mCurrentDocument.saveDeviceVersion(version);
    }


    @Override
    public String getPairedDevice() {
        return mCurrentDocument.getPairedDevice();
    }

    @Override
    public void setPairedDevice(String pairedDevice) {
        mCurrentDocument.setPairedDevice(pairedDevice);
    }

    @Override
    public void validatePairedDevice() {
        // Validation happens entirely inside the document, and since this method returns nothing
        // it cannot report a result to the caller.
        mCurrentDocument.validatePairedDevice();
    }



    @Override
    public boolean isEnabled() {
        return mCurrentDocument.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mCurrentDocument.setEnabled(enabled);
    }


    //Placement

    @Override
    public void setPlacement(String placement) {
        mCurrentDocument.setPlacement(placement);
    }

    @Override
    public String getPlacement() {
        return mCurrentDocument.getPlacement();
    }

    /**
     * Phone usage has no setter here, so it can only be read through this wrapper.
     */
    @Override
    public MoverConstants.PhoneUsage getPhoneUsage() {
        return mCurrentDocument.getPhoneUsage();
    }

    @Override
    public void validatePlacement() {
        mCurrentDocument.validatePlacement();
    }


    //Notification Settings

    @Override
    public boolean isLedNotification() {
        // The interface's singular name maps onto the document's plural isLedNotifications
        // accessor.
        return mCurrentDocument.isLedNotifications();
    }

    @Override
    public void setLedNotifications(boolean ledNotifications) {
        mCurrentDocument.setLedNotifications(ledNotifications);
    }

    /**
     * Both this method and saveDeviceVersion take a version string, but each forwards to a
     * different document method.
     */
    @Override
    public void setPairedDeviceVersion(String version) {
        mCurrentDocument.setPairedDeviceVersion(version);
    }

    @Override
    public boolean showGlwAlerts() {
        return mCurrentDocument.showGlwAlerts();
    }

    @Override
    public void setShowGlwAlerts(boolean showAlerts) {
        mCurrentDocument.setShowGlwAlerts(showAlerts);
    }
}
