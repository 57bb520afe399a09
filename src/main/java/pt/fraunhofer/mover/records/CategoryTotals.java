/*
 * Keeps one ActivityAccumulator per activity state and three period-wide counters, and serves them
 * through the AdlStates getters and adders. Each add method passes its metrics to the matching
 * accumulator's inherited setFromAdl. Before JSON output, clearStates drops accumulators with zero
 * time. resetStates must then restore empty ones, because the getters return these fields directly
 * and would otherwise yield null.
 */
package pt.fraunhofer.mover.records;

import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.data.model.AdlSnapshot;
import pt.fraunhofer.mover.data.model.AdlStates;

/**
 * Per-period totals with one accumulator per ADL state. SqliteRecord serializes this object to JSON.
 */
public class CategoryTotals extends AdlStates {
	
	/**
	 * Each field starts as an empty accumulator and becomes null after clearStates until
	 * resetStates runs.
	 */
	private ActivityAccumulator walkingAccumulator = new ActivityAccumulator();
	private ActivityAccumulator runningAccumulator = new ActivityAccumulator();
	private ActivityAccumulator cyclingAccumulator = new ActivityAccumulator();
	private ActivityAccumulator sittingAccumulator = new ActivityAccumulator();
	private ActivityAccumulator standingAccumulator = new ActivityAccumulator();
	private ActivityAccumulator layingAccumulator = new ActivityAccumulator();
	private ActivityAccumulator notUsingAccumulator = new ActivityAccumulator();
	private ActivityAccumulator tiltingAccumulator = new ActivityAccumulator();
	private ActivityAccumulator lookingAtPhoneAccumulator = new ActivityAccumulator();
	/**
	 * energy is overwritten by setTotalRealEnergy, not summed, and is what getCalories returns;
	 * activeMinutes and sessionCount are running sums.
	 */
	public double energy = 0;
	public int activeMinutes = 0;
	public int sessionCount = 0;
	
	@Override
	public AdlSnapshot getWalking() {
		return this.walkingAccumulator;
	}

	/**
	 * Delegates to the walking accumulator's inherited setFromAdl; the other add methods follow
	 * the same pattern for their own state.
	 */
	@Override
	public void addWalking(ActivityMetrics metrics) {
		this.walkingAccumulator.setFromAdl(metrics);
	}

	@Override
	public AdlSnapshot getRunning() {
		return this.runningAccumulator;
	}

	@Override
	public void addRunning(ActivityMetrics metrics) {
		this.runningAccumulator.setFromAdl(metrics);
	}

	@Override
	public AdlSnapshot getCycling() {
		return this.cyclingAccumulator;
	}

	@Override
	public void addCycling(ActivityMetrics metrics) {
		this.cyclingAccumulator.setFromAdl(metrics);
	}

	@Override
	public AdlSnapshot getSitting() {
		return this.sittingAccumulator;
	}

	@Override
	public void addSitting(ActivityMetrics metrics) {
		this.sittingAccumulator.setFromAdl(metrics);
	}

	@Override
	public AdlSnapshot getLaying() {
		return this.layingAccumulator;
	}

	@Override
	public void addLaying(ActivityMetrics metrics) {
		this.layingAccumulator.setFromAdl(metrics);
	}

	@Override
	public AdlSnapshot getStanding() {
		return this.standingAccumulator;
	}

	@Override
	public void addStanding(ActivityMetrics metrics) {
		this.standingAccumulator.setFromAdl(metrics);
	}

	@Override
	public AdlSnapshot getNotUsing() {
		return this.notUsingAccumulator;
	}
	
	@Override
	public void addNotUsing(ActivityMetrics metrics) {
		this.notUsingAccumulator.setFromAdl(metrics);
	}

	@Override
	public void addTilting(ActivityMetrics metrics) {
		this.tiltingAccumulator.setFromAdl(metrics);
	}
	
	@Override
	public AdlSnapshot getTilting() {
		return this.tiltingAccumulator;
	}
	
