/*
 * Declares launcher settings that hold a map of AppEntry values keyed by string, with a setter and
 * a clear operation.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import java.util.Map;

import pt.fraunhofer.homesmartcompanion.couch.pojo.apps.AppEntry;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ILauncherSettings extends IDatabaseModel {
    Map<String, AppEntry> getAppsMap();

    /**
     * The fully qualified AppEntry here is the same class imported above.
     */
    void setAppsMap(Map<String, pt.fraunhofer.homesmartcompanion.couch.pojo.apps.AppEntry> appsMap);

    void clearAppsMap();
}
