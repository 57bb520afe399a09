package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.apps.AppEntry;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Launcher settings class which works as a pojo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class LauncherSettings extends ScCouchSettingDocument {
    private static final String TAG = "LauncherSettings";

    /**
     * Only objects returned by getInstance are shared. Instances built through the public
     * constructor, including deserialized ones, are separate objects.
     */
    private static LauncherSettings instance;

    /**
     * Entries for the apps map.
     */
    @JsonProperty("Apps")
    private Map<String, AppEntry> appsMap = new HashMap<String, AppEntry>();

    /**
     * This field has no accessor. Jackson handles it through the annotation alone.
     */
    @JsonProperty("uiObjectOrder")
    private int uiObjectOrder = 6;

    /**
     * Instantiates a new launcher settings pojo.
     */
    public LauncherSettings() {
        super(DatabaseModelType.LAUNCHER_SETTINGS);
    }

    /**
     * Return instance of launcher settings class.
     *
     * @return LauncherSettings instance
     */
    public static LauncherSettings getInstance() {
        if (instance == null) {
            instance = new LauncherSettings();
        }

        return instance;
    }

    /**
     * Gets apps map.
     *
     * @return the current entry for the apps map
     */
    public Map<String, AppEntry> getAppsMap() {
        // Returns the live map, so entries added or removed through it are part of this document.
        return appsMap;
    }

    /**
     * Sets apps map.
     *
     * @param appsMap the apps map
     */
    public void setAppsMap(Map<String, AppEntry> appsMap) {
        this.appsMap = appsMap;
    }

    /**
     * Clear apps map.
     */
    public void clearAppsMap() {
        // Replaces the map instead of clearing it, so a map obtained earlier from getAppsMap or
        // passed to setAppsMap keeps its entries.
        this.appsMap = new HashMap<String, AppEntry>();
    }

}
