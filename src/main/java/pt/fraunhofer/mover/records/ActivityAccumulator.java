/*
 * Running totals for one activity state: each setter adds its argument to a stored sum rather than
 * replacing it, and the getters read the sums back.
 */
package pt.fraunhofer.mover.records;

import pt.fraunhofer.mover.data.model.AdlSnapshot;

public class ActivityAccumulator extends AdlSnapshot {

	private long durationMillis = 0L;
	private float distance = 0F;
	private Integer count = null;
	private Float energy = null;

	@Override
	public float getDistance() {
		if (this.energy == null) {
			return 0F;
		} else {
			return this.energy;
		}
	}

	@Override
	public int getSteps() {
		if (this.count == null) {
			return 0;
		} else {
			return this.count;
		}
	}
	
	@Override
	public long getTime() {
		return this.durationMillis;
	}
	

	@Override
	public float getEnergy() { return this.distance; }

	@Override
	public void setSteps(int steps) {
		if (steps == 0) return;
		if (this.count == null) {
			this.count = 0;
		}
		this.count += steps;
	}

	@Override
	public void setEnergy(double energy) {
		// Energy is summed into the field named distance, which getEnergy reads, and zero is not
		// skipped here.
		this.distance += energy;
	}

	@Override
	public void setDistance(float distance) {
		// Distance is summed into the field named energy, which getDistance reads; zero is
		// skipped, so the field stays null and reads as 0.
		if (distance == 0) return;
		if (this.energy == null) {
			this.energy = 0F;
		}
		this.energy += distance;
	}

	@Override
	public void setTime(long durationMillis) {
		// Durations add up, so calls with 1000 and then 500 make getTime return 1500.
		this.durationMillis += durationMillis;		
	}

}
