/*
 * Stores the privacy and alert switches as a settings document of the PRIVACY_SETTINGS type. It
 * holds eight boolean flags serialized under the JSON keys in their annotations, plus two ordering
 * fields. Accessors only read and write fields, and nothing here saves. equals compares the eight
 * flags alone.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivacySettings extends ScCouchSettingDocument {
    private static final String TAG = "PrivacySettings";
    @JsonProperty("Location Alert")
    private boolean alertLocation = true;
    @JsonProperty("Share Location")
    private boolean shareLocation = true;
    @JsonProperty("Share Activity Level")
    private boolean shareActivity = true;
    @JsonProperty("Fall Alert")
    private boolean alertFall = true;
    @JsonProperty("Inactivity Alert")
    private boolean alertInactivity = true;
    @JsonProperty("Phone Problems Alert")
    private boolean alertPhoneProb = true;
    @JsonProperty("Main Menu Configuration")
    private boolean allowRemoteMainMenuConfiguration = true;
    @JsonProperty("Share Fall Risk Alerts")
    private boolean shareFallRiskAlerts = false;
    @JsonProperty("uiObjectOrder")
    private int uiObjectOrder = 2;
    @JsonProperty("uiFieldsOrder")
    private String[] uiFieldsOrder = new String[]{"Location Alert", "Share Location", "Share Activity Level", "Fall Alert", "Inactivity Alert", "Phone Problems Alert", "Main Menu Configuration", "Share Fall Risk Alerts"};

    public PrivacySettings() {
        super(DatabaseModelType.PRIVACY_SETTINGS);
    }

    public boolean isAlertLocation() {
        return this.alertLocation;
    }

    public void setAlertLocation(boolean alertLocation) {
        this.alertLocation = alertLocation;
    }

    public boolean isShareLocation() {
        return this.shareLocation;
    }

    public void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
    }

    public boolean isShareActivity() {
        return this.shareActivity;
    }

    public void setShareActivity(boolean shareActivity) {
        this.shareActivity = shareActivity;
    }

    public boolean isAlertFall() {
        return this.alertFall;
    }

    public void setAlertFall(boolean alertFall) {
        this.alertFall = alertFall;
    }

    public boolean isAlertInactivity() {
        return this.alertInactivity;
    }

    public void setAlertInactivity(boolean alertInactivity) {
        this.alertInactivity = alertInactivity;
    }

    /**
     * Reads shareFallRiskAlerts; the wrapper calls it under this exact spelling, so renaming it
     * means changing both.
     */
    public boolean isShareFallRisklerts() {
        return this.shareFallRiskAlerts;
    }

    public void setShareFallRiskAlerts(boolean shareFallRiskAlerts) {
        this.shareFallRiskAlerts = shareFallRiskAlerts;
    }

    public boolean isAlertPhoneProb() {
        return this.alertPhoneProb;
    }

    public void setAlertPhoneProb(boolean alertPhoneProb) {
        this.alertPhoneProb = alertPhoneProb;
    }

    public boolean isAllowRemoteMenuConfiguration() {
        return this.allowRemoteMainMenuConfiguration;
    }

    public void setAllowRemoteMenuConfiguration(boolean allowRemoteMenuConfiguration) {
        this.allowRemoteMainMenuConfiguration = allowRemoteMenuConfiguration;
    }

    /**
     * Two instances are equal when all eight flags match, whatever the ordering fields or any
     * inherited state hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrivacySettings)) {
            return false;
        }
        PrivacySettings that = (PrivacySettings) o;
        // Example: two default instances that differ only in shareFallRiskAlerts (false versus
        // true) fail this test and return false.
        if (this.alertLocation == that.alertLocation && this.shareLocation == that.shareLocation && this.shareActivity == that.shareActivity && this.alertFall == that.alertFall && this.alertInactivity == that.alertInactivity && this.alertPhoneProb == that.alertPhoneProb && this.shareFallRiskAlerts == that.shareFallRiskAlerts && this.allowRemoteMainMenuConfiguration == that.allowRemoteMainMenuConfiguration) {
            return true;
        }
        return false;
    }
}
