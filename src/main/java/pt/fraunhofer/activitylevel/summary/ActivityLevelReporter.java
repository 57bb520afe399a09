/*
 * Gathers activity figures for one timestamp from a data source and hands them to a callback
 * through the inherited poster. run first reads a goal type from the data source. It then fills
 * the same eight callback arguments from one of two sets of queries. notifyCallback wraps the
 * delivery in a Runnable, so the callback never runs inside run itself. The reporter keeps no
 * state beyond its constructor arguments, so each run reports one snapshot.
 */
package pt.fraunhofer.activitylevel.summary;

import pt.fraunhofer.activitylevel.ui.home.HomeContract.ActivityDataSource;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class ActivityLevelReporter extends BaseTask {
    private final ActivityDataSource dataSource;
    private final ActivityLevelCallback callback;
    /**
     * Every data-source query in run uses this same timestamp, so all reported values describe one
     * moment.
     */
    private final long timestamp;

    public ActivityLevelReporter(TaskSubmitter taskSubmitter, MainThreadPoster poster, final ActivityDataSource dataSource, final long timestamp, final ActivityLevelCallback callback) {
        super(taskSubmitter, poster);
        this.dataSource = dataSource;
        this.callback = callback;
        this.timestamp = timestamp;
    }

    /**
     * Makes eight data-source reads per call, seven of them inside the chosen branch, and then
     * posts exactly once.
     */
    @Override
    public void run() {
        // This value picks the branch below and is also forwarded unchanged as the goalType
        // argument.
        int moderateMinutes = dataSource.getModerateMinutes(timestamp);
        // Goal type 1 reports weekly figures. The first two are divided by 60 with integer
        // division, because the int parameters force an integral result, so 150 becomes 2 and 59
        // becomes 0.
        if (moderateMinutes == 1) {
            notifyCallback(
                    dataSource.getWeeklyMinutes(timestamp) / 60,
                    dataSource.getDailyGoal(timestamp) / 60,
                    dataSource.getWeeklyGoal(timestamp),
                    dataSource.getTotalMinutes(timestamp),
                    dataSource.getAverageCalories(timestamp),
                    dataSource.getAverageSteps(timestamp),
                    //Goal value
                    dataSource.getGoalValue(timestamp),
                    //Goal type
                    moderateMinutes
            );
        } else {
            // Any goal type other than 1, including 0 or a negative value, takes this branch.
            // Steps and calories are likewise divided by 60 and truncated, so 3000 steps become
            // 50.
            notifyCallback(
                    dataSource.getSteps(timestamp) / 60,
                    dataSource.getCalories(timestamp) / 60,
                    dataSource.getActiveMinutes(timestamp),
                    dataSource.getVigorousMinutes(timestamp),
                    dataSource.getProgress(timestamp),
                    dataSource.getDistance(timestamp),
                    //Goal value
                    dataSource.getGoalValue(timestamp),
                    //Goal type
                    moderateMinutes
            );
        }
    }

    /**
     * Parameters are final so the anonymous Runnable below can capture them. Their values are
     * fixed when run calls this method, not when the poster later executes the Runnable.
     */
    private void notifyCallback(final int weeklySteps,
                                final int weeklyGoal,
                                final int activeMinutes,
                                final int vigorousMinutes,
                                final float averageCalories,
                                final float averageSteps,
                                final int goal_value,
                                final int goalType) {
        // The callback is invoked later through the poster, never directly from run.
        poster.post(new Runnable() {
            @Override
            public void run() {
                // Arguments keep the order in which they were received, so the meaning of each
                // slot depends on which branch of run produced them.
                callback.onActivityLevelChanged(
                        weeklySteps,
                        weeklyGoal,
                        activeMinutes,
                        vigorousMinutes,
                        averageCalories,
                        averageSteps,
                        goal_value,
                        goalType
                );
            }
        });
    }

    /**
     * Receivers must read the arguments together with goalType, because both branches of run fill
     * the same slots.
     */
    public interface ActivityLevelCallback {
        void onActivityLevelChanged(final int weeklySteps,
                                    final int weeklyGoal,
                                    final int activeMinutes,
                                    final int vigorousMinutes,
                                    final float averageCalories,
                                    final float averageSteps,
                                    final int goal_value,
                                    final int goalType);
    }

}
