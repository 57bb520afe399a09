package pt.fraunhofer.homesmartcompanion.couch.pojo.applications;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import o.eT;
import o.fP;
import o.fp;
import o.ha;

import pt.fraunhofer.homesmartcompanion.apps.facades.ExternalAppFacade;

/**
 * Represents an application to be displayed in the Applications Screen. It
 * can represent either an external application or an application of the SmartCompanion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchAppInfo implements Comparable<CouchAppInfo> {

    /**
     * These key strings are the field names in the stored JSON, so renaming a constant changes
     * which stored field is read and written.
     */
    private static final String TAG = CouchAppInfo.class.getSimpleName();

    // keys
    private static final String APP_NAME = "Name";
    private static final String APP_VERSION = "Version";
    private static final String APP_PACKAGE = "Package";
    private static final String LAUNCHER_INDEX = "Launcher index";
    private static final String CUSTOM_FIELD = "Custom field";


    @JsonProperty(APP_NAME)
    private String appName;

    /**
     * Defaults to -1 when a stored document has no launcher index, so such apps sort before any
     * app with a non-negative index.
     */
    @JsonProperty(LAUNCHER_INDEX)
    private int launcherIndex = -1;

    @JsonProperty(APP_VERSION)
    private String appVersion;

    @JsonProperty(APP_PACKAGE)
    private String appPackage;

    @JsonProperty(CUSTOM_FIELD)
    private String customField;


    /**
     * Jackson uses this when reading stored documents, then sets the fields through the JSON names
     * above.
     */
    private CouchAppInfo() {
        super();
    }


    public CouchAppInfo(Context context, fp baseApp, int launcherIndex) {
        super();

        this.setAppName(baseApp.ˊ(context));

        // If it is internal application
        if (baseApp.ˋ()) {
            this.setAppPackage(baseApp.ͺ());
            this.setAppVersion(fP.ˎ(ha.ˊ(eT.ˋ())));
            this.setCustomField(baseApp.ʽ());

        } else {
            // If it is external application
            this.setAppPackage(baseApp.ॱˎ());
            // Any app whose ˋ() returns false must be an ExternalAppFacade, or this cast throws
            // ClassCastException.
            this.setAppVersion(((ExternalAppFacade) baseApp).ˋ);
        }
        this.setLauncherIndex(launcherIndex);
    }

    /** @return application's name */
    public String getAppName() {
        return appName;
    }

    /** @param appName application's name to set*/
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /** @return application's version */
    public String getAppVersion() {
        return appVersion;
    }

    /** @param appVersion application's version to set */
    private void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /** @return application's package */
    public String getAppPackage() {
        return appPackage;
    }

    /** @param appPackage application's package */
    private void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /** @return application's launcher index */
    public int getLauncherIndex() {
        return launcherIndex;
    }

    /** @param launcherIndex application's launcher index */
    public void setLauncherIndex(int launcherIndex) {
        this.launcherIndex = launcherIndex;
    }

    /**
     * Returns the custom field for the current application. It represents any
     * information that the App Developer would like to store in the DB for his/her application.
     *
     * @return a String containing the custom field information.
     */
    public String getCustomField() {
        return customField;
    }

    /**
     * Sets the custom field for the current application.
     *
     * @param customField a String containing the custom field information.
     */
    public void setCustomField(String customField) {
        this.customField = customField;
    }

    @Override
    public int compareTo(CouchAppInfo latestApp) {
        // Orders by launcher index ascending, then by name ignoring case, and a null argument
        // sorts after this one. Example: index 2 against index 5 gives -1.
        if (latestApp == null || this.launcherIndex < latestApp.launcherIndex) {
            return -1;
        } else if (this.launcherIndex > latestApp.launcherIndex) {
            return 1;
        } else {
            // With equal indexes, a null name on either side counts as equal.
            return (appName != null && latestApp.appName != null) ? this.appName.compareToIgnoreCase(latestApp.appName) : 0;
        }
    }

}
