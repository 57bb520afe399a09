/*
 * Supplies an int accessor, a switchable, and a panel resolved from a given panel.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts;

public interface ComponentProvider {
    IntAccessor getStateControl();

    ControlPanel resolvePanel(ControlPanel state);

    Switchable getSwitchable();
}
