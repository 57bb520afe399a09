/*
 * Lifecycle contract for fall detection: starting, stopping and temporarily snoozing the
 * underlying FallAlgorithm, a running flag, and Resettable listeners that notifyListeners resets.
 */
package pt.fraunhofer.mover.algorithms.fall;

import pt.fraunhofer.mover.algorithms.listeners.Resettable;
import pt.fraunhofer.mover.algorithms.fall.detector.FallAlgorithm;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public interface FallService {
    void snooze();

    void stop() throws MoverNotCreatedException;

    void start() throws MoverNotCreatedException;

    FallAlgorithm getAlgorithm();

    void addListener(final Resettable listener);

    void removeListener(final Resettable listener);

    void notifyListeners();

    boolean isRunning();

}
