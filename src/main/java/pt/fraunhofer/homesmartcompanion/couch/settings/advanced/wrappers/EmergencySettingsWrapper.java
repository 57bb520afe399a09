/*
 * Adapts an EmergencySettings document to the IEmergencySettings interface, so callers work with
 * the interface while each getter and setter forwards straight to the wrapped document. The
 * constructor hands the document to the base class, and every method then reads or writes the
 * inherited mCurrentDocument, so the wrapper keeps no state of its own.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.EmergencySettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.EmergencyContactSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IEmergencySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ToggleControl;

public class EmergencySettingsWrapper extends DocumentInstanceWrapper<EmergencySettings>
        implements IEmergencySettings {

    public static final String TAG = "EmergencySettingsWrapper";

    public EmergencySettingsWrapper(EmergencySettings document) {
        super(document);
    }

    @Override
    public ToggleControl getEmergencyContact(){
        return mCurrentDocument.getEmergencyContact();
    }

    @Override
    public void setEmergencyContact(ToggleControl emergencyContact) {
        // The ToggleControl is narrowed by a cast, so the argument must be an
        // EmergencyContactSettings or null; any other implementation throws ClassCastException
        // here.
        mCurrentDocument.setEmergencyContact( (EmergencyContactSettings) emergencyContact);
    }

    @Override
    public String getEmergencyNumber() {
        return mCurrentDocument.getEmergencyNumber();
    }

    @Override
    public void setEmergencyNumber(String number) {
        mCurrentDocument.setEmergencyNumber(number);
    }

    @Override
    public int getLauncherDrawableResId() {
        return mCurrentDocument.getLauncherDrawableResId();
    }

    /**
     * The caregiver phone and the emergency number are separate values, so setting one leaves the
     * other untouched.
     */
    @Override
    public void setMainCaregiverEmergencyPhone(String number) {
        mCurrentDocument.setMainCaregiverEmergencyPhone(number);
    }

    @Override
    public String getMainCaregiverEmergencyPhone() {
        return mCurrentDocument.getMainCaregiverEmergencyPhone();
    }
}
