/*
 * Queries and sets an active state and a suspended state.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts;

public interface Lockable {
    boolean isActive();

    void activate();

    boolean isSuspended();

    void suspend();
}
