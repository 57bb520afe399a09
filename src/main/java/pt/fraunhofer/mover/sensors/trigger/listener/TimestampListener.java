/*
 * Callback that receives an event timestamp and may throw when no Mover instance exists.
 */
package pt.fraunhofer.mover.sensors.trigger.listener;

import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public interface TimestampListener {

    void onTimestamp(long timestamp) throws MoverNotCreatedException;
}
