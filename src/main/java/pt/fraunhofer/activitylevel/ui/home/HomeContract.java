/*
 * Declares the three roles of the home screen. HomePresenter receives the activity's lifecycle and
 * user events. HomeView is what the presenter calls to draw cards, open the date picker or open a
 * goal-achieved screen. ActivityDataSource answers activity queries for a given long time value.
 */
package pt.fraunhofer.activitylevel.ui.home;

import java.util.Calendar;

public interface HomeContract {

    interface HomePresenter {
        void refresh();

        void setDate(Calendar selected);

        /**
         * Receives a Calendar.DAY_OF_WEEK value from the WeekdaySelector listener, e.g. 2 for
         * Monday and 1 for Sunday.
         */
        void onWeekdaySelected(int day);

        void onDatePickerClicked();

        void onCardTapped();

        /**
         * Called from the activity's onStop, as the counterpart of refresh in onResume.
         */
        void pause();
    }

    interface HomeView {

        void showDailyGoalAchieved(int newGoal);

        /**
         * The activity opens the dialog on this date and caps it at the current moment.
         */
        void showDatePicker(Calendar today);

        /**
         * Unlike the activity front-card methods, vigorous comes before moderate here.
         */
        void showActivityBackCard(Calendar today, int vigorous, int moderate, float distance, float speed, boolean currentWeekSelected, boolean animate);

        void showStepsFrontCard(Calendar today, int steps, int previousDayGoal, int currentGoalValue, boolean animate);

        void showCaloriesBackCard(Calendar today, int vigorous, int moderate, int calories, float distance, float speed, boolean animate);

        void showDailyActivityFrontCard(Calendar today, int moderate, int vigorous, int currentGoalValue, int previousDayGoal, int goalLevel, boolean animate);

        void showCaloriesFrontCard(Calendar today, int calories, int previousDayGoal, int currentGoalValue, boolean animate);

        void showStepsBackCard(Calendar today, int vigorous, int moderate, int steps, float distance, float speed, boolean animate);

        void showWeeklyFrontCard(Calendar today, int moderate, int vigorous, int currentGoalValue, int previousWeekGoal, int goalLevel, boolean animate);

        void showWeeklyGoalAchieved(int newGoal);

        void showStepsGoalAchieved(int newGoal);
    }


    interface ActivityDataSource {
        void setGoalValue(int newGoal, long currentTime);

        int getModerateMinutes(long time);
        int getVigorousMinutes(long time);
        int getSteps(long time);
        int getCalories(long time);
        float getDistance(long time);
        float getProgress(long time);
        int getTotalMinutes(long time);
        int getActiveMinutes(long time);

        int getWeeklyGoal(long time);
        int getWeeklyMinutes(long time);

        int getDailyGoal(long time);

        int getGoalValue(long time);

        int getGoalLevel();

        float getAverageSteps(long currentTime);

        float getAverageCalories(long currentTime);
    }
}
