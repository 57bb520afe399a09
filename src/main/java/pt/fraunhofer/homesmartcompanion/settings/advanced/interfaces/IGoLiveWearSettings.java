/*
 * Declares GoLiveWear settings: an enabled flag, the paired device name and version, alert and LED
 * notification flags, phone usage and placement, plus operations to save, forget and validate the
 * pairing.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;
import pt.fraunhofer.mover.system.MoverConstants;

public interface IGoLiveWearSettings extends IDatabaseModel {
	/**
	 * saveDevice and saveDeviceVersion sit beside setPairedDevice and setPairedDeviceVersion,
	 * which take the same string arguments.
	 */
	public void saveDevice(String pairedDeviceName);

	public void saveDeviceVersion(String version);
	
	public void forgetDevice();

	public boolean isEnabled();

	public String getPairedDevice();

	public void setEnabled(boolean enabled);

	public void setPairedDevice(String mPairedDevice);

	public void setPairedDeviceVersion(String version);

	public void setShowGlwAlerts(boolean show);

	public boolean showGlwAlerts();

	public void setLedNotifications(boolean enabled);

	public boolean isLedNotification();

	/**
	 * Phone usage comes back as MoverConstants.PhoneUsage, and no setter for it is declared here.
	 */
	public MoverConstants.PhoneUsage getPhoneUsage();

	public String getPlacement();

	public void setPlacement(String position);

	public void validatePairedDevice();

	public void validatePlacement();
}
