/*
 * Stores which party an emergency call goes to as two Boolean flags, with the emergency line
 * selected by default, and exposes them through ToggleControl. enable() and disable() each set one
 * flag and clear the other, so after either call exactly one target is chosen; a loaded document
 * may still hold any combination.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ToggleControl;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmergencyContactSettings implements ToggleControl {

    @JsonProperty("Emergency (112)")
    private Boolean emergencyCall = true;
    @JsonProperty("Main Caregiver Contact")
    private Boolean mainCaregiverContact = false;

    @JsonCreator
    public EmergencyContactSettings(){

    }

    @Override
    public Boolean isPrimary(){
        return emergencyCall;
    }

    @Override
    public void enable(){
        emergencyCall = true;
        mainCaregiverContact = false;
    }

    @Override
    public Boolean isSecondary(){
        return mainCaregiverContact;
    }

    /**
     * disable() is the inverse of enable(): it selects the main caregiver rather than clearing
     * both flags.
     */
    @Override
    public void disable(){
        mainCaregiverContact = true;
        emergencyCall = false;
    }

    @Override
    public boolean equals(Object o){
        if(this == o)
            return true;

        if(!(o instanceof EmergencyContactSettings))
            return false;

        EmergencyContactSettings o1 = (EmergencyContactSettings) o;

        return (emergencyCall == o1.emergencyCall && mainCaregiverContact == o1.mainCaregiverContact);
    }
}
