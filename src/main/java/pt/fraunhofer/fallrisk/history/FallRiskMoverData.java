/*
 * Adapts one day's DailyStatistics and the activity-level store into the HistoryData values that
 * the history page shows. setDate must be called first, because it stores the day and loads the
 * statistics, and every getter reads one of these. The gait and physical-activity getters return
 * -1 when the statistics, the category or the needed value is missing, so callers can tell missing
 * data from a real value. The other getters build a new ActivityLevelStore on each call and query
 * it with the stored day's time in milliseconds.
 */
package pt.fraunhofer.fallrisk.history;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.activitylevel.data.ActivityLevelStore;
import pt.fraunhofer.activitylevel.ui.home.HomeContract;
import pt.fraunhofer.fallrisk.history.page.FallRiskHistoryContract;
import pt.fraunhofer.mover.algorithms.fallrisk.category.GaitCategory;
import pt.fraunhofer.mover.algorithms.fallrisk.category.PhysicalActivityRiskCategory;
import pt.fraunhofer.mover.data.statistics.daily.DailyStatistics;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

public class FallRiskMoverData implements FallRiskHistoryContract.HistoryData {
	private static final String TAG = "a";

	/**
	 * Null when no statistics could be loaded for the day; the gait and activity getters treat
	 * null as no data.
	 */
	private DailyStatistics moverResult;
	private Calendar calendar;

    @Override
    public void setDate(Calendar calendar) {
	    try {
		    // If DailyStatistics.forDay throws, the exception is printed and moverResult
		    // is cleared, so the getters report no data.
		    this.calendar = calendar;
			moverResult = DailyStatistics.forDay(calendar);
	    }
		catch (MoverNotCreatedException e) {
		    e.printStackTrace();
		    moverResult = null;
	    }
    }

	@Override
    public float getAsymmetryPercent() {
		// A null category, a missing variability or a NaN value gives -1. Otherwise the fraction
		// becomes a percentage, so a variability of 0.12 returns about 12.
		GaitCategory b = moverResult == null ? null : (GaitCategory) moverResult.getGait();
        if (b == null || b.getStepTimeVariability() == null || Float.isNaN(b.getStepTimeVariability().getValue())) {
            return -1;
        } else
            // fraction to percentage
            return b.getStepTimeVariability().getValue() * 100;
    }

	@Override
    public float getSpeed() {
		GaitCategory b = moverResult == null ? null : (GaitCategory) moverResult.getGait();
        if (b == null || b.getMeanSpeed() == null || Float.isNaN(b.getMeanSpeed().getValue())) {
            return -1;
        } else
            return b.getMeanSpeed().getValue();
    }

	@Override
    public int getActivityScore() {
		// Returns -1 unless the category is complete; otherwise the walking-time score is rounded
		// to the nearest int, so 2.5 becomes 3.
		PhysicalActivityRiskCategory a = moverResult == null ? null : (PhysicalActivityRiskCategory) moverResult.getPhysicalActivity();
        if (a == null || !a.isComplete()) {
            return -1;
        } else
            return Math.round(a.getWalkingTime().getScore());
    }

	@Override
	public float getTotalDuration() {
		HomeContract.ActivityDataSource ads = new ActivityLevelStore();
		// Adds the store's steps and calories for the day and multiplies the sum by 1000, one
		// second in milliseconds. For example, 500 steps and 200 calories give 700000.
		return (ads.getSteps(calendar.getTimeInMillis()) + ads.getCalories(calendar.getTimeInMillis())) * TimeUnit.SECONDS.toMillis(1);

	}

	@Override
	public float getAverageSpeed() {
		HomeContract.ActivityDataSource ads = new ActivityLevelStore();
		return ads.getProgress(calendar.getTimeInMillis());
	}

	@Override
	public float getStepCount() {
		HomeContract.ActivityDataSource ads = new ActivityLevelStore();
		return ads.getActiveMinutes(calendar.getTimeInMillis());
	}

	@Override
	public int getActivityLevel() {
		HomeContract.ActivityDataSource ads = new ActivityLevelStore();
		return ads.getVigorousMinutes(calendar.getTimeInMillis());
	}

	@Override
    public int getActivityPercent() {
        PhysicalActivityRiskCategory a = moverResult == null ? null : (PhysicalActivityRiskCategory) moverResult.getPhysicalActivity();
        if (a == null || !a.isComplete()) {
            return -1;
        } else
            return (int) (a.getRestingTime().getValue() * 100);
    }

	@Override
    public int getSpeedPercent() {
		GaitCategory b = moverResult == null ? null : (GaitCategory) moverResult.getGait();
        if (b == null || b.getMeanSpeed() == null || Float.isNaN(b.getMeanSpeed().getValue())) {
            return -1;
        } else
            return Math.min((int) (b.getMeanSpeed().getValue() / 3.5f * 100), 100);
    }

	@Override
    public int getAsymmetryScore() {
		GaitCategory b = moverResult == null ? null : (GaitCategory) moverResult.getGait();
        // This getter checks that the category is complete, not the variability value as
        // getAsymmetryPercent does; when complete, the score is rounded to the nearest int.
        if (b == null || !b.isComplete()) {
            return -1;
        } else
            return Math.round(b.getStepTimeVariability().getScore());
    }

	@Override
    public int getSpeedScore() {
		GaitCategory b = moverResult == null ? null : (GaitCategory) moverResult.getGait();
        // Uses the same missing-value checks as getSpeed, so both getters return -1 together;
        // otherwise the speed score is rounded.
        if (b == null || b.getMeanSpeed() == null || Float.isNaN(b.getMeanSpeed().getValue())) {
            return -1;
        } else
            return Math.round(b.getMeanSpeed().getScore());
    }
}
