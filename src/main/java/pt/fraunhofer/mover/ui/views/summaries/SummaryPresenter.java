/*
 * Background task that reads today's activity figures from a data source and passes one result to
 * a view on the main thread. run takes one timestamp for all reads, uses the integer from
 * getModerateMinutes to choose which figures to fetch and which view method to call, and posts
 * that call through the inherited poster. The cancelled flag is checked on entry and again just
 * before each post.
 */
package pt.fraunhofer.mover.ui.views.summaries;

import java.util.Calendar;

import pt.fraunhofer.activitylevel.ui.home.HomeContract;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.executor.task.BaseTask;

public class SummaryPresenter extends BaseTask {

    private final HomeContract.ActivityDataSource activityLevel;
    private final SummaryView view;

    public SummaryPresenter(TaskSubmitter backgroundExecutor, MainThreadPoster mainThreadExecutor, HomeContract.ActivityDataSource activityLevel, SummaryView view) {
        super(backgroundExecutor, mainThreadExecutor);
        this.activityLevel = activityLevel;
        this.view = view;
    }

    @Override
    public void run() {
        if (cancelled)
            return;
        try {
            // One timestamp for every read, so all figures refer to the same moment.
            long timestamp = Calendar.getInstance().getTimeInMillis();
            final int activityType = activityLevel.getModerateMinutes(timestamp);
            final int goal = activityLevel.getGoalValue(timestamp);
            // The goal type decides which value is shown
            switch (activityType) {
                case 0:
                    final int energyExpDaily = activityLevel.getSteps(timestamp);
                    final int calories = activityLevel.getCalories(timestamp);
                    // Each term is divided separately in integer arithmetic: steps 3000 and
                    // calories 150 give 50 + 5 = 55.
                    final int value = (energyExpDaily / 60 + (calories * 2) / 60);
                    // A cancel that arrives during the reads still prevents the post.
                    if (cancelled)
                        return;
                    poster.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showVigorous(value, goal);
                        }
                    });
                    break;
                case 1:
                    final int currentWeeklyMinutes = activityLevel.getWeeklyMinutes(timestamp);
                    final int fitnessTarget = activityLevel.getDailyGoal(timestamp);
                    // The same formula on other inputs: weekly 120 and daily goal 30 give 2 + 1 =
                    // 3.
                    final int valueWeek = (currentWeeklyMinutes / 60 + (fitnessTarget * 2) / 60);
                    if (cancelled)
                        return;
                    poster.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showVigorous(valueWeek, goal);
                        }
                    });
                    break;
                case 2:
                    // Cases 2 and 3 post the fetched value unchanged, with no scaling.
                    final int vigorousMinutes = activityLevel.getVigorousMinutes(timestamp);
                    if (cancelled)
                        return;
                    poster.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showSteps(vigorousMinutes, goal);
                        }
                    });
                    break;
                case 3:
                    final int activeMinutes = activityLevel.getActiveMinutes(timestamp);
                    if (cancelled)
                        return;
                    poster.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showCalories(activeMinutes, goal);
                        }
                    });
                    break;

                default:
                    // Any other code posts nothing and leaves the view as it was.
                    break;
            }
        } catch (Exception ex) {
            // A failure in any read is reported, and nothing is posted for this run.
            ErrorReporter.report(ex);
        }
    }

    public interface SummaryView {
        void showSteps(int steps, int goal);

        void showCalories(int calories, int goal);

        void showVigorous(int vigorous, int goal);
    }
}
