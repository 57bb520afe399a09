/*
 * Exposes the launcher's app map, keyed by String with AppEntry values, from a LauncherSettings
 * document through ILauncherSettings, forwarding each call to the wrapped mCurrentDocument.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.wrappers;

import java.util.Map;

import pt.fraunhofer.homesmartcompanion.couch.pojo.DocumentInstanceWrapper;
import pt.fraunhofer.homesmartcompanion.couch.pojo.apps.AppEntry;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.LauncherSettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILauncherSettings;

public class LauncherSettingsWrapper extends DocumentInstanceWrapper<LauncherSettings> implements ILauncherSettings {

    public LauncherSettingsWrapper(LauncherSettings document) {
        super(document);
    }

    @Override
    public Map<String,AppEntry> getAppsMap() {

        // Returns the document's map directly, with no copy made in this wrapper.
        return mCurrentDocument.getAppsMap();
    }

    @Override
    public void clearAppsMap() {
        // Clearing is delegated to the document, so callers holding the map from getAppsMap should
        // fetch it again afterwards.
        mCurrentDocument.clearAppsMap();
    }

    @Override
    public void setAppsMap(Map<String,AppEntry> appsMap) {
        mCurrentDocument.setAppsMap(appsMap);
    }
}
