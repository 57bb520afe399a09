package pt.fraunhofer.mover.algorithms.adl.activity.features.calorie;

import java.util.List;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

/**
 * Defines the interface for calorie calculators. The calculation is made from a series of VectorInfo windows representing physical activity.
 */
public interface CalorieCalculator {
	/**
	 * Calculates the calories of the given physical activity sample
	 * @param duration Duration of the sample.
	 * @param activity Specific physical activity used to calculate calories.
	 * @param windows List of windows for the specific physical activity, each one consisting of a list of vector info items
	 * @return Calculated calories for the given sample
	 * @throws MoverNotCreatedException If the Mover instance is not available
	 */
	public float calculate(int duration, ADLConstants.PhysicalActivity activity, List<List<VectorInfo>> windows) throws MoverNotCreatedException;
}
