/*
 * Stores the emergency number, an emergency contact and the main caregiver's phone as one settings
 * document. The number defaults to "112" and also selects the launcher icon returned by
 * getLauncherDrawableResId. The constructor sets up the contact object and an empty caregiver
 * phone, so a new instance has no null fields.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.EmergencyContactSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

@CouchDocument
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmergencySettings extends ScCouchSettingDocument {

    @SuppressWarnings("unused")
    private static final String TAG = EmergencySettings.class.getSimpleName();

    /**
     * Held as text, so numbers such as "000" keep their leading zeros when compared below.
     */
    @JsonProperty("Emergency Number")
    private String emergencyNumber = "112";

    @JsonProperty("Emergency Contact")
    private EmergencyContactSettings emergencyContact;

    /**
     * Written under 'Main Caregiver Contact Phone'. Its accessors use the different name
     * MainCaregiverEmergencyPhone.
     */
    @JsonProperty("Main Caregiver Contact Phone")
    private String mMainCaregiverPhone;

    /**
     * Ordering value of 4, where ActivityMonitoringSettings and CaregiversInformationSettings use
     * 1.
     */
    @SuppressWarnings("unused")
    @JsonProperty("uiObjectOrder")
    private int uiObjectOrder = 4;


    public EmergencySettings() {
        super(DatabaseModelType.EMERGENCY_SETTINGS);
        emergencyContact = new EmergencyContactSettings();
        mMainCaregiverPhone = "";
    }

    public EmergencyContactSettings getEmergencyContact() {
        return emergencyContact;
    }

    public void setEmergencyContact(EmergencyContactSettings emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public String getEmergencyNumber() {
        return emergencyNumber;
    }

    public void setEmergencyNumber(String emergencyNumber) {
        this.emergencyNumber = emergencyNumber;
    }

    /**
     * Compares the whole string, so "112" gets its own icon while "112 " or "+112" falls to the
     * generic one. For digits, equalsIgnoreCase behaves like equals. A null emergencyNumber, which
     * the setter allows, throws NullPointerException here.
     */
    @JsonIgnore
    public int getLauncherDrawableResId (){
        if (emergencyNumber.equalsIgnoreCase("911"))  // US & Canada
            return R.drawable.ic_launcher_911;
        else if (emergencyNumber.equalsIgnoreCase("999")) // United Kingdom
            return R.drawable.ic_launcher_999;
        else if (emergencyNumber.equalsIgnoreCase("119")) // Japan
            return R.drawable.ic_launcher_119;
        else if (emergencyNumber.equalsIgnoreCase("000")) // Australia
            return R.drawable.ic_launcher_000;
        else if (emergencyNumber.equalsIgnoreCase("112")) // Europe
            return R.drawable.ic_launcher_112;
        else
            return R.drawable.ic_launcher_emergency_generic;
    }

    /**
     * Stores the number as given. The getter returns it unchanged.
     */
    public void setMainCaregiverEmergencyPhone(String number){
        mMainCaregiverPhone = number;
    }

    @JsonIgnore
    public String getMainCaregiverEmergencyPhone(){
        return mMainCaregiverPhone;
    }
}
