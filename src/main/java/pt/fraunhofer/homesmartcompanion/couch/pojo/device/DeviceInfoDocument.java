/*
 * Holds one device's description (manufacturer, model, Android version, app version, IMEI and
 * language) as a Couch document whose type comes from DEVICE_INFO. Jackson maps each field to a
 * fixed JSON key, and every field starts as an empty string rather than null. compareTo acts as an
 * all-fields equality test, which DeviceInfoWrapper uses to decide whether the stored copy still
 * matches the live system values.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Because unknown properties are ignored, stored JSON that carries extra keys still deserializes
 * into this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class DeviceInfoDocument extends ScCouchDocument implements Comparable<DeviceInfoDocument> {

    /**
     * These JSON keys include capitals and spaces and must match the keys already stored; renaming
     * one leaves that value unread from existing documents.
     */
    @JsonProperty("Manufacturer")
    private String manufacturer  = "";

    @JsonProperty("Model")
    private String model = "";

    @JsonProperty("Android Version")
    private String androidVersion = "";

    @JsonProperty("GoLivePhone Version")
    private String appVersion = "";

    @JsonProperty("imei")
    private String imei = "";


    @JsonProperty("Language")
    private String language = "";


    /**
     * Every instance gets the same document type, and DeviceInfoWrapper relies on a freshly built
     * instance's getId() to look up the stored copy.
     */
    public DeviceInfoDocument() {
        super(DatabaseModelType.DEVICE_INFO.getType());
    }

    /**
     * @return the manufacturer
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * @param manufacturer the manufacturer to set
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * @param model the model to set
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @param androidVersion the androidVersion to set
     */
    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    /**
     * @param appVersion the appVersion to set
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * @return the appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @return the androidVersion
     */
    public String getAndroidVersion() {
        return androidVersion;
    }

    /**
     * This getter is private, yet compareTo can call it on another instance because both belong to
     * the same class.
     */
    private String getImei() {
        return imei;
    }

    public void setImei(String IMEI) {
        this.imei = IMEI;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public int compareTo(DeviceInfoDocument another) {

        // Comparing with null returns -1, while any other mismatch returns 1.
        if ( another == null ) {
            return -1;
        }

        String otherManufacturer = another.getManufacturer();
        String otherModel = another.getModel();
        String otherAndroidVer = another.getAndroidVersion();
        String otherAppVer = another.getAppVersion();
        // Only the other document's null IMEI becomes an empty string; a null IMEI on this side
        // still makes the test fail.
        String otherImei = another.getImei()==null?"":another.getImei();
        String otherLanguage = another.getLanguage();
        // Fields may be null, so check null cases
        if ( manufacturer != null && otherManufacturer != null && manufacturer.compareTo(otherManufacturer) == 0 &&
			 model != null && otherModel != null && model.compareTo(otherModel) == 0 &&
			 androidVersion != null && otherAndroidVer != null && androidVersion.compareTo(otherAndroidVer) == 0 &&
			 appVersion != null && otherAppVer != null && appVersion.compareTo(otherAppVer) == 0 &&
                imei != null && otherImei != null && imei.compareTo(otherImei) == 0 &&
                language!=null && otherLanguage != null && language.compareTo(otherLanguage) == 0)
	    {
            return 0;
        }

        return 1;
    }
}
