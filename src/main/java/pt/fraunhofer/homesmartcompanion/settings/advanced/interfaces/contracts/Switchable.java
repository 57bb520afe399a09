/*
 * Reports an on flag and turns it on or off.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts;

public interface Switchable {
    boolean isOn();

    void turnOn();

    void turnOff();
}
