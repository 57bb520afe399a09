package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options.MediaSyncSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Defines Gallery settings.
 */
@CouchDocument
public class GallerySettings extends ScCouchSettingDocument {
    private static final String TAG = "GallerySettings";

    @JsonProperty("Is Setup")
    private boolean isSetup = false;

    @JsonProperty("Media Sync")
    private MediaSyncSettings mediaSync = new MediaSyncSettings();

    /**
     * Starts at -2 and stays there until setLastSync is called, so readers must accept that value.
     */
    @JsonProperty("Last Sync")
    private long lastSync = -2;

    /**
     * This field has no getter or setter. Jackson reads and writes it only through the annotation.
     */
    @JsonProperty("uiObjectOrder")
    private int uiObjectOrder = 8;


    /**
     * Instantiates a new Setting pojo.
     */
    public GallerySettings() {
        super(DatabaseModelType.GALLERY_SETTINGS);
    }

    /**
     * Gets media sync settings.
     *
     * @return the current entry for the media sync settings
     */
    public MediaSyncSettings getMediaSync() {
        // Returns the held object itself, so changes made through it alter this document.
        return mediaSync;
    }

    /**
     * Sets media sync.
     *
     * @param mediaSync the sync settings
     */
    public void setMediaSync(MediaSyncSettings mediaSync) {
        this.mediaSync = mediaSync;
    }

    /**
     * Gets is setup.
     *
     * @return the isSetup
     */
    public boolean getIsSetup() {
        return isSetup;
    }

    /**
     * Sets is setup.
     *
     * @param isSetup the is setup
     */
    public void setIsSetup(boolean isSetup) {
        this.isSetup = isSetup;
    }

    /**
     * Gets last sync.
     *
     * @return the last sync
     */
    public long getLastSync() {
        return lastSync;
    }

    /**
     * Sets last sync.
     *
     * @param lastSync the last sync
     */
    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

}
