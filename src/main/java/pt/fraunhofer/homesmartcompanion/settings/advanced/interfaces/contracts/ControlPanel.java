package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts;

/**
 * Open, closed and locked are separate queries; nothing here makes them mutually exclusive.
 */
public interface ControlPanel {

    boolean isOpen();

    boolean isClosed();

    boolean isLocked();

    void open();

    void close();

    void lock();

    /** Asks for a sync now; whether it runs still follows the mode. */
    void syncNow();
}
