/*
 * Holds the launcher appearance preferences as a settings document of the
 * LAUNCHER_APPEARANCE_SETTINGS model type, with two flags serialized by Jackson under the JSON
 * keys given in their annotations.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.senior.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.couch.manager.CouchDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchSettingDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/**
 * Keys in a stored document that match no field are skipped on read, so documents with extra
 * fields still load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@CouchDocument
public class LauncherAppearanceSettings extends ScCouchSettingDocument {
    private static final String TAG = "LauncherAppearanceSettings";
    @JsonProperty("Use Small Icons")
    private boolean useSmallIcons = SubscriptionDefaults.isSmallIconsDefault();
    @JsonProperty("Is Glp Default Launcher")
    private boolean glpDefaultLauncher =true;

    public LauncherAppearanceSettings() {
        super(DatabaseModelType.LAUNCHER_APPEARANCE_SETTINGS);
    }

    public boolean isUseSmallIcons() {
        return this.useSmallIcons;
    }

    public void setUseSmallIcons(boolean smallIcons) {
        this.useSmallIcons = smallIcons;
    }

    public boolean isGlpDefaultLauncher() {
        return glpDefaultLauncher;
    }

    public void setGlpDefaultLauncher(boolean glpDefaultLauncher) {
        this.glpDefaultLauncher = glpDefaultLauncher;
    }
}
