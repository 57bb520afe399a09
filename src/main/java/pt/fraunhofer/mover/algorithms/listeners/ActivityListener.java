/*
 * Callback for each activity metrics update; implementations may throw MoverNotCreatedException.
 */
package pt.fraunhofer.mover.algorithms.listeners;

import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public interface ActivityListener {
    void onActivity(final ActivityMetrics adls) throws MoverNotCreatedException;
}
