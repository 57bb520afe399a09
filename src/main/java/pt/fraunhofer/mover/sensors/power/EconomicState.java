package pt.fraunhofer.mover.sensors.power;

import pt.fraunhofer.fhpsensorfusion.vector.CachedVector3;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.sensors.SensorController;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.logging.LoggerFactory;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Power-saving sensor state, designed for long-term energy efficiency. Samples are collected and queued at a low frequency,
 *  while still allowing quick return to the high-performance state when required
 */
public class EconomicState extends PowerState {

    private static final String tag = "c";
    /**
     * Reference vector for the angle check, null until the first sample. Each entry builds a new
     * state, so the baseline resets every time.
     */
    CachedVector3 fusion =null;

    /**
     * @param stateSwitch state transition manager
     */
    public EconomicState(SensorController stateSwitch) {
        super(stateSwitch);
    }

	@Override
	public void enter() {
		LoggerFactory.getInstance().debug(tag,"Economic Mode");
		try {
			Mover mover = Mover.getInstance();
			
			// continuous sampling not needed: reset the provider and release the wake lock
			if (!SensorController.shouldHoldWakelock(mover)) {
				// Reached only when continuous sampling is not needed.
				controller.getVectorProvider().reset();
				controller.startOrientation();
				mover.releaseWakeLock();
				
				if (mover.getSettings().isActivityMonitorEnabled()) {
					mover.getActivityMonitor().getAlgorithms().suspend();
				}	
			} else {
				// keep sampling with a large accumulation capacity
				LoggerFactory.getInstance().debug(tag, "Enter Normal Power Saving because: HasEnhanced: " + controller.isOrientationActive() + " -> " + !mover.getSettings().isFallDetectionEnabled());
				// Very large capacity, so samples accumulate instead of being passed on in small
				// batches.
				controller.getVectorProvider().setCapacity(5000000);
			}	
			
		} catch (MoverNotCreatedException e) {
			// On failure the state stays entered without changing the provider or the wake lock.
			LoggerFactory.getInstance().debug(tag, "onSensorChanged: MoverSystem not created at release wakelock for PowerSavingState");
			e.printStackTrace();
		}	
	}
	
	@Override
	public void onActivity(ActivityMetrics activity) {
		// not checking for activity in this state
	}
	
	@Override
	public void onSample(VectorInfo sample) throws MoverNotCreatedException {
		
		// At rest means |length - 9.80665| < 0.6. A length of 9.5 passes; 10.5 triggers. The
		// method returns after this transition, so the angle check below does not run on the
		// same sample.
		if (!isAtRest(sample)) {
			LoggerFactory.getInstance().debug(tag, "next state: High Performance due to movement");
			controller.setState(new HighPerformanceState(controller));
			return;
		}		
		// orientation change relative to the first sample in this state
		if (fusion == null) {
			// The first sample becomes the baseline, so its own angle is zero.
			fusion = sample.getVector();
		}

		// Threshold 0.2 is in the units returned by angleTo, measured against the first sample,
		// not the previous one.
		if (fusion.angleTo(sample.getVector())  > 0.2) {
			LoggerFactory.getInstance().debug(tag, "next state: High Performance due to angle");
			controller.setState(new HighPerformanceState(controller));
		}
		
	}

	/**
	 *  Determines whether the current sensor sample represents a static (inactive) condition.
	 * The user is considered at rest when the magnitude of the acceleration vector remains
	 * close to Earth gravity (~9.81 m/s²) within a defined tolerance
	 * @param sample current raw acceleration sample
	 * @return true if the device is considered stationary; false otherwise
	 */
	public boolean isAtRest(VectorInfo sample) {
		// determines if the current sample is within 0.6 m/s² of gravity
		return (Math.abs(sample.getVector().getLength() - 9.80665f) < .6);
		
	}
	
}
