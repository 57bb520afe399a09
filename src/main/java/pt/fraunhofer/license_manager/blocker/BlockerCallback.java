package pt.fraunhofer.license_manager.blocker;

/**
 * The app's own steps around disabling its components.
 */
public interface BlockerCallback {
    void beforeBlock();

    void afterBlock();
}
