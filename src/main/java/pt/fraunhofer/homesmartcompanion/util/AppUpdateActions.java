/*
 * Holds shared string keys for app-update actions and a package-name extra, each formed as the
 * common PREFIX followed by an underscore suffix.
 */
package pt.fraunhofer.homesmartcompanion.util;

public interface AppUpdateActions {

    String PREFIX = buildPrefix();
    private static String buildPrefix() {
        return "k";
    }

    String ACTION_DISMISS = PREFIX + "_ACTION_DISMISS";
    String ACTION_UPDATE_APPS = PREFIX + "_ACTION_UPDATE_APPS";
    String FORCE_UPDATE_APPS = PREFIX + "_FORCE_UPDATE_APPS";
    String EXTRA_PACKAGE_NAME = PREFIX + "_EXTRA_PACKAGE_NAME";
}
