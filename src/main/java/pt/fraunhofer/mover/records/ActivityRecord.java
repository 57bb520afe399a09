/*
 * Describes one detected activity span. The constructor copies the stance and activity out of an
 * ActivityMetrics and reads the unit setting from the Mover singleton. toString renders the start
 * clock time, the activity name and the span length.
 */
package pt.fraunhofer.mover.records;

import java.util.Calendar;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class ActivityRecord {
	private long startMillis;
	private long endMillis;
	ADLConstants.Stance stance;
	ADLConstants.PhysicalActivity activity;
	String label;
	protected boolean metricUnits;
	protected Long id = null;

	
	/**
	 * Create a new activity record based on activity metrics.
	 * 
	 * @param startMillis
	 * @param endMillis
	 * @param metrics
	 * @throws MoverNotCreatedException 
	 */
	public ActivityRecord(long startMillis, long endMillis, ActivityMetrics metrics) throws MoverNotCreatedException {
		this.startMillis = startMillis;
		this.endMillis = endMillis;
		this.stance = metrics.getStance();
		this.activity = metrics.getActivity();
		// The unit preference is read once here, so a later change in settings does not alter this
		// record.
		this.metricUnits = Mover.getInstance().getSettings().isMetricUnits();
	}

	/**
	 * id is never assigned in this class, so until other code sets it, String.valueOf returns the
	 * text "null".
	 */
	public String getId() {
		return String.valueOf(this.id);
	}

	public long getStartMillis() {
		return startMillis;
	}

	public long getEndMillis() {
		return endMillis;
	}

	public ADLConstants.Stance getStance() {
		return stance;
	}

	public ADLConstants.PhysicalActivity getActivity() {
		return activity;
	}
	
	/**
	 * label is package-visible and not set in this class, so this is null unless same-package code
	 * assigns it.
	 */
	public String getLabel() {
		return this.label;
	}
	
	@Override
	public String toString() {
		Calendar startTime = Calendar.getInstance();
		startTime.setTimeInMillis(this.startMillis);
		// Duration is end minus start, so 09:00 to 09:45 prints 45 minutes; a negative span is
		// passed on as is.
		return TimeUtils.formatTime(startTime) + ": "
		+ ActivityMetrics.nameOf(this.stance, this.activity)
		+ " for " + TimeUtils.formatDuration(this.endMillis - this.startMillis);
	}
}
