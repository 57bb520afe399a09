/*
 * Declares no methods; implementing it only tags a type.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts;

public interface SettingsMarker {
}
