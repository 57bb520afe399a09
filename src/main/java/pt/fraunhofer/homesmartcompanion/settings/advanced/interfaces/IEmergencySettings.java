/*
 * Declares emergency settings: an emergency contact held as a ToggleControl, the main caregiver's
 * emergency phone, an emergency number and a launcher drawable resource id.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ToggleControl;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface IEmergencySettings extends IDatabaseModel {
    public ToggleControl getEmergencyContact();

    public void setEmergencyContact(ToggleControl emergencyContact);

    public String getMainCaregiverEmergencyPhone();

    public void setMainCaregiverEmergencyPhone(String mainCaregiverEmergencyPhone);

    public String getEmergencyNumber();

    public void setEmergencyNumber(String emergencyNumber);

    /**
     * Only a reader is declared for the drawable resource id.
     */
    public int getLauncherDrawableResId();
}
