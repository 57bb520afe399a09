package pt.fraunhofer.pandlets.hardware.listeners;

import pt.fraunhofer.pandlets.hardware.listeners.event.StatusEvent;

/**
 * The interface for sensor status events
 */
public interface StatusListener {

    /**
     * A status event
     * @param event	The status event
     */
    void onStatus(StatusEvent event);
}
