/*
 * Base for the detector's phase states: each keeps the detector it reports back to and its
 * creation time, and reacts to every new smoothed angle.
 */
package pt.fraunhofer.mover.algorithms.transition.state;

import pt.fraunhofer.mover.algorithms.transition.TransitionDetector;

public abstract class TransitionState {

    long time;

    TransitionDetector detector;

    public TransitionState(TransitionDetector detector, long time) {
        this.detector = detector;
        this.time = time;
    }

    public abstract void update(double y, long time);

}