	@Override
	public void addLookingAtPhone(ActivityMetrics metrics) {
		this.lookingAtPhoneAccumulator.setFromAdl(metrics);
	}
	
	@Override
	public AdlSnapshot getLookingAtPhone() {
		return this.lookingAtPhoneAccumulator;
	}
	
	@Override
	public double getCalories() {
		return this.energy;
	}
	
	@Override
	protected void setTotalRealEnergy(double calories) {
		this.energy = calories;
	}
	
	/**
	 * Ignored; calories are stored through setTotalRealEnergy instead.
	 */
	@Override
	public void addCalories(double distance) {
		// Inactive
	}
	
	/**
	 * Always 0, since no distance is kept at this level; per-state distances stay in the
	 * accumulators.
	 */
	@Override
	public double getDistance() {
		// Inactive
		return 0;
	}
	
	/**
	 * The step count reported here is the active-minutes sum built by addModerateActivityTime, so
	 * adding 10 and then 5 yields 15.
	 */
	@Override
	public int getStepCount() {
		return this.activeMinutes;
	}

	@Override
	public void addModerateActivityTime(int minuteSteps) {
		this.activeMinutes += minuteSteps;
	}
	
	/**
	 * The floor count reported here is the session count summed by addVigorousActivityTime.
	 */
	@Override
	public int getFloorCount() {
		return this.sessionCount;
	}
	
	@Override
	public void addVigorousActivityTime(int sessions) {
		this.sessionCount += sessions;
	}

	/**
	 * Nulls each accumulator whose time is 0, so Gson, which skips null fields by default, leaves
	 * it out of the JSON. An accumulator with steps or distance but zero time is dropped too.
	 */
	@Override
	public void clearStates() {
		if (this.walkingAccumulator.getTime() == 0) {
			this.walkingAccumulator = null;
		}
		if (this.runningAccumulator.getTime() == 0) {
			this.runningAccumulator = null;
		}
		if (this.cyclingAccumulator.getTime() == 0) {
			this.cyclingAccumulator = null;
		}
		if (this.sittingAccumulator.getTime() == 0) {
			this.sittingAccumulator = null;
		}
		if (this.standingAccumulator.getTime() == 0) {
			this.standingAccumulator = null;
		}
		if (this.layingAccumulator.getTime() == 0) {
			this.layingAccumulator = null;
		}
		if (this.notUsingAccumulator.getTime() == 0) {
			this.notUsingAccumulator = null;
		}
		if (this.tiltingAccumulator.getTime() == 0) {
			this.tiltingAccumulator = null;
		}
		if (this.lookingAtPhoneAccumulator.getTime() == 0) {
			this.lookingAtPhoneAccumulator = null;
		}
	}

	/**
	 * Replaces each null accumulator with an empty one and leaves the others untouched.
	 * SqliteRecord calls this after Gson parsing, so states missing from stored JSON come back as
	 * zeros. It also calls it after serializing, so the getters stay non-null.
	 */
	@Override
	public void resetStates() {
		
		if (this.walkingAccumulator == null) {
			this.walkingAccumulator = new ActivityAccumulator();
		}
		if (this.runningAccumulator == null) {
			this.runningAccumulator = new ActivityAccumulator();
		}
		if (this.cyclingAccumulator == null) {
			this.cyclingAccumulator = new ActivityAccumulator();
		}
		if (this.sittingAccumulator == null) {
			this.sittingAccumulator = new ActivityAccumulator();
		}
		if (this.standingAccumulator == null) {
			this.standingAccumulator = new ActivityAccumulator();
		}
		if (this.layingAccumulator == null) {
			this.layingAccumulator = new ActivityAccumulator();
		}
		if (this.notUsingAccumulator == null) {
			this.notUsingAccumulator = new ActivityAccumulator();
		}
		if (this.tiltingAccumulator == null) {
			this.tiltingAccumulator = new ActivityAccumulator();
		}
		if (this.lookingAtPhoneAccumulator == null) {
			this.lookingAtPhoneAccumulator = new ActivityAccumulator();
		}
	}
}
