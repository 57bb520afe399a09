package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import com.fasterxml.jackson.annotation.j;
import com.fasterxml.jackson.annotation.k;
import com.fasterxml.jackson.annotation.n;

import pt.fraunhofer.homesmartcompanion.StateService;

/**
 * Couch POJO that contains battery data measured during the battery check.
 */
@k(b = true)
public class CouchBatteryAlert extends ScCouchAlertDocument {

    // Battery level
    @n(a = "Level")
    private int batteryLevel;

    // Battery status
    @n(a = "Status")
    private String batteryStatus = "";

    // If the device is charging
    @n(a = "Charging")
    private boolean isCharging;

    /**
     * batteryStatus must not be null. Its enum constant name is what gets stored, so renaming a
     * constant changes the stored text.
     */
    public CouchBatteryAlert(String subType, int batteryLevel, StateService.BatteryStatus batteryStatus, boolean isCharging) {
        // Location fields come from the current device location.
        super(subType);

        setBatteryLevel(batteryLevel);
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

    @j
    public boolean isCharging() {
        return isCharging;
    }

    private void setCharging(boolean isCharging) {
        this.isCharging = isCharging;
    }
}
