package pt.fraunhofer.mover.tasks;

import java.util.Calendar;

import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.records.IHourlyRecord;
import pt.fraunhofer.mover.data.model.records.MoverRecord;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Hourly counterpart of DailyRecorder. Only a record flagged isCurrentHour receives the live
 * activity states from the tracker.
 */
public class HourlyRecorder extends RecordingTask {

    private IHourlyRecord record;
    private boolean isCurrentHour = false;

    /**
     * Creates a recorder to register a specific time point at a certain date.
     *
     * @param calendar Date when the recorder should register the activity levels
     * @throws pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException
     */
    public HourlyRecorder(Calendar calendar, boolean replace)
            throws MoverNotCreatedException {
        super(calendar);

        /*
         * Try and find the record saved for the selected hour
         */
        record = store.findHourly(calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.DAY_OF_MONTH), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        // Set by comparing day and hour, so only the current hour of today sets it. It must be set before
        // refresh(), which returns early otherwise.
        isCurrentHour = TimeUtils.isSameDay(calendar, now)
                && calendar.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY);
        refresh(); // copy current activity states into the record
        if (replace) {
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

        // When isCurrentHour is set, the duration counts from the start of the hour. For example, 14:30 gives
        // minutesToMillis(30).
        long timeElapsed = TimeUtils.hoursToMillis(1); // save a complete hour
        if (isCurrentHour) {
            timeElapsed = TimeUtils.minutesToMillis(
                    now.get(Calendar.MINUTE));
        }
        // A record already made by refresh is kept. Otherwise a new one is created that carries
        // only the hour.
        if (record == null) {
            record = store.createHourlyWithId(calendar.get(Calendar.HOUR_OF_DAY));
        }

        record.getAdls().setNotUsingDuration(timeElapsed);

    }


    @Override
    protected void refresh() throws MoverNotCreatedException {

        if (!isCurrentHour) {
            return; // only refresh if this records today
        }
        // No hour or date is passed here, unlike createHourlyWithId in saveRecord.
        if (record == null) {
            record = store.createEmptyHourly();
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
