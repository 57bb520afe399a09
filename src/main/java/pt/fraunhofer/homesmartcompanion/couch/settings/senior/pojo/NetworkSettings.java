/*
 * Keeps the Wi-Fi and mobile data switches as a persisted settings document and links them to the
 * device radios through NetworkUtils. The set methods write the field and push the state to the
 * system. The update methods only record a state reported from elsewhere and save it
 * asynchronously when it differs. loadSettingsFromAndroidSystem pulls both states from the system
 * and saves once if either changed.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.NetworkUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class NetworkSettings extends ScCouchSettingDocument {
    private static final String TAG = "NetworkSettings";
    @JsonProperty("Wi-fi Enabled")
    private boolean wifiEnabled = false;
    @JsonProperty("Mobile Data Enabled")
    private boolean mobileDataEnabled = false;

    /**
     * Has no JsonProperty key like the two flags above; once true, it makes both update methods do
     * nothing.
     */
    private boolean mIsShuttingDown = false;

    public NetworkSettings() {
        super(DatabaseModelType.NETWORK_SETTINGS);
        // Seeds from the live radio state; when Jackson builds the object from a stored document,
        // the stored value replaces this afterwards.
        wifiEnabled = NetworkUtils.isWifiEnabled();
    }

    public void setShuttingDown(boolean shutdown) {
        mIsShuttingDown = shutdown;
    }

    public boolean isMobileDataEnabled() {
        return mobileDataEnabled;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public void setMobileDataEnabled(boolean mobileDataEnabled) {
        this.mobileDataEnabled = mobileDataEnabled;
        // The system call is made only on API level 19 or lower; on newer levels only the field
        // changes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            NetworkUtils.setMobileDataEnabled(mobileDataEnabled);
        }
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
        NetworkUtils.setWifiState(wifiEnabled);
    }

    private void applyWifiEnabled(boolean wifiEnabled) {
        if (!mIsShuttingDown) {
            // Returning early on an unchanged value skips a redundant save; for example, a field
            // already true called with true only logs and exits.
            if (this.wifiEnabled == wifiEnabled) {
                AppLog.logDebugWithTag(TAG, "updateWifiEnabled ignored, already at " + wifiEnabled);
                return;
            }
            this.wifiEnabled = wifiEnabled;
            saveAsync();
        }
    }

    private void applyMobileDataEnabled(boolean mobileDataEnabled) {
        if (!mIsShuttingDown) {
            if (this.mobileDataEnabled == mobileDataEnabled) {
                AppLog.logDebugWithTag(TAG, "updateMobileDataEnabled ignored, already at " + mobileDataEnabled);
                return;
            }
            this.mobileDataEnabled = mobileDataEnabled;
            saveAsync();
        }
    }

    public void updateWiFiSettings(boolean wifiEnabled) {
        applyWifiEnabled(wifiEnabled);
    }

    public void updateMobileDataSettings(boolean mobileDataEnabled) {
        applyMobileDataEnabled(mobileDataEnabled);
    }

    public void loadSettingsFromAndroidSystem() {
        boolean changed = false;
        boolean originalWifiState = this.wifiEnabled;
        boolean originalMobileState = this.mobileDataEnabled;
        this.wifiEnabled = NetworkUtils.isWifiEnabled();
        this.mobileDataEnabled = NetworkUtils.isMobileDataEnabled();
        // Example: stored Wi-Fi true and mobile false, with the system reporting true and true;
        // mobile differs, so one save covers both fields.
        if (this.wifiEnabled != originalWifiState || this.mobileDataEnabled != originalMobileState) {
            changed = true;
        }
        if (changed) {
            saveAsync();
        }
    }
}
