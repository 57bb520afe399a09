package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Represents monitoring settings POJO.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class LocationMonitoringSettings extends ScCouchSettingDocument {
    private static final String TAG = "LocationMonitoringSettings";

    @JsonProperty("Location Monitoring")
    private boolean locationMonitoring = false;

    @JsonProperty("POI Monitoring")
    private boolean poiMonitoring = false;

    @JsonProperty("Caretaker Alerts")
    private boolean caretakerAlerts = true;

    @JsonProperty("Use Street View")
    private boolean streetView = true;

    @JsonProperty("Demo Mode")
    private boolean demoMode = false;

    @JsonProperty("Use Text-to-Speech")
    private boolean textToSpeech = true;

    @JsonProperty("Maximize Volume")
    private boolean maximizeVolume = false;

    @JsonProperty("uiObjectOrder")
    private int uiObjectOrder = 0;

    @JsonProperty("uiFieldsOrder")
    private String[] uiFieldsOrder = new String[]{"Location Monitoring", "POI Monitoring", "Caretaker Alerts",
                                                  "Use Street View", "Demo Mode", "Use Text-to-Speech", "Maximize Volume"};

    /**
     * Keys and values are JSON keys of the fields above; for example, "Use Text-to-Speech" maps to
     * {"Maximize Volume"}. The map has no setter, so it is filled only in initialize.
     */
    @JsonProperty("uiFieldsDependencies")
    private final Map<String, String[]> uiFieldsDependencies = new HashMap<>();

    /**
     * Instantiates a new LocationMonitoringSettings pojo.
     */
    public LocationMonitoringSettings() {
        super(DatabaseModelType.LOCATION_MONITORING_SETTINGS);
        // Runs on every construction so the dependency entries always exist, whether the object is
        // built in code or by Jackson.
        this.initialize();
    }

    private void initialize() {
        // "Location Monitoring" and "POI Monitoring" both list "Caretaker Alerts". Calling put
        // again for the same key would replace its array, not extend it.
        this.uiFieldsDependencies.put("Location Monitoring", new String[]{"Caretaker Alerts"});
        this.uiFieldsDependencies.put("POI Monitoring", new String[]{"Caretaker Alerts"});
        this.uiFieldsDependencies.put("Use Text-to-Speech", new String[]{"Maximize Volume"});
    }

    /**
     * Ignored by Jackson so this derived flag is not written as a stored key. It is true if either
     * monitoring flag is on.
     */
    @JsonIgnore
    public boolean isAnyMonitoring() {
        return locationMonitoring || poiMonitoring;
    }

    /**
     * Checks whether location monitoring is set to true.
     *
     * @return the boolean
     */
    public boolean isLocationMonitoring() {
        return locationMonitoring;
    }

    /**
     * Sets whether location monitoring is set to true.
     *
     * @param locationMonitoring the location monitoring
     */
    public void setLocationMonitoring(boolean locationMonitoring) {
        this.locationMonitoring = locationMonitoring;
    }

    /**
     * Sets whether poi monitoring is set to true.
     *
     * @param poiMonitoring the poi monitoring
     */
    public void setPoiMonitoring(boolean poiMonitoring) {
        this.poiMonitoring = poiMonitoring;
    }

    /**
     * Checks whether poi monitoring is set to true.
     *
     * @return the boolean
     */
    public boolean isPoiMonitoring() {
        return poiMonitoring;
    }

    /**
     * Checks whether caretaker alerts is set to true.
     *
     * @return the boolean
     */
    public boolean isCaretakerAlerts() {
        return caretakerAlerts;
    }

    /**
     * Sets whether caretaker alerts is set to true.
     *
     * @param caretakerAlerts the caretaker alerts
     */
    public void setCaretakerAlerts(boolean caretakerAlerts) {
        this.caretakerAlerts = caretakerAlerts;
    }

    /**
     * Checks whether street view is set to true.
     *
     * @return the boolean
     */
    public boolean isStreetView() {
        return streetView;
    }

    /**
     * Sets whether street view is set to true.
     *
     * @param streetView the street view
     */
    public void setStreetView(boolean streetView) {
        this.streetView = streetView;
    }

    /**
     * Checks whether demo mode is set to true.
     *
     * @return the boolean
     */
    public boolean isDemoMode() {
        return demoMode;
    }

    /**
     * Sets whether demo mode is set to true.
     *
     * @param demoMode the demo mode
     */
    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    /**
     * Checks whether text to speech is set to true.
     *
     * @return the boolean
     */
    public boolean isTextToSpeech() {
        return textToSpeech;
    }

    /**
     * Sets whether text to speech is set to true.
     *
     * @param textToSpeech the text to speech
     */
    public void setTextToSpeech(boolean textToSpeech) {
        this.textToSpeech = textToSpeech;
    }

    /**
     * Checks whether maximize volume is set to true.
     *
     * @return the boolean
     */
    public boolean isMaximizeVolume() {
        return maximizeVolume;
    }

    /**
     * Sets whether maximize volume is set to true.
     *
     * @param maximizeVolume the maximize volume
     */
    public void setMaximizeVolume(boolean maximizeVolume) {
        this.maximizeVolume = maximizeVolume;
    }

}
