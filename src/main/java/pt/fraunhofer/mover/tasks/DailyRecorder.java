package pt.fraunhofer.mover.tasks;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import pt.fraunhofer.mover.algorithms.energy.calculators.CategoryCalculator;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.records.DailyGoal;
import pt.fraunhofer.mover.data.model.records.MoverRecord;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Builds the record for one day. Only a record for today receives the live activity states from
 * the tracker.
 */
public class DailyRecorder extends RecordingTask {

    /**
     * Boundaries for categories per day.
     */
    private static final Map<CategoryCalculator.Category, Integer> categoryThresholds = new HashMap<>();

    static {
        // Values rise from SLEEPER to HYPER. A HashMap keeps no insertion order, so look values up
        // by category rather than by position.
        categoryThresholds.put(CategoryCalculator.Category.SLEEPER, -5);
        categoryThresholds.put(CategoryCalculator.Category.SITTER, 25);
        categoryThresholds.put(CategoryCalculator.Category.LAGGER, 60);
        categoryThresholds.put(CategoryCalculator.Category.WALKER, 100);
        categoryThresholds.put(CategoryCalculator.Category.MOVER, 140);
        categoryThresholds.put(CategoryCalculator.Category.HYPER, 175);

    }


    private boolean isToday = false;
    private DailyGoal record;

    /**
     * Creates a recorder to register a specific time point at a certain date.
     *
     * @param calendar Date when the recorder should register the activity levels
     * @throws pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException
     */
    public DailyRecorder(Calendar calendar, boolean save)
            throws MoverNotCreatedException {
        super(calendar);

        // Null when nothing is stored for that day. refresh or saveRecord then create the record.
        record = store.findDaily(calendar.get(Calendar.DAY_OF_MONTH), calendar
                .get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        // Must be set before refresh(), which returns at once unless it is true.
        isToday = TimeUtils.isSameDay(calendar, now);
        refresh(); // copy current activity states into the record
        if (save) {
            saveRecord();
        }

    }


    /**
     * Stores the time covered by this record in its ADLs, creating the record
     * if it does not exist yet.
     *
     * @throws pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException
     */
    public void saveRecord() throws MoverNotCreatedException {

        // For today only the time since midnight is stored. For example, 14:30 gives
        // hoursToMillis(14) + minutesToMillis(30).
        long timeElapsed = TimeUtils.hoursToMillis(24); // save a complete day
        if (isToday) {
            timeElapsed = TimeUtils.hoursToMillis(
                    now.get(Calendar.HOUR_OF_DAY)) + TimeUtils.minutesToMillis(
                    now.get(Calendar.MINUTE));
        }
        // A record already made by refresh is kept. Only a record that is still missing is
        // created, with this date.
        if (record == null) {
            record = store.createDaily(calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        }
        record.getAdls().setNotUsingDuration(timeElapsed);
    }


    @Override
    protected void refresh() throws MoverNotCreatedException {
        if (!isToday) {
            return; // only refresh if this records today
        }
        // No date is passed to createEmptyDaily, unlike the createDaily call in saveRecord.
        if (record == null) {
            record = store.createEmptyDaily();
        }
        if (Mover.getInstance().getActivityMonitor() == null) {
            return; // activity monitor disabled, so there are no live states to copy
        }
        AdlStates current = Mover.getInstance().getActivityMonitor().getAlgorithms()
                .getEnergyModel();
        record.getAdls().copyFrom(current);

    }




    /**
     * Get the last computed ADLs record
     */

    public MoverRecord getRecord() {

        return record;

    }

}
