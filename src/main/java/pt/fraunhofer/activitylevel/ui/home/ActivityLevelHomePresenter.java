/*
 * Computes and shows the activity-level home card for one selected day. Each refresh cancels any
 * running ActivityLevelReporter, starts a new one for the selected date, and caches the totals it
 * returns through onActivityLevelChanged. render draws the card from those cached fields only. For
 * today's date the presenter also listens to the ActivityClassifier, so each live activity event
 * starts a fresh calculation. After each result it either rewrites the stored goal level once
 * (when a sync is pending) or raises it when a higher level has been reached.
 */
package pt.fraunhofer.activitylevel.ui.home;

import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;

import pt.fraunhofer.activitylevel.summary.ActivityLevelReporter;
import pt.fraunhofer.mover.algorithms.adl.ActivityClassifier;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.listeners.ActivityListener;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;

public class ActivityLevelHomePresenter implements ActivityLevelReporter.ActivityLevelCallback, HomeContract.HomePresenter, ActivityListener {

    private static final String LOG_TAG = "b";
    /**
     * When true, the next reporter result goes to saveGoalProgress, which rewrites the stored goal
     * level, instead of checkIfGoalAchieved; it is cleared after that one save.
     */
    private boolean syncPending;
    /**
     * settings and preferences are only handed on to each new ActivityLevelReporter.
     */
    private final TaskSubmitter settings;
    private final MainThreadPoster preferences;
    private final HomeContract.HomeView view;
    private final HomeContract.ActivityDataSource goalStore;
    private final ActivityClassifier activityMonitor;
    /**
     * Held by reference from setDate, not copied; refresh, onDatePickerClicked, pause and
     * onWeekdaySelected all read it, so setDate must come first.
     */
    private Calendar date;
    /**
     * The current reporter; refresh and restartCalculation replace it on every call.
     */
    private ActivityLevelReporter activityCalculator;

    /**
     * Latest totals from onActivityLevelChanged; render reads only these, so a card tap redraws
     * without recalculating.
     */
    private int lightMinutes;
    private int moderateMinutes;
    private int calories;
    private int steps;
    private float calorieFactor;
    private float stepLengthFactor;
    private int goal;
    /**
     * Chooses the card: 0 and 1 use weighted minutes (showDailyActivityFrontCard /
     * showWeeklyFrontCard), 2 uses steps, 3 uses calories.
     */
    private int goalType;
    /**
     * Starts false and is flipped only by card taps; refresh does not reset it, so the shown side
     * carries over to other dates.
     */
    private Boolean showAlternate;

    ActivityLevelHomePresenter(TaskSubmitter settings, MainThreadPoster preferences, HomeContract.HomeView view, HomeContract.ActivityDataSource goalStore, ActivityClassifier activityMonitor, boolean syncPending) {
        this.settings = settings;
        this.preferences = preferences;
        this.view = view;
        this.goalStore = goalStore;
        this.activityMonitor = activityMonitor;
        this.syncPending = syncPending;

        this.showAlternate = false;
    }


    @Override
    public void setDate(Calendar selectedDate) {
        this.date = selectedDate;
    }

    @Override
    public void refresh() {

        // Read once into a local so the running check and the cancel act on the same reporter; a
        // reporter still busy with the previous date is marked cancelled before being replaced.
        final ActivityLevelReporter tempCalculator = this.activityCalculator;


        if (tempCalculator != null && tempCalculator.isRunning()) {
            tempCalculator.markCancelled();
            this.activityCalculator = null;
        }


        // Its results come back through onActivityLevelChanged.
        this.activityCalculator = new ActivityLevelReporter(settings, preferences, goalStore, date.getTimeInMillis(), this);
        activityCalculator.execute();

        Calendar today = Calendar.getInstance();

        // Live activity events are wanted only for today; for any other date the listener is
        // dropped so onActivity does not recalculate a past day.
        if (TimeUtils.isSameDay(today, date))
            activityMonitor.addListener(this);
        else
            activityMonitor.removeListener(this);
    }

