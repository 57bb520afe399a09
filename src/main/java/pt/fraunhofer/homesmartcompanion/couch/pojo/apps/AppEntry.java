package pt.fraunhofer.homesmartcompanion.couch.pojo.apps;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ExternalAppFacade;
import pt.fraunhofer.homesmartcompanion.device.DeviceInfoUtils;

/**
 * Couch POJO that contains data from apps
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppEntry implements Comparable {

    /**
     * The tag value is used as it stands.
     */
    private static final String TAG = "a";

    @JsonProperty("Name")
    private String name;
    @JsonProperty("Package")
    private String packageName;
    @JsonProperty("Version")
    private String version;
    /**
     * -1 stays when no index is given, so such entries sort before every entry with index 0 or
     * more.
     */
    @JsonProperty("Launcher index")
    private int launcherIndex = -1;
    @JsonProperty("Custom field")
    private String customField;

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Object o) {
        // Only AppEntry instances may be passed; anything else throws ClassCastException.
        return compareByLauncherIndex((AppEntry) o);
    }

    // For Jackson
    private AppEntry() {

    }

    /**
     * Creates a new couch app entry based on its facade
     *
     * @param context       context
     * @param appFacade     facade
     * @param launcherIndex app item index in the launcher
     */
    public AppEntry(Context context, AppFacade appFacade, int launcherIndex) {
        setName(appFacade.getLabel(context));

        // Internal apps report this app's own version and carry a custom field; external ones
        // leave the custom field null.
        if (!(appFacade instanceof ExternalAppFacade)) {
            setPackageName(appFacade.getClassName());
            setVersion(DeviceInfoUtils.getAppVersion());
            setCustomField(appFacade.getTitle());
        } else {
            setPackageName(appFacade.getPackageName());
            // A facade that is not internal must be an ExternalAppFacade, or this cast throws
            // ClassCastException.
            setVersion(((ExternalAppFacade) appFacade).getVersionName());
        }

        setLauncherIndex(launcherIndex);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    private void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getLauncherIndex() {
        return launcherIndex;
    }

    public void setLauncherIndex(int launcherIndex) {
        this.launcherIndex = launcherIndex;
    }

    public String getCustomField() {
        return customField;
    }

    public void setCustomField(String customField) {
        this.customField = customField;
    }

    /**
     * Orders by launcher index ascending, then by name ignoring case. A null argument sorts after
     * this entry; a null name on either entry makes equal indexes compare as 0.
     */
    public int compareByLauncherIndex(AppEntry another) {
        if (another == null || this.launcherIndex < another.launcherIndex)
            return -1;
        else if (this.launcherIndex > another.launcherIndex)
            return 1;
        else {
            if (this.name != null && another.name != null) {
                return this.name.compareToIgnoreCase(another.name);
            } else {
                return 0;
            }
        }
    }
}
