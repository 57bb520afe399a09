/*
 * Holds the activity-monitoring preferences as one stored settings document: on/off flags for
 * monitoring, fall detection, inactivity detection and naps, the phone carrying spot, fall
 * sensitivity, day and nap time ranges, alert frequency, and onboarding and goal values. Jackson
 * maps each field to the quoted key in its @JsonProperty. The uiFieldsOrder and
 * uiFieldsDependencies entries refer to fields by those same strings, so renaming a key means
 * changing it everywhere it appears. The constructor fills every default, and resetInMemory reuses
 * it to restore a subset of them. The position setters turn integer positions into calls on
 * UsageSpotSettings and FallSensitivitySettings.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.FallSensitivitySettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.TimeRangeSettings;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.UsageSpotSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

@CouchDocument
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityMonitoringSettings extends ScCouchSettingDocument {

    /**
     * This key heads uiFieldsOrder. It is also the controlling key with the longest dependency
     * list in initUiFieldsDependencies.
     */
    @JsonProperty("Enable Monitoring")
    private boolean activityMonitoringEnable;

    @JsonProperty("Enable Fall Detection")
    private boolean fallDetectionEnable;

    /**
     * Final, so the instance built in the constructor lasts as long as the object.
     * setFallSensitivity changes it in place, and resetInMemory leaves it untouched.
     */
    @JsonProperty("Fall Detection Sensibility")
    private final FallSensitivitySettings fallDetectionSensibility;

    /**
     * resetInMemory replaces this with a new object. Code that kept the old reference from
     * getUsageSpot keeps seeing the old values.
     */
    @JsonProperty("Phone Usage")
    private UsageSpotSettings usageSpot;

    @JsonProperty("Enable Inactivity Detection")
    private boolean inactivityDetectionEnable;

    @JsonProperty("Active Day Time Hours")
    private TimeRangeSettings dayTime;

    @JsonProperty("Enable Naps")
    private boolean napEnabled;

    @JsonProperty("Nap Time")
    private TimeRangeSettings napTime;

    /**
     * The key names the unit as hours. The constructor default is 2, and the setter accepts any
     * int without a range check.
     */
    @JsonProperty("Alerts Frequency in Hours")
    private int alertFrequency;

    // On boarding Tutorials

    @JsonProperty("On boarding completed")
    private boolean isOnBoardingDone;

    /**
     * typeOfGoal and goalValue default to 0 and are stored as plain ints. This class gives no
     * meaning to their values.
     */
    @JsonProperty("Type of goal")
    private int typeOfGoal;

    @JsonProperty("Goal value")
    private int goalValue;

    @JsonProperty("FallRisk on boarding completed")
    private boolean isFallRiskOnBoardingDone;

    /**
     * Ordering value stored with the document. It is 1 here, as in CaregiversInformationSettings,
     * while EmergencySettings uses 4.
     */
    @SuppressWarnings("unused")
    @JsonProperty("uiObjectOrder")
    private int uiObjectOrder = 1;

    @SuppressWarnings("unused")
    @JsonProperty("uiFieldsOrder")
    private String[] uiFieldsOrder ={
            "Enable Monitoring",
            "Phone Usage",
            "Enable Fall Detection",
            "Enable Inactivity Detection",
            "Alerts Frequency in Hours",
            "Active Day Time Hours",
            "Enable Naps",
            "Nap Time"
    };

    /**
     * Maps a controlling key to the keys that depend on it. It is filled only by
     * initUiFieldsDependencies from the constructor and is written into the stored document along
     * with the other fields.
     */
    @SuppressWarnings("unused")
    @JsonProperty("uiFieldsDependencies")
    private final Map<String,String[]> uiFieldsDependencies = new HashMap<>();

    /**
     * Nesting is expressed by chaining: 'Enable Monitoring' covers 'Enable Naps', which in turn
     * covers 'Nap Time'. HashMap.put replaces existing values, so running this again overwrites
     * the same four entries instead of adding duplicates.
     */
    private void initUiFieldsDependencies() {
        uiFieldsDependencies.put("Enable Monitoring", new String[]{
                        "Enable Fall Detection",
                        "Fall Detection Sensibility",
                        "Phone Usage",
                        "Enable Inactivity Detection",
                        "Active Day Time Hours",
                        "Enable Naps",
                        "Nap Time"});

        uiFieldsDependencies.put("Enable Fall Detection", new String[]{"Phone Usage"});

        uiFieldsDependencies.put("Enable Inactivity Detection", new String[]{
                "Active Day Time Hours",
                "Enable Naps",
                "Nap Time",
                "Alerts Frequency in Hours"
        });

        uiFieldsDependencies.put("Enable Naps", new String[]{"Nap Time"});
    }

    private static final String TAG = ActivityMonitoringSettings.class.getSimpleName();


    public ActivityMonitoringSettings() {
        super(DatabaseModelType.ACTIVITY_MONITORING_SETTINGS);
        // Jackson also calls this no-argument constructor when reading a document. Building an
        // instance therefore always reads the app's current enabled state, and the apps holder
        // must already be available. The app is looked up among all apps, also where it is hidden
        // (a device without an accelerometer).
        activityMonitoringEnable = SmartCompanionApplication.getAppsHolder().findApp(AppIds.ACTIVITY_MONITORING, false).isActive();
        fallDetectionEnable = false;
        fallDetectionSensibility = new FallSensitivitySettings();
        usageSpot = new UsageSpotSettings();
        inactivityDetectionEnable = false;
        dayTime = new TimeRangeSettings(8, 0, 20, 0);
        napEnabled = false;
        napTime = new TimeRangeSettings(14, 0, 15, 0);
        alertFrequency = 2;
        isOnBoardingDone = false;
        typeOfGoal = 0;
        goalValue = 0;
        isFallRiskOnBoardingDone = false;
        // Safe to call here because Java runs field initializers, including the map above, right
        // after super returns and before the rest of the constructor body.
        initUiFieldsDependencies();
    }


    public void setActivityMonitoring(boolean isEnable) {
        activityMonitoringEnable = isEnable;

    }

    public void setFallDetection(boolean fallDetectionEnable) {
        this.fallDetectionEnable = fallDetectionEnable;
    }

    /**
     * Position 0 selects belt, 1 pocket and 2 chest. Any other value, such as -1 or 3, leaves
     * usageSpot unchanged but is still logged below. Example: setPhoneUsage(1) calls
     * usageSpot.setPocket() and logs the spot's text followed by " (1)".
     */
    public void setPhoneUsage(int position) {

        switch (position) {

            case 0:
                usageSpot.setBelt();
                break;
            case 1:
                usageSpot.setPocket();
                break;
            case 2:
                usageSpot.setChest();
                break;
            default:
                break;
        }

        AppLog.logDebugWithTag(TAG, "onPhoneUsageSettingsChange: " + usageSpot.toString() + " (" + position + ")");

    }

    /**
     * Positions run from high to low sensitivity: 0 high, 1 medium, 2 low. Other values change
     * nothing and are only logged.
     */
    public void setFallSensitivity(int position) {

        switch (position) {

            case 0:
                fallDetectionSensibility.setHigh();
                break;
            case 1:
                fallDetectionSensibility.setMedium();
                break;
            case 2:
                fallDetectionSensibility.setLow();
                break;
            default:
                break;
        }

        AppLog.logDebugWithTag(TAG, "onFallSensibilitySettingsChange: " + fallDetectionSensibility.toString() + " (" + position + ")");

    }


    public void setInactivity(boolean isEnable) {
        inactivityDetectionEnable = isEnable;
    }


    public boolean isActivityMonitoringEnable() {
        return activityMonitoringEnable;
    }

    public boolean isFallDetectionEnable() {
        return fallDetectionEnable;
    }

    public UsageSpotSettings getUsageSpot() {
        return usageSpot;
    }

    public boolean isInactivityDetectionEnable() {
        return inactivityDetectionEnable;
    }

    public TimeRangeSettings getDayTime() {
        return dayTime;
    }

    public boolean isNapEnabled() {
        return napEnabled;
    }

    public TimeRangeSettings getNapTime() {
        return napTime;
    }

    public int getAlertFrequency() {
        return alertFrequency;
    }

    public void setNapEnabled(boolean napEnabled) {
        this.napEnabled = napEnabled;
    }

    public void setAlertFrequency(int alertFrequency) {
        this.alertFrequency = alertFrequency;
    }

    public boolean getIsOnBoardingDone() {
        return isOnBoardingDone;
    }

    public void setOnBoardingDone(boolean onBoardingDone) {
        isOnBoardingDone = onBoardingDone;
    }

    public int getTypeOfGoal() {
        return typeOfGoal;
    }

    public void setTypeOfGoal(int typeOfGoal) {
        this.typeOfGoal = typeOfGoal;
    }

    public int getGoalValue() {
        return goalValue;
    }

    public void setGoalValue(int goalValue) {
        this.goalValue = goalValue;
    }

    public boolean isFallRiskOnBoardingDone() {
        return isFallRiskOnBoardingDone;
    }

    @JsonIgnore
    public void setFallRiskOnBoardingDone(boolean fallRiskOnBoardingDone) {
        isFallRiskOnBoardingDone = fallRiskOnBoardingDone;
    }

    @JsonIgnore
    public FallSensitivitySettings getFallDetectionSensitivity() {
        return fallDetectionSensibility;
    }

    /**
     * Builds a throwaway instance through the constructor, so the monitoring flag is re-read from
     * the app and the apps holder must be available. It then copies that instance's monitoring,
     * fall and inactivity flags, alert frequency, nap flag, usage spot and both time ranges,
     * taking the new objects by reference. Fall sensitivity, onboarding, goal and ui fields keep
     * their current values, and nothing is written to the database here.
     */
    public void resetInMemory() {
        ActivityMonitoringSettings blank = new ActivityMonitoringSettings();
        this.activityMonitoringEnable = blank.activityMonitoringEnable;
        this.usageSpot = blank.usageSpot;
        this.fallDetectionEnable = blank.fallDetectionEnable;
        this.inactivityDetectionEnable = blank.inactivityDetectionEnable;
        this.alertFrequency = blank.alertFrequency;
        this.dayTime = blank.dayTime;
        this.napEnabled = blank.napEnabled;
        this.napTime = blank.napTime;
    }
}