    /**
     * Same cancel-and-replace as refresh but leaves the listener registration alone; onActivity
     * uses it so each live event recomputes the totals for the current date.
     */
    private void restartCalculation() {

        final ActivityLevelReporter tempCalculator = this.activityCalculator;


        if (tempCalculator != null && tempCalculator.isRunning()) {
            tempCalculator.markCancelled();
            this.activityCalculator = null;
        }


        this.activityCalculator = new ActivityLevelReporter(settings, preferences, goalStore, date.getTimeInMillis(), this);
        activityCalculator.execute();
    }

    @Override
    public void onDatePickerClicked() {
        view.showDatePicker(date);
    }

    @Override
    public void onCardTapped() {
        // The flip animates, unlike the redraws that follow new data.
        showAlternate = !showAlternate;

        render(true);
    }

    /**
     * Picks the front or back card for goalType from the cached totals; any goalType outside 0–3
     * draws nothing. Front cards get a 0–3 level from getGoalLevel, and back cards show the
     * metrics the front card leaves out.
     */
    private void render(boolean animate) {

        switch (goalType) {
            case 0:
                if (showAlternate)
                    view.showActivityBackCard(date, steps, calories, stepLengthFactor, calorieFactor, false, animate);
                else
                    view.showDailyActivityFrontCard(date, lightMinutes, moderateMinutes, getWeightedActivity(), goal, getGoalLevel(getWeightedActivity(), goal), animate);
                break;
            case 1:
                if (showAlternate)
                    view.showActivityBackCard(date, steps, calories, stepLengthFactor, calorieFactor, true, animate);
                else
                    view.showWeeklyFrontCard(date, lightMinutes, moderateMinutes, getWeightedActivity(), goal, getGoalLevel(getWeightedActivity(), goal), animate);
                break;
            case 2:
                if (showAlternate)
                    view.showStepsBackCard(date, lightMinutes, moderateMinutes, calories, stepLengthFactor, calorieFactor, animate);
                else
                    view.showStepsFrontCard(date, steps, goal, getGoalLevel(steps, goal), animate);
                break;
            case 3:
                if (showAlternate)
                    view.showCaloriesBackCard(date, lightMinutes, moderateMinutes, steps, stepLengthFactor, calorieFactor, animate);
                else
                    view.showCaloriesFrontCard(date, calories, goal, getGoalLevel(calories, goal), animate);
                break;

        }
    }

    @Override
    public void pause() {
        // Expects refresh to have created a reporter already, since activityCalculator is used
        // without a null check.
        if (activityCalculator.isRunning()) {
            activityCalculator.markCancelled();
        }
        Calendar today = Calendar.getInstance();

        // Unregisters only for today, matching refresh, which registered only then.
        if (TimeUtils.isSameDay(today, date))
            activityMonitor.removeListener(this);
    }

    @Override
    public void onWeekdaySelected(int dayOfWeek) {
        // This changes the Calendar passed to setDate in place, moving it to that weekday of the
        // same Monday-first week, and then reloads.
        date.setFirstDayOfWeek(Calendar.MONDAY);
        date.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        refresh();
    }

    @Override
    public void onActivityLevelChanged(int MVPALevelLight, int MVPALevelModerate, int caloriesBurned, int stepCount, float stepsLengthFactor, float caloriesFactor, int goal, int goalType) {
        this.lightMinutes = MVPALevelLight;
        this.moderateMinutes = MVPALevelModerate;
        this.calories = caloriesBurned;
        this.steps = stepCount;
        this.calorieFactor = caloriesFactor;
        this.stepLengthFactor = stepsLengthFactor;
        this.goal = goal;
        this.goalType = goalType;


        // A pending sync is handled once and renders inside saveGoalProgress; otherwise goal
        // announcements are checked only while viewing today.
        if (syncPending) {
            saveGoalProgress();
        } else {
            render(false);
            if (DateUtils.isToday(date.getTimeInMillis())) {
                checkIfGoalAchieved();
            }
        }
    }

