package pt.fraunhofer.mover.algorithms.energy;

import java.util.Calendar;

/**
 * Holds the state of the energy algorithm.
 */
public class EnergyState {
    //Last time (hour) a value was calculated
    private int lastHour = -1;

    //Last time a new record was added
    private Calendar lastTime = null;
}
