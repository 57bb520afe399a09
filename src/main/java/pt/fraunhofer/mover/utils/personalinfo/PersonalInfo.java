/*
 * Holds a person's profile and serves it through PersonalInfoProvider. The defaults are age 80,
 * height 180, weight 70, female, and zero falls, medicines and conditions. The full constructor
 * routes age, height and weight through setters that clamp each to a fixed range, while gender and
 * the three counts are stored as given. BMI and the weight factor are computed from the stored
 * fields on each call.
 */
package pt.fraunhofer.mover.utils.personalinfo;

public class PersonalInfo implements PersonalInfoProvider {

	public enum Gender {
		MALE, FEMALE
	};

	int age = 80;
	int height = 180;
	int weight = 70;
	Gender gender = Gender.FEMALE;

    int recentFalls = 0;
    int numMedicines = 0;
    int healthConditions = 0;

	/**
	 * Keeps the field defaults listed above.
	 */
	public PersonalInfo() {

	}

	public PersonalInfo(int age, int height, int weight, Gender gender, int recentFalls, int numMedicines, int healthConditions) {
		setAge(age);
		setHeight(height);
		setWeight(weight);
		this.gender = gender;
		this.recentFalls = recentFalls;
		this.numMedicines = numMedicines;
		this.healthConditions = healthConditions;
	}

	@Override
	public int getAge() {
		return age;
	}

	/**
	 * Clamps to 5..150, so 200 is stored as 150 and 2 as 5.
	 */
	public void setAge(int age) {
		if (age > 150) {
			this.age = 150;
		} else if (age < 5) {
			this.age = 5;
		} else {
			this.age = age;
		}
	}

	@Override
	public int getHeight() {
		return height;
	}

	/**
	 * Clamps to 100..250, so 90 is stored as 100.
	 */
	public void setHeight(int height) {
		if (height > 250) {
			this.height = 250;
		} else if (height < 100) {
			this.height = 100;
		} else {
			this.height = height;
		}
	}

	@Override
	public int getWeight() {
		return weight;
	}

	/**
	 * Clamps to 10..300.
	 */
	public void setWeight(int weight) {
		if (weight > 300) {
			this.weight = 300;
		} else if (weight < 10) {
			this.weight = 10;
		} else {

			this.weight = weight;
		}
	}

	@Override
	public Gender getGender() {
		return gender;
	}

	@Override
	public String toString() {
		// The three count fields are not included.
		return "PersonalInfo [age=" + age + ", height=" + height + ", weight=" + weight + ", gender=" + gender + "]";
	}

	// Weight scaled by a fixed factor
	@Override
	public float getWeightFactor() {
		return weight * 25.199999f;
	}

	// https://en.wikipedia.org/wiki/Body_mass_index
	@Override
	public float getBmi() {
		// Height is divided by 100 before squaring, so with the defaults 70 / 1.8² = 70 / 3.24 ≈
		// 21.6.
		return (float) weight / (float) Math.pow(height / 100f, 2);
	}

    @Override
    public int getRecentFalls() {
        return recentFalls;
    }

    @Override
    public int getHealthConditions() {
        return healthConditions;
    }

    @Override
    public int getNumMedicines() {
        return numMedicines;
    }
}
