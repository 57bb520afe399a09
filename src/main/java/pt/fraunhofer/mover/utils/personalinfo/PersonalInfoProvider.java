/*
 * Read-only view of a person's profile: basic measures, gender, derived BMI and weight factor, and
 * health-history counts.
 */
package pt.fraunhofer.mover.utils.personalinfo;

public interface PersonalInfoProvider {

	int getAge();

	int getHeight();

	int getWeight();

	PersonalInfo.Gender getGender();

	float getWeightFactor();

	float getBmi();

    int getRecentFalls();

    int getHealthConditions();

    int getNumMedicines();
}
