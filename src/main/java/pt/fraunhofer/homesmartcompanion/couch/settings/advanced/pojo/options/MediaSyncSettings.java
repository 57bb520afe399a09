/*
 * Keeps the gallery media sync mode as one-hot booleans (disabled, Wi-Fi only, or Wi-Fi and 3G),
 * defaulting to Wi-Fi only, and exposes it through the ControlPanel contract. open/isOpen stand
 * for disabled, close/isClosed for Wi-Fi only, and lock/isLocked for Wi-Fi and 3G. Each mutator
 * sets its own flag and clears the other two. syncNow() starts a sync at once by broadcasting, and
 * toString() turns the mode into a localized label.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.camera.drive.DriveSyncBroadcastReceiver;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ControlPanel;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaSyncSettings implements ControlPanel {

    private static final String TAG = "e";

    @JsonProperty("Disabled")
    private boolean disabled = false;
    @JsonProperty("On WiFi only")
    private boolean wifiOnly = true;
    @JsonProperty("On Wifi and 3G")
    private boolean wifiAnd3g= false;

    @JsonCreator
    public MediaSyncSettings(){

    }

    /**
     * Copies the three flags from any ControlPanel through the same mapping, so the panel's state
     * carries over as is, including states with several flags set or none.
     */
    public MediaSyncSettings(ControlPanel panel){
        this.disabled = panel.isOpen();
        this.wifiOnly = panel.isClosed();
        this.wifiAnd3g = panel.isLocked();
    }

    @Override
    public boolean isOpen() {
        return disabled;
    }

    @Override
    public boolean isClosed() {
        return wifiOnly;
    }

    @Override
    public boolean isLocked() {
        return wifiAnd3g;
    }

    @Override
    public void open() {
        disabled = true;
        wifiOnly = false;
        wifiAnd3g = false;
    }

    @Override
    public void close() {
        disabled = false;
        wifiOnly = true;
        wifiAnd3g = false;
    }

    @Override
    public void lock() {
        disabled = false;
        wifiOnly = false;
        wifiAnd3g = true;
    }

    /**
     * Asks for the gallery's Drive sync now, through the receiver that the sync alarm triggers.
     */
    @Override
    public void syncNow() {
        Context context = SmartCompanionApplication.getAppContext();
        // The Intent names the receiver class explicitly, so the broadcast goes to
        // DriveSyncBroadcastReceiver in this app rather than to any receiver matching an action.
        context.sendBroadcast(new Intent(context, DriveSyncBroadcastReceiver.class));
    }

    @Override
    public boolean equals(Object o){

        if(o == null)
            return false;

        if(!(o instanceof  MediaSyncSettings)){
            return false;
        }

        MediaSyncSettings o2 = (MediaSyncSettings) o;

        return (disabled == o2.disabled && wifiOnly == o2.wifiOnly && wifiAnd3g == o2.wifiAnd3g);
    }

    @Override
    public String toString(){
        // Disabled is checked first, then Wi-Fi only, then Wi-Fi and 3G, so when several flags are
        // set the earliest one decides the label.
        if(disabled){
            return SmartCompanionApplication.getAppContext().getString(R.string.preference_gallery_media_sync_disabled);
        }

        if(wifiOnly){
            return SmartCompanionApplication.getAppContext().getString(R.string.preference_gallery_media_sync_wifi_only);
        }

        if(wifiAnd3g){
            return SmartCompanionApplication.getAppContext().getString(R.string.preference_gallery_media_sync_wifi_and_3g);
        }

        // Reached only when all three flags are false, which the mutators never produce but a
        // loaded document can; the state is logged and "-" is shown as the label.
        AppLog.logErrorWithTag(TAG, "Unexpected media sync state! returning empty");

        return "-";
    }
}
