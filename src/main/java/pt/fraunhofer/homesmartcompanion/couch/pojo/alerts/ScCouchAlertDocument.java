/*
 * Serves as the base for alert documents: it fills the common fields once at construction and
 * exposes them through the alert model interface. The public and the protected constructors both
 * end in populateDocument. That method sets the alert type, the subtype, a generated id and the
 * device's Android id, copies the location when there is one, and derives the call-center flag
 * from the caregiver settings. The one-argument path reads the current location from the guide-me
 * facade, and the two-argument path uses the caller's location. Jackson uses the protected
 * no-argument constructor, which skips all of this.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ICaregiversInformationSettings;
import pt.fraunhofer.homesmartcompanion.alert.interfaces.IAlertModel;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Base Couch document for alerts in Smart Companion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScCouchAlertDocument extends ScCouchDocument implements IAlertModel {

    private static final String TAG = "ScCouchAlertDocument";

    // Subtype of the alert.
    @JsonProperty("subtype")
    private String subType;

    // Latitude of the location
    @JsonProperty("Latitude")
    private double lat = -500D;

    // Longitude of the location
    @JsonProperty("Longitude")
    private double lon = -500D;

    // Time of the location
    @JsonProperty("Location Time")
    private long locationTime = -1;

    // Location accuracy
    @JsonProperty("Accuracy")
    private float accuracy = -1;

    // Address of the location
    @JsonProperty("Address")
    private String address;

    // SMS sent state
    @JsonProperty("sms_sent")
    private String smsSent;

    // CallCenter Contact
    @JsonProperty("callcenter_contact")
    private Boolean callcenterContact = false;

    /**
     * Leaves every field at its default, so a document parsed by Jackson holds only what the JSON
     * supplied.
     */
    protected ScCouchAlertDocument() {
    }

    public ScCouchAlertDocument(String subType) {
        initDocument(subType);
    }

    protected ScCouchAlertDocument(String subType, LocationFhp location) {
        populateDocument(subType, location);
    }

    // Uses the current location
    private void initDocument(String subType) {
        // If the facade returns null, the location fields keep their defaults of -500 and -1.
        populateDocument(subType, GuideMeFacade.getInstance().getLocation());
    }

    private void populateDocument(String subType, LocationFhp location) {

        setType(DatabaseModelType.ALERT.getType());
        setSubType(subType);
        // The id joins the type, subtype, Android id and the current millisecond, for example
        // <type>_HELP_REQUEST_<androidId>_<millis>. Two alerts of the same subtype created in the
        // same millisecond on one device therefore get the same id.
        setId(getType() + "_" + subType + "_" + DeviceInfo.getAndroidId() + "_" + System.currentTimeMillis());
        setAndroidId(DeviceInfo.getAndroidId());

        // Without a location, latitude and longitude keep -500 and accuracy and time keep -1;
        // Address stays null unless the location carries one.
        if (location != null) {

            setLat(location.getLatitude());
            setLon(location.getLongitude());
            setAccuracy(location.getAccuracy());
            setLocationTime(location.getCorrectedTime());

            if (location.hasAddress()) {
                setAddress(location.getAddress());
            }
        }

        // True only when the call center is enabled and cascading alarms are off.
        ICaregiversInformationSettings alarmSettings = SettingsManager.getInstance().getRepository().getCaregiversInformationSettings();
        // The settings are read once, at creation, so later changes to them do not alter documents
        // already built.
        setIsCallcenterContact(alarmSettings.isUseCallCenter() && !alarmSettings.isUseCascadingAlarms());

        AppLog.logDebugWithTag(TAG, "Created couch " + getSubType() + " alert document of subtype: " + getId());
    }

    @Override
    public String getSubType() {
        return subType;
    }

    private void setSubType(String subType) {
        this.subType = subType;
    }

    @Override
    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    @Override
    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public long getLocationTime() {
        return locationTime;
    }

    private void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    @Override
    public String getAddress() {
        return address;
    }

    private void setAddress(String address) {
        this.address = address;
    }

    public String getSmsSent() {
        return smsSent;
    }

    @Override
    public void setSmsSent(String smsSent) {
        this.smsSent = smsSent;
    }

    public Boolean isCallcenterContact() {
        return callcenterContact;
    }

    @Override
    public void setIsCallcenterContact(Boolean callcenterContact) {
        this.callcenterContact = callcenterContact;
    }
}
