/*
 * Contract for a detector that is started and stopped, counts high and low phases, reports their
 * average durations and resets those tallies.
 */
package pt.fraunhofer.mover.algorithms.transition;

import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public interface TransitionAlgorithm {

    int getHighCount();

    int getLowCount();

    float getAverageHighDuration();

    float getAverageLowDuration();

    void start() throws MoverNotCreatedException;

    void stop() throws MoverNotCreatedException;

    void reset();

}
