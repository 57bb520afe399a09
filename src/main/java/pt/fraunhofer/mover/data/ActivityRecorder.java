/*
 * Records activity events and turns them into stored hourly data and fall-risk reports. Each event
 * is passed to updateAdl, which merges consecutive events with the same activity name and logs the
 * finished activity to storage when a different name arrives. When the hour of day differs from
 * lastSaved, a background thread saves a copy of the energy model's states under lastSaved's date
 * and hour, reloads the model and, if enabled in settings, stores a fall-risk report for that
 * period. start must run before any event, because it sets lastSaved; while a save runs, the
 * saving flag causes incoming events to be dropped.
 */
package pt.fraunhofer.mover.data;

import android.util.Log;

import java.util.Calendar;

import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.listeners.ActivityListener;
import pt.fraunhofer.mover.algorithms.fallrisk.AbstractRiskAlgorithm;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.records.FallRiskRecord;
import pt.fraunhofer.mover.storage.DataStore;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class ActivityRecorder implements ActivityListener {

    private static final String TAG = "a";
    private ActivityMetrics currentAdl;
    /**
     * Start of the period being accumulated: start sets it, and each hourly save replaces it with
     * the current time; it is null until start has run.
     */
    private Calendar lastSaved;
    /**
     * Volatile so the listener thread sees the background thread reset this flag to false.
     */
    private volatile boolean saving = false;

    public ActivityRecorder() {
    }

    public void start() throws MoverNotCreatedException {
        lastSaved = Calendar.getInstance();
        // Re-register so the listener is never added twice
        getMover().getActivityMonitor().getAlgorithms().removeListener(this);
        getMover().getActivityMonitor().getAlgorithms().addListener(this);
    }

    public void stop() throws MoverNotCreatedException {
        Mover.requireInstance().getActivityMonitor().getAlgorithms().removeListener(this);
    }

    /**
     * Does nothing unless Mover reports it is running; it saves a copy made by storage instead of
     * the live model, which is reloaded right after the save.
     */
    private void saveToDb() throws MoverNotCreatedException {

        if (!Mover.isRunning()) {
            return;
        }

        // The date and hour come from lastSaved, not from now, so data gathered during 14:xx and
        // saved when the first 15:xx event arrives is filed under hour 14.
        int year = lastSaved.get(Calendar.YEAR);
        int month = lastSaved.get(Calendar.MONTH);
        int day = lastSaved.get(Calendar.DAY_OF_MONTH);
        int hour = lastSaved.get(Calendar.HOUR_OF_DAY);
        final DataStore storage = getMover().getStorage();
        final AdlStates adls = getMover().getActivityMonitor().getAlgorithms().getEnergyModel();
        final AdlStates copy = storage.createAdls();
        copy.copyFrom(adls);
        final String className = getClass().getSimpleName();
        Log.d(className, "Saving data to DB: " + adls);
        storage.saveHourly(copy, hour, day, month, year);
        getMover().getActivityMonitor().getAlgorithms().loadEnergyModel();
        lastSaved = Calendar.getInstance();
    }

    /**
     * The first event is only kept; later events with the same name are merged into it, and a
     * different name logs the kept activity and replaces it, so the latest activity stays unlogged
     * until the name changes.
     */
    private void updateAdl(ActivityMetrics adl) throws MoverNotCreatedException {
        final DataStore storage = getMover().getStorage();
        if (currentAdl == null) {
            currentAdl = adl;
            return;
        }
        boolean sameAdl = currentAdl.getActivityName().equals(adl.getActivityName());
        if (sameAdl) {
            currentAdl.merge(adl);
        } else {
            final long now = Calendar.getInstance().getTimeInMillis();
            // The start is worked back from the merged duration: now 10:00:00 with a duration of
            // 300000 ms gives a start of 09:55:00.
            final long start = now - currentAdl.getDurationMs();
            storage.logActivity(start, now, currentAdl);
            currentAdl = adl;
        }
    }

    /**
     * Has the risk algorithm evaluate the given date, stores its risk value and today record's
     * report under that day, month and year, and then resets the algorithm. Returns the stored
     * record.
     */
    public FallRiskRecord saveFallRiskReport(final Calendar when) throws MoverNotCreatedException {
        final AbstractRiskAlgorithm riskAlgorithm = getMover().getFallRisk();
        riskAlgorithm.getRiskForDate(when);
        FallRiskRecord fallRiskMover = Mover.getInstance().getStorage().saveFallRisk(
            riskAlgorithm.getRiskValue(),
            riskAlgorithm.getTodayRecord().getFallRiskReport(),
            when.get(Calendar.DAY_OF_MONTH),
            when.get(Calendar.MONTH),
            when.get(Calendar.YEAR)
        );
        riskAlgorithm.reset();
        return fallRiskMover;
    }

    @Override
    public void onActivity(final ActivityMetrics adl) throws MoverNotCreatedException {

        if (saving) return;

        // ADL INFO
        updateAdl(adl);

        // 1H LOOP CALCULATION
        final Calendar now = Calendar.getInstance();
        // Only the hour of day is compared, not the date: lastSaved 14:59 and an event at 15:00
        // start a save, but two events in the same hour do not.
        if (now.get(Calendar.HOUR_OF_DAY) == lastSaved.get(Calendar.HOUR_OF_DAY)) return;

        // Set before the thread starts, so events that arrive during the save are skipped rather
        // than starting a second save.
        saving = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Captured before saveToDb replaces lastSaved, so the fall-risk report is
                    // dated for the period just closed.
                    final Calendar period = lastSaved;
                    saveToDb();

                    if (getMover().getSettings().isFallRiskEnabled())
                        saveFallRiskReport(period);
                    lastSaved = Calendar.getInstance();
                } catch (MoverNotCreatedException e) {
                    ErrorReporter.report(e);
                }
                // Placed outside the try block, so the flag is also cleared after a
                // MoverNotCreatedException has been reported.
                saving = false;
            }
        }.start();
    }

    private Mover getMover() throws MoverNotCreatedException {
        return Mover.getInstance();
    }
}
