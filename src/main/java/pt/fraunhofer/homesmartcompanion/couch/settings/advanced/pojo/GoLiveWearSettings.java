package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.golivewear.InputValidator;
import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Stored documents that carry keys not mapped here still deserialize instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class GoLiveWearSettings extends ScCouchSettingDocument {

    private static final String TAG = "GoLiveWearSettings";
    /**
     * This value is the initial placement and also the fallback in getPhoneUsage and
     * validatePlacement.
     */
    public static final MoverConstants.PhoneUsage DEFAULT_PLACEMENT = MoverConstants.PhoneUsage.CHEST;

    @JsonProperty("Paired Device")
    private String pairedDevice = "";

    @JsonProperty("Paired Device Firmware Version")
    private String pairedDeviceVersion = "";

    @JsonProperty("LED notifications")
    private boolean ledNotifications = false;

    @JsonProperty("Enable")
    private boolean enabled = false;

    /**
     * Kept as the enum's name string, not the enum, so a stored value may not match any constant.
     * getPhoneUsage and validatePlacement handle that case.
     */
    @JsonProperty("Placement")
    private String placement = DEFAULT_PLACEMENT.toString();

    @JsonProperty("Show Glw Alerts")
    private boolean showGlwAlerts = true;

    public GoLiveWearSettings() {
        super(DatabaseModelType.GO_LIVE_WEAR_SETTINGS);
    }

    /**
     * Saves new paired device Mac address.
     */
    public void saveDevice(String macaddress) {
        // Sets the address first, clears the version only for a null or empty address, then
        // persists once. A new non-empty address keeps the previous firmware version until
        // saveDeviceVersion replaces it.
        setPairedDevice(macaddress);

        if (TextUtils.isEmpty(macaddress)) {
            pairedDeviceVersion = "";
        }

        saveAsync();
    }

    /**
     * Forgets paired device Mac address.
     */
    public void forgetDevice() {
        // Writes only when a device is stored, so forgetting an already empty pairing costs no
        // save.
        if (!getPairedDevice().isEmpty()) {
            saveDevice("");
        }
    }

    public void saveDeviceVersion(String version) {
        // An unchanged version causes no write. The argument must be non-null because equals is
        // called on it.
        if (version.equals(pairedDeviceVersion)) {
            AppLog.logDebugWithTag(TAG, "paired device version is already set to: " + version);
            return;
        }

        pairedDeviceVersion = version;
        saveAsync();
    }

    /**
     * Gets the paired device Mac address.
     *
     * @return the paired device.
     */
    public String getPairedDevice() {
        return pairedDevice;
    }

    /**
     * Sets new mac address for paired device.
     *
     * @param pairedDevice new value.
     */
    public void setPairedDevice(String pairedDevice) {
        // Unlike saveDevice, this and the other plain setters do not persist. The caller must
        // save.
        this.pairedDevice = pairedDevice;
    }

    public void validatePairedDevice() {
        // Any value that is not a MAC address, including the empty default, is forgotten. That
        // triggers a write only if the value was non-empty.
        if (!InputValidator.isMacAddress(getPairedDevice())) {
            forgetDevice();
        }
    }

    /**
     * Checks wether Go Live Wear is enabled.
     *
     * @return whether Go Live Wear is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether Go Live Wear is enabled.
     *
     * @param enabled true to enable Go Live Wear. False otherwise.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets new Go Live Wear placement of the device
     *
     * @param placement placement
     */
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * @return placement of the Go Live Wear device
     */
    public String getPlacement() {
        return placement;
    }

    /**
     * Ignored by Jackson so the derived enum is not written as an extra key beside "Placement".
     */
    @JsonIgnore
    public MoverConstants.PhoneUsage getPhoneUsage() {
        try {
            // Only an exact enum constant name matches. Any other string yields DEFAULT_PLACEMENT
            // without changing the stored field.
            return MoverConstants.PhoneUsage.valueOf(placement);
        } catch (IllegalArgumentException e) {
            return DEFAULT_PLACEMENT;
        }
    }

    /**
     * If value is not correct, the default value is set.
     */
    public void validatePlacement() {
        // Resets and saves only when the stored value fails validation. A valid placement causes
        // no write.
        if (!InputValidator.isPhoneUsage(getPlacement())) {
            setPlacement(GoLiveWearSettings.DEFAULT_PLACEMENT.toString());
            saveAsync();
        }
    }

    /**
     * Get value of whether LED notifications are on or off
     *
     * @return whether LED notifications are on or off
     */
    public boolean isLedNotifications() {
        return ledNotifications;
    }

    /**
     * Set value of whether LED notifications are on or off
     *
     * @param ledNotifications whether LED notifications are on or off
     */
    public void setLedNotifications(boolean ledNotifications) {
        this.ledNotifications = ledNotifications;
    }

    public void setPairedDeviceVersion(String pairedDeviceVersion) {
        this.pairedDeviceVersion = pairedDeviceVersion;
    }

    public boolean showGlwAlerts() {
        return showGlwAlerts;
    }

    /**
     * Set value of whether show Mover alerts on GLW or not.
     *
     * @param showGlwAlerts show or not show.
     */
    public void setShowGlwAlerts(boolean showGlwAlerts) {
        this.showGlwAlerts = showGlwAlerts;
    }
}
