/*
 * Contract for an event source that keeps timestamp listeners and can be armed, disarmed and
 * checked for availability.
 */
package pt.fraunhofer.mover.sensors.trigger.listener;

import java.util.List;

public interface TriggerSource {

    void addListener(TimestampListener listener);

    List<TimestampListener> getListeners();

    boolean startListening();

    void stopListening();

    boolean isAvailable();
}
