/*
 * Estimates calories per window as A / duration + B * variance + C. The duration comes from the
 * window's first and last timestamps, and the variance is that of the vector lengths. calculate
 * loads A, B and C for the activity and phone placement, then sums the value of each window, using
 * the MET rate for any window whose value is not finite. evaluateWindow reads the coefficient
 * fields as the last calculate call left them, which are zero before any call.
 */
package pt.fraunhofer.mover.algorithms.adl.activity.features.calorie;

import java.util.List;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.system.MoverConstants;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Variance calorie calculator. Calculates calories from the inverse window duration and the sample variance
 * for walking and running.
 */
public class VarianceCalorieCalculator implements CalorieCalculator {
	
	/**
	 * Set only by setCoefficients. An activity or placement with no matching branch leaves the
	 * previous values in place.
	 */
	private float coefficientA;
	private float coefficientB;
	private float coefficientC;
	
	private float variance;
	private float invDuration;
	private float duration;
	private float startTime;
	
	// Phone usage
	private MoverConstants.PhoneUsage phoneUsage;
	
	public VarianceCalorieCalculator( MoverConstants.PhoneUsage phoneUsage) {
		this.phoneUsage = phoneUsage;
	}

	@Override
	public float calculate(int duration, ADLConstants.PhysicalActivity activity, List<List<VectorInfo>> windows) throws MoverNotCreatedException {
		
		// This must run before the loop so that evaluateWindow sees this call's coefficients. The
		// duration argument does not enter the sum.
		this.setCoefficients(phoneUsage, activity);
		float caloriesTotal = 0;
		
		for (List<VectorInfo> window : windows) {
			float caloriesEst = evaluateWindow(activity, window);
			// fall back to the MET estimate when the window gives no finite value
			if (Float.isInfinite(caloriesEst) || Float.isNaN(caloriesEst)) {
				System.out.println("Using the basic, this one was: " + caloriesEst);
				System.out.println("event info " + window.get(0).getTimestamp());
				// A window whose first and last timestamps match gives zero duration and an
				// infinite 1 / duration, which lands here. The MET replacement is a single
				// per-window rate and is not multiplied by any duration.
				caloriesEst = new MetCalorieCalculator().calculateCalories(activity, window);
			}
			
			caloriesTotal += caloriesEst;
		}
		
		return caloriesTotal;
	}
	
	public float evaluateWindow(ADLConstants.PhysicalActivity activity, List<VectorInfo> window) {
		
		// The window must hold at least one sample, because an empty one makes get(-1) throw.
		int nrSamples = window.size();
		long tCurrent = window.get(nrSamples - 1).getTimestamp();
		long tStart = window.get(0).getTimestamp();
		
		// timestamps are in nanoseconds
		this.duration = tCurrent - tStart;
		// Example: timestamps 0 and 2,000,000,000 give 2.0 seconds and an invDuration of 0.5.
		this.duration /= 1000000000;
		this.startTime = tStart;
		
		float average = 0f;
		
		for (VectorInfo info : window) {
			average += info.getVector().getLength();
		}
		
		average /= nrSamples;
		variance = 0f;
		
		for (VectorInfo info : window) {
			// Population variance, dividing by the sample count: lengths 9, 10 and 11 give mean 10
			// and variance 2/3.
			variance += (info.getVector().getLength() - average) * (info.getVector().getLength() - average) / (nrSamples);
		}

		this.invDuration = 1 / duration;
		
		// With the POCKET walking coefficients and the numbers above, 0.015 * 0.5 + 0.00667 *
		// 0.667 + 0.55294 is about 0.5649.
		float varianceKcal = coefficientA * invDuration + 
							 coefficientB * variance + 
							 coefficientC;
		
		return varianceKcal;
	}
	
	private void setCoefficients(MoverConstants.PhoneUsage phoneUsage, ADLConstants.PhysicalActivity activity) {
		if (activity == ADLConstants.PhysicalActivity.WALK) { 
			if (phoneUsage == MoverConstants.PhoneUsage.POCKET) {
				// Pocket coefficients
				this.coefficientA = .01500f;
				this.coefficientB = .00667f;
				this.coefficientC = .55294f;
			} else if (phoneUsage == MoverConstants.PhoneUsage.BELT) {
				// Belt coefficients
				this.coefficientA = .02045f;
				this.coefficientB = .00727f;
				this.coefficientC = .55385f;
			} else if (phoneUsage == MoverConstants.PhoneUsage.HAND) {
				// Hand coefficients
				this.coefficientA = .03000f;
				this.coefficientB = .01971f;
				this.coefficientC = .53684f;
			} else if (phoneUsage == MoverConstants.PhoneUsage.GLW) {
				// GLW coefficients
				this.coefficientA = .03000f;
				this.coefficientB = .00500f;
				this.coefficientC = .60000f;
			}
		} else if (activity == ADLConstants.PhysicalActivity.RUN) {
			if (phoneUsage == MoverConstants.PhoneUsage.POCKET) {
				// Pocket coefficients
				this.coefficientA = .00500f;
				this.coefficientB = .00333f;
				this.coefficientC = .34286f;
			} else if (phoneUsage == MoverConstants.PhoneUsage.BELT) {
				// Belt coefficients
				this.coefficientA = .03000f;
				this.coefficientB = .00110f;
				this.coefficientC = .66000f;
			} else if (phoneUsage == MoverConstants.PhoneUsage.HAND) {
				// Hand coefficients
				this.coefficientA = .03000f;
				this.coefficientB = .01971f;
				this.coefficientC = .53684f;
			} else if (phoneUsage == MoverConstants.PhoneUsage.GLW) {
				// GLW coefficients
				this.coefficientA = .01630f;
				this.coefficientB = .00313f;
				this.coefficientC = .60000f;
			}
		}
	}

}
