/*
 * Enables or disables, and reports primary and secondary flags as nullable Booleans.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts;

public interface ToggleControl {

    Boolean isPrimary();

    void enable();

    Boolean isSecondary();

    void disable();
}
