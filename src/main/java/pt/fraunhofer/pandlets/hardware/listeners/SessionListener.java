package pt.fraunhofer.pandlets.hardware.listeners;

import pt.fraunhofer.pandlets.hardware.listeners.event.Session;

/**
 * The interface for pandlets events
 */
public interface SessionListener {
    /**
     * A pandlets event
     * @param event	The pandlets event
     */
    void onSession(Session event);
}
