/*
 * Supplies the concrete option objects behind the settings contracts, building a new instance on
 * every call so callers never share state through the factory. Dates and the two-way switch start
 * from their class defaults, while resolvePanel copies the flags of the panel it is given into a
 * new MediaSyncSettings.
 */
package pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.options;

import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ComponentProvider;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ControlPanel;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.IntAccessor;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.Switchable;

public class SettingsFactory implements ComponentProvider {

    @Override
    public IntAccessor getStateControl() {
        return new DateSettings();
    }

    @Override
    public Switchable getSwitchable() {
        return new GenderSettings();
    }

    @Override
    public ControlPanel resolvePanel(ControlPanel panel) {
        return new MediaSyncSettings(panel);
    }
}
