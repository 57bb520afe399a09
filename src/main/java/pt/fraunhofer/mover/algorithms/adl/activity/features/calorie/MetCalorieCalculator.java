/*
 * Estimates calories from the user's stored height, age and gender, which are read through the
 * Mover singleton on each call, and scales the result by 1.19 for RUN. calculate multiplies this
 * per-unit rate by duration and ignores the windows; calculateCalories does not read its window
 * either.
 */
package pt.fraunhofer.mover.algorithms.adl.activity.features.calorie;

import java.util.List;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.sensors.raw.VectorInfo;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.mover.utils.personalinfo.PersonalInfo;

/**
 * MET calorie calculator. Calculates calories using simple MET classification
 */
public class MetCalorieCalculator implements CalorieCalculator {

	@Override
	public float calculate(int duration, ADLConstants.PhysicalActivity activity, List<List<VectorInfo>> windows) throws MoverNotCreatedException {
		return duration * calculateCalories(activity, null);
	}

	public float calculateCalories(ADLConstants.PhysicalActivity activity, List<VectorInfo> window) throws MoverNotCreatedException {
		float specialFactor = 1f;
		// if running, apply running factor
		if (activity == ADLConstants.PhysicalActivity.RUN) {
			specialFactor = 1.19f;
		}
		// The rate is height times the age/gender factor over 100. For height 175, male, age 25
		// this gives 175 * 0.4356 / 100 = 0.7623, or 0.9071 when running, and calculate with
		// duration 60 returns 45.74 for walking.
		return (Mover.getInstance().getSettings().getPersonalInfo().getHeight() * getAgeGenderFactor() / 100) * specialFactor;
	}

	private float getAgeGenderFactor() throws MoverNotCreatedException {
		int age = Mover.getInstance().getSettings().getPersonalInfo().getAge();
		PersonalInfo.Gender gender = Mover.getInstance().getSettings().getPersonalInfo().getGender();
		// Age 30 already takes the older factors, and any gender other than MALE, null included,
		// takes the female ones.
		if (age < 30) {
			if (gender == PersonalInfo.Gender.MALE) {
				return .4356f;
			} else {
				return .4236f;
			}
		} else {
			if (gender == PersonalInfo.Gender.MALE) {
				return .4117f;
			} else {
				return .4055f;
			}
		}
	}

}
