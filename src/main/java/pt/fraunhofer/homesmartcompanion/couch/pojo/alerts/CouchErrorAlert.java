/*
 * Captures an exception as an alert document with subtype EXCEPTION. It records the current date,
 * the Android release, the app version name, the printed stack trace and a description. Each value
 * goes through a setter that stores "-" in place of null, so these five fields are never null in a
 * document built by the public constructor. The helpers compute the date, the version and the
 * trace, and the version lookup falls back to "-" when the application instance or the package is
 * unavailable.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.alerts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;

/**
 * Couch POJO that contains data about an occurred exception
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchErrorAlert extends ScCouchAlertDocument {

    // Error Date
    @JsonProperty("Error date")
    private String errorDate;

    // Android Version
    @JsonProperty("Android version")
    private String androidVersion;

    // App Version
    @JsonProperty("App version")
    private String appVersion;

    // Stack trace
    @JsonProperty("Stack trace")
    private String stackTrace;

    // Error description
    @JsonProperty("Description")
    private String errorDescription;

    // For Jackson
    private CouchErrorAlert() {}

    /**
     * Creates an exception to be sent to couch
     *
     * @param exception         exception
     * @param errorDescription  description of the error
     */
    public CouchErrorAlert(Exception exception, String errorDescription) {
        super("EXCEPTION");

        setErrorDate(formatCurrentDate());
        setAndroidVersion(Build.VERSION.RELEASE);
        setAppVersion(getAppVersionName());
        // A null exception yields a null trace, which the setter turns into "-".
        setStackTrace(formatStackTrace(exception));
        setErrorDescription(errorDescription);
    }

    public String getErrorDate() {
        return errorDate;
    }

    private void setErrorDate(String errorDate) {
        if (errorDate == null) {
            this.errorDate = "-";
        } else {
            this.errorDate = errorDate;
        }
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    private void setAndroidVersion(String androidVersion) {
        if (androidVersion == null) {
            this.androidVersion = "-";
        } else {
            this.androidVersion = androidVersion;
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    private void setAppVersion(String appVersion) {
        if (appVersion == null) {
            this.appVersion = "-";
        } else {
            this.appVersion = appVersion;
        }
    }

    public String getStackTrace() {
        return stackTrace;
    }

    private void setStackTrace(String stackTrace) {
        if (stackTrace == null) {
            this.stackTrace = "-";
        } else {
            this.stackTrace = stackTrace;
        }
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    private void setErrorDescription(String errorDescription) {
        if (errorDescription == null) {
            this.errorDescription = "-";
        } else {
            this.errorDescription = errorDescription;
        }
    }

    /**
     * Prints the full trace, causes included, into an in-memory writer and returns it as one
     * string.
     */
    private String formatStackTrace(Exception e) {
        if (e == null) {
            return null;
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Asks the package manager for this package's version name. A null application instance raises
     * NullPointerException, which is caught, and a missing package is caught too; both give "-". A
     * null versionName passes through and becomes "-" in the setter.
     */
    private String getAppVersionName() {
        try {
            Context context = SmartCompanionApplication.getInstance();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        }  catch (NullPointerException | PackageManager.NameNotFoundException e) {
            return "-";
        }
    }

    /**
     * Formats today's date in the default locale and default date style, without the time of day,
     * so the stored text depends on the device locale.
     */
    private String formatCurrentDate() {
        return DateFormat.getDateInstance().format(new Date(System.currentTimeMillis()));
    }
}
