/*
 * Records one battery check as an alert document. The public constructor passes the subtype to the
 * alert base class, which also fills the id, device and location fields, and then stores the
 * level, the status name and the charging flag. Jackson uses the private no-argument constructor
 * and the annotated fields when it reads stored documents.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.StateService;

/**
 * Couch POJO that contains battery data measured during the battery check.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchBatteryAlert extends ScCouchAlertDocument {

    // Battery level
    @JsonProperty("Level")
    private int batteryLevel;

    // Battery status
    @JsonProperty("Status")
    private String batteryStatus = "";

    // If the device is charging
    @JsonProperty("Charging")
    private boolean isCharging;

    // For Jackson
    private CouchBatteryAlert() {}

    public CouchBatteryAlert(String subType, int batteryLevel, StateService.BatteryStatus batteryStatus, boolean isCharging) {
        super(subType);

        setBatteryLevel(batteryLevel);
        // Only the enum constant's name is kept, so the status is stored and read back as a plain
        // string; a null status throws NullPointerException here.
        setBatteryStatus(batteryStatus.name());
        setCharging(isCharging);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    private void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    private void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    @JsonIgnore
    public boolean isCharging() {
        return isCharging;
    }

    private void setCharging(boolean isCharging) {
        this.isCharging = isCharging;
    }
}
