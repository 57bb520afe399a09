/*
 * Read-only query of two flags: active and ready.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts;

public interface StateQuery {
    boolean isActive();

    boolean isReady();
}
