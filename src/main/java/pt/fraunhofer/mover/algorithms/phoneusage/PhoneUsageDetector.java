/*
 * Tracks how the phone is held or carried, and reconfigures the algorithms that depend on it when
 * that changes. On each sensor batch, updateUsage decides the usage. A connected external sensor
 * forces GLW. Otherwise a screen that is on means HAND, and a screen that is off falls back to the
 * usage stored in settings. Only a change calls applyUsage, which refreshes the activity
 * algorithms and then pauses or resumes fall detection and fall risk for the new usage. start
 * registers the batch and screen listeners, and stop removes them.
 */
package pt.fraunhofer.mover.algorithms.phoneusage;

import android.util.Log;

import java.util.List;

import pt.fraunhofer.mover.sensors.context.screen.ScreenListenerProvider;
import pt.fraunhofer.mover.sensors.context.screen.ScreenStateListener;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.vector.dispatch.listener.BatchListener;
import pt.fraunhofer.mover.system.AndroidMover;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.system.MoverConstants.PhoneUsage;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Detects how the device is being used.
 */
public class PhoneUsageDetector implements PhoneUsageListener, BatchListener {
    private static final String TAG = "b";

    /**
     * The last usage that was applied. It starts from the settings value, so the first batch
     * reconfigures only if the detected usage differs.
     */
    private PhoneUsage usage;

    private ScreenStateListener screenListener;

    public PhoneUsageDetector() throws MoverNotCreatedException {
        this.screenListener = new ScreenListenerProvider(AndroidMover.getContext());
        this.usage = Mover.getInstance().getSettings().getPhoneUsage();
    }

    @Override
    public void onBatch(List<VectorInfo> vectors) throws MoverNotCreatedException {
        updateUsage();
    }

    /**
     * Re-evaluates the phone usage and applies it when it changes
     */
    private void updateUsage() throws MoverNotCreatedException {       

        if (Mover.getInstance().getSettings().isExternalSensorConnected()) {
            if (usage == PhoneUsage.GLW) {
                return;
            }

            usage = PhoneUsage.GLW;
        } else {
            // Example: with POCKET in settings, turning the screen on gives HAND, which differs,
            // so it is applied; turning it off again gives POCKET, which is applied back.
            final PhoneUsage detected = this.screenListener.isScreenOn() ?
                                        PhoneUsage.HAND : Mover.getInstance().getSettings().getPhoneUsage();

            if (detected == usage) {
                return;
            }

            usage = detected;
        }

        // Reached only when the usage changed, so repeated batches with the same usage do not
        // restart any algorithm.
        applyUsage();
    }

    /**
     * Updates the activity monitor with the current phone usage
     */
    private void applyUsage() throws MoverNotCreatedException {
        //Activity monitor
        Mover.getInstance().getActivityMonitor().getAlgorithms().refreshAlgorithms();

        //Fall detection
        updateFallDetection();

        //Update algorithms
        updateAlgorithms();
    }

    private void updateFallDetection() throws MoverNotCreatedException {

        // When fall detection is turned off in settings, it is left untouched.
        if (!Mover.getInstance().getSettings().isFallDetectionEnabled()) {
            return;
        }

        //Null (?)
        if (Mover.getInstance().getFallDetection() == null) {
            ErrorReporter.report(new Exception("Fall detection manager is null!!"));
            return;
        }

        //Pause/resume fall detection
        if (usage == PhoneUsage.CALL || usage == PhoneUsage.HAND || usage == PhoneUsage.PLUGGED) {
            Mover.getInstance().getFallDetection().stop();
        } else {
            if (Mover.getInstance().getFallDetection().isRunning()) {
                Mover.getInstance().getFallDetection().getAlgorithm().start();
            } else {
                Mover.getInstance().getFallDetection().start();
            }
        }
    }

    private void updateAlgorithms() throws MoverNotCreatedException {

        //Nothing to update if fall risk is disabled
        if (!Mover.getInstance().getSettings().isFallRiskEnabled()) {
            return;
        }

        Log.d(TAG, "Updating algorithms: " + usage);

        //Pause/resume fall risk
        if (usage == PhoneUsage.POCKET || usage == PhoneUsage.BELT || usage == PhoneUsage.GLW) {
            Mover.getInstance().getFallRisk().start();
        } else {
            Mover.getInstance().getFallRisk().stop();
        }
    }

    @Override
    public PhoneUsage getPhoneUsage() {
        return usage;
    }

    @Override
    public void refresh() throws MoverNotCreatedException {
        // Lets callers re-evaluate without waiting for the next batch; the algorithms are still
        // reconfigured only when the usage changed.
        this.updateUsage();
    }

    @Override
    public void start() throws MoverNotCreatedException {
        Mover.getInstance().getSensorManager().getBatchSource().addListener(this);
        this.screenListener.register();
    }

    @Override
    public void stop() throws MoverNotCreatedException {
        Mover.requireInstance().getSensorManager().getBatchSource().removeListener(this);
        this.screenListener.unregister();
    }
}