    /**
     * Takes the value matching goalType, zeroes the stored level, then stores the level reached
     * with the current time. Example: goalType 2, 7000 steps, goal 10000 gives 0.7 > 0.66, so
     * setGoalValue(2, now); a ratio of 0.33 or less, or an unknown goalType, leaves the stored
     * level at 0.
     */
    private void saveGoalProgress() {
        int showedGoal;

        switch (goalType) {
            case 0:
            case 1:
                showedGoal = getWeightedActivity();
                break;
            case 2:
                showedGoal = steps;
                break;
            case 3:
                showedGoal = calories;
                break;
            default:
                showedGoal = 0;
        }

        // Zeroing first lets a lower level replace a higher stored one; checkIfGoalAchieved only
        // ever raises it.
        goalStore.setGoalValue(0, 0);

        long timestamp = Calendar.getInstance().getTimeInMillis();

        // Same strict thresholds as getGoalLevel.
        if (showedGoal / (double) goal > 1) {
            goalStore.setGoalValue(3, timestamp);
        } else if (showedGoal / (double) goal > 0.66f) {
            goalStore.setGoalValue(2, timestamp);
        } else if (showedGoal / (double) goal > 0.33f) {
            goalStore.setGoalValue(1, timestamp);
        }

        // Cleared so later results take the render-and-check path.
        syncPending = false;
        render(false);
    }


    /**
     * Announces a level only when it is above the stored one, then stores it with the selected
     * date's time, so each level is shown once. Example: stored 1, 7000 of 10000 steps gives 2, so
     * the view is told and 2 is stored; the next result at level 2 does nothing. goalType 0 and
     * unknown types do nothing.
     */
    private void checkIfGoalAchieved() {
        Log.d(LOG_TAG, "checkIfGoalAchieved() called: " + this.goalType);

        int currentGoal = 0;
        switch (goalType) {
            case 1:
                currentGoal = getGoalLevel(getWeightedActivity(), goal);
                Log.d(LOG_TAG, "checkIfGoalAchieved: who rec currentgoal " + currentGoal);
                Log.d(LOG_TAG, "checkIfGoalAchieved: who rec saved " + goalStore.getGoalLevel());

                if (goalStore.getGoalLevel() < currentGoal) {
                    view.showDailyGoalAchieved(currentGoal);
                    goalStore.setGoalValue(currentGoal, date.getTimeInMillis());
                }

                break;
            case 2:
                currentGoal = getGoalLevel(steps, goal);
                Log.d(LOG_TAG, "checkIfGoalAchieved: steps currentgoal " + currentGoal);
                Log.d(LOG_TAG, "checkIfGoalAchieved: steps saved " + goalStore.getGoalLevel());

                if (goalStore.getGoalLevel() < currentGoal) {
                    view.showWeeklyGoalAchieved(currentGoal);
                    goalStore.setGoalValue(currentGoal, date.getTimeInMillis());
                }

                break;
            case 3:

                currentGoal = getGoalLevel(calories, goal);
                Log.d(LOG_TAG, "checkIfGoalAchieved: calories currentgoal " + currentGoal);
                Log.d(LOG_TAG, "checkIfGoalAchieved: calories saved " + goalStore.getGoalLevel());

                if (goalStore.getGoalLevel() < currentGoal) {
                    view.showStepsGoalAchieved(currentGoal);
                    goalStore.setGoalValue(currentGoal, date.getTimeInMillis());
                }

                break;
            default:
            case 0:
                break;
        }

    }

    /**
     * Moderate minutes count double: 20 light and 15 moderate give 20 + 30 = 50.
     */
    private int getWeightedActivity() {
        return lightMinutes + moderateMinutes * 2;
    }


    // 0 = none, 1 = above 33%, 2 = above 66%, 3 = goal exceeded
    private int getGoalLevel(int progress, int goalMeasurement) {
        // Comparisons are strict, so a ratio of exactly 1.0 gives 2 and 0.5 gives 1. The division
        // is in double, so a goal of 0 gives Infinity (level 3) for positive progress and NaN
        // (level 0) for zero progress.
        int achieved = 0;

        final double goalValue = (double) progress / goalMeasurement;

        if (goalValue > 1)
            achieved = 3;
        else if (goalValue > 0.66f)
            achieved = 2;
        else if (goalValue > 0.33f)
            achieved = 1;
        return achieved;
    }

    @Override
    public void onActivity(ActivityMetrics monitorResult) {
        restartCalculation();
    }

}
