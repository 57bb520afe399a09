/*
 * Base for recorders that capture activity states for one date or hour. It keeps the target
 * calendar, a snapshot of now, and the store and energy calculator from the Mover singleton.
 * Subclasses compare calendar with now to decide whether refresh copies live states.
 */
package pt.fraunhofer.mover.tasks;

import java.util.Calendar;

import pt.fraunhofer.mover.algorithms.energy.calculators.CategoryCalculator;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public abstract class RecordingTask {

    protected DataStore store;
    protected Calendar calendar;
    /**
     * Captured once when the task is built, before the constructor body runs; later checks against
     * it do not follow the clock.
     */
    protected Calendar now = Calendar.getInstance();
    CategoryCalculator categoryCalculator;

    public RecordingTask(Calendar calendar)
            throws MoverNotCreatedException {
        this.calendar = calendar;
        // Taken from the Mover singleton, so Mover must be set up before any recorder is built.
        this.store = Mover.getInstance().getStorage();
        this.categoryCalculator = Mover.getInstance().getEnergyCalculator();
    }


    /**
     * Copies the current activity states into the record
     *
     * @throws pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException
     */
    protected abstract void refresh() throws MoverNotCreatedException;


}
