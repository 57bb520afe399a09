/*
 * Keeps a rolling total of energy for the current hour and the two hours before it. The
 * constructor registers this object for activity events and starts a background thread that fills
 * the three slots from hourly records. Until that thread finishes, energyHistory is null and
 * onActivity ignores events. Each later event shifts the slots if the hour has changed, then adds
 * its energy to the newest slot.
 */
package pt.fraunhofer.mover.algorithms.energy;

import java.util.Calendar;

import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.listeners.ActivityListener;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.tasks.HourlyRecorder;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class HourlyEnergyTracker implements ActivityListener {

    /**
     * Slot 2 is the current hour and slot 0 is two hours back. The field is volatile so the array
     * published by the loader thread is seen by the thread that delivers activity events.
     */
    volatile Double[] energyHistory;
    int currentHour;

    public HourlyEnergyTracker() throws MoverNotCreatedException {
        Mover.getInstance().getActivityMonitor().getAlgorithms().addListener(this);
        loadHistory();
    }

    private void loadHistory() {
        Thread loader = new Thread() {
            @Override
            public void run() {
                try {
                    Double[] history = new Double[3];
                    Calendar time = Calendar.getInstance();
                    currentHour = time.get(Calendar.HOUR_OF_DAY);

                    // Walks backwards through the hours. With i=0 the current hour's record goes
                    // into slot 2, then the time steps back one hour; i=1 fills slot 1 and i=2
                    // fills slot 0.
                    for (int i = 0; i < 3; ++i) {
                        final HourlyRecorder req = new HourlyRecorder(time, true);
                        time.add(Calendar.HOUR_OF_DAY, -1);
                        history[2 - i] = (double) req.getRecord().getAdls().getTotalEnergy();
                    }
                    // The array is assigned only after all three slots are filled, so onActivity
                    // never sees a half-built history.
                    energyHistory = history;
                } catch (MoverNotCreatedException e) {
                    ErrorReporter.report(e);
                }
            }
        };

        loader.start();
    }

    @Override
    public void onActivity(ActivityMetrics adls) {
        if (energyHistory == null || adls == null) {
            return;
        }

        //Tracking hours
        int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (this.currentHour != nowHour) {
            // The modulo handles the wrap past midnight. For example, from hour 22 to hour 1 gives
            // (1-22+24)%24 = 3. The cap at 3 is there because more shifts would only zero the same
            // three slots again.
            int elapsed = Math.min((nowHour - this.currentHour + 24) % 24, 3);
            for (int step = 0; step < elapsed; ++step) {
            // Shift
            for (int i = 0; i < 2; ++i) {
                // Drops the oldest hour; the freed newest slot is then zeroed for the new hour.
                this.energyHistory[i] = this.energyHistory[i + 1];
            }

            //Reset last hour
            this.energyHistory[2] = 0d;
            }
            this.currentHour = nowHour;
        }

        //Update total energy
        this.energyHistory[2] += adls.getEnergy();
    }
}
