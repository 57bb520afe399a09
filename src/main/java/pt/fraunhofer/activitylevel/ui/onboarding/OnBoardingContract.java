/*
 * Sets the three roles of goal onboarding: the presenter reacts to user events and picker results,
 * the view opens screens and pickers, and the goal settings hold the stored goal data. Picker
 * lists travel as string arrays, and positions in them come back to the presenter as ints.
 */
package pt.fraunhofer.activitylevel.ui.onboarding;

public interface OnBoardingContract {


    /**
     * Events from the screen; the picker callbacks receive positions in the arrays passed to the
     * view.
     */
    interface OnBoardingPresenter {


        void onBackPressed();

        void onCaloriesPicked(int goalSelectedPosition);

        void onStepsGoalClicked();

        void onWeeklyGoalClicked();

        void onStepsPicked(int goalSelectedPosition);

        void onWeightGoalClicked();

        void onWeightPicked(int weightPosition);

    }

    /**
     * Navigation the presenter can request; selectedPosition is the entry to preselect.
     */
    interface OnBoardingView {


        void showGoalChooser();


        void openOnBoarding();

        void openStepsPicker(String[] stepsGoals, int selectedPosition);

        void openCaloriesPicker(String[] caloriesGoals, int selectedPosition);

        void openHome(boolean isEditMode);

        void openWeightPicker(String[] weightValues, int selectedPosition, String unitAbbreviation);

    }

    /**
     * Stored goal data, with the option lists the pickers show.
     */
    interface GoalSettings {

        void setWeight(float weightKilograms);

        void save();

        boolean hasGoals();

        int getGoalType();

        void setGoalType(int goalType);

        String[] getWeightValues();

        float getWeight();

        String[] getStepValues();

        void setSteps(int goalStepCount);

        String[] getCalorieValues();

    }
}
