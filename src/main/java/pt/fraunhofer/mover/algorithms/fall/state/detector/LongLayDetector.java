package pt.fraunhofer.mover.algorithms.fall.state.detector;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.algorithms.fall.detector.DefaultFallDetector;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * The LongLayDetector holds the reference orientation captured after an impact and is
 * confirmed once the device has stayed in an accepted pose for long enough.
 *
 * @see DefaultFallDetector
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.NormalThresholds
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.SensitiveThresholds
 * @see pt.fraunhofer.mover.algorithms.fall.threshold.StrictThresholds
 */
public class LongLayDetector {

    int index = 0;

    long startTime, stableSince, lastCheckTime;
    DefaultFallDetector machine;
    CachedVector3 orientation;

    public LongLayDetector(int id, DefaultFallDetector m, CachedVector3 orientation) {
        index = id;

        // FallState drops a detector 12000 after startTime, and confirmation needs more than 5000
        // held. The hold must therefore begin before 7000 after creation.
        startTime = m.getLastSampleTime();
        stableSince = m.getLastSampleTime();
        machine = m;

        this.orientation = orientation;
    }

    public boolean isConfirmed() throws MoverNotCreatedException {

        // This is called on every sample until the detector is confirmed or expires.
        lastCheckTime = machine.getLastSampleTime();

        // This check applies only with gravity filtering. A smoothed magnitude below 7.7 or above
        // 11.9 restarts the hold timer.
        if (Mover.getInstance().getDefaults().isGravityFiltered() && Math.abs(9.8 - machine.getPipeline().getSmoothedMagnitude()) > 2.1) {
            stableSince = lastCheckTime;
            return false;
        }

        // A pose the profile rejects also restarts the hold timer.
        if (!machine.getConfig().acceptsOrientation(machine.getPipeline(), orientation)) {
            stableSince = lastCheckTime;
            return false;
        }

        // confirmed after the pose has been held for 5 seconds
        return (lastCheckTime - stableSince > 5000);
    }

    public double getStartTime() {
        return startTime;
    }

    public int getIndex() {
        return index;
    }
}
