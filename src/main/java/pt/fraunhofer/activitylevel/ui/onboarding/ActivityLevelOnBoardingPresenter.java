/*
 * Decides the flow of goal setup and drives the view through it. The constructor routes at once,
 * by whether goals exist and whether this is edit mode. A goal is then chosen in one of three
 * ways: weekly (saved directly), steps (one picker), or calories (a weight picker followed by a
 * calories picker). Picker positions are turned back into values by indexing the same string
 * arrays from GoalSettings and parsing them as integers. Each finished choice opens home.
 */
package pt.fraunhofer.activitylevel.ui.onboarding;

import pt.fraunhofer.homesmartcompanion.util.units.UnitConverter;
import pt.fraunhofer.homesmartcompanion.util.units.WeightUnit;

public class ActivityLevelOnBoardingPresenter implements OnBoardingContract.OnBoardingPresenter {

    private final OnBoardingContract.OnBoardingView view;
    private final OnBoardingContract.GoalSettings settings;

    private final boolean editMode;

    ActivityLevelOnBoardingPresenter(OnBoardingContract.OnBoardingView view, OnBoardingContract.GoalSettings settings, boolean editMode) {
        this.view = view;
        this.settings = settings;

        this.editMode = editMode;

        // Existing goals outside edit mode go through showInitialScreen; no goals start
        // onboarding; existing goals in edit mode show the chooser.
        if (settings.hasGoals() && !editMode)
            showInitialScreen();
        else if (!settings.hasGoals())
            view.openOnBoarding();
        else
            view.showGoalChooser();
    }

    @Override
    public void onBackPressed() {
        view.showGoalChooser();
    }

    @Override
    public void onCaloriesPicked(int goalSelectedPosition) {
        // The position indexes getCalorieValues; a non-numeric entry makes parseInt throw.
        settings.setGoalType(Integer.parseInt(settings.getCalorieValues()[goalSelectedPosition]));
        view.openHome(editMode);
    }

    @Override
    public void onStepsGoalClicked() {
        // Preselects index 5, so the steps list needs at least six entries.
        view.openStepsPicker(settings.getStepValues(), 5);
    }

    @Override
    public void onWeeklyGoalClicked() {
        // The weekly goal needs no picker, so it is saved and home opens straight away.
        settings.save();
        view.openHome(editMode);
    }

    @Override
    public void onStepsPicked(int goalSelectedPosition) {
        settings.setSteps(Integer.parseInt(settings.getStepValues()[goalSelectedPosition]));
        view.openHome(editMode);
    }

    @Override
    public void onWeightGoalClicked() {


        final WeightUnit userWeightUnit = UnitConverter.forUserSettings().getWeightUnit();


        final String[] weights = settings.getWeightValues();
        // The cast truncates, so 72.9 kg is matched as 72 against the whole-number strings.
        final int userWeight = (int) settings.getWeight();
        int defaultWeightIndex = 0;
        int defaultIndex = -1;
        // Example with weights {"50","60","70","80"}: weight 0 matches nothing and falls back to
        // "70" at index 2; weight 80 stops at index 3; weight 75 matches nothing and gets index 0.
        for (int i = 0; i < weights.length; i++) {

            if (userWeight == 0 && weights[i].equals("70"))
                defaultWeightIndex = i;
            if (Integer.parseInt(weights[i]) == userWeight) {
                defaultIndex = i;
                break;
            }
        }
        // No matching entry: fall back to the "70" entry (or the first one)
        if (defaultIndex == -1)
            defaultIndex = defaultWeightIndex;

        view.openWeightPicker(weights, defaultIndex, userWeightUnit.getAbbrev());
    }

    @Override
    public void onWeightPicked(int weightPosition) {
        final String[] weights = settings.getWeightValues();
        final int weight = Integer.parseInt(weights[weightPosition]);
        settings.setWeight(weight);

        final String[] calories = settings.getCalorieValues();
        // Preselects the middle entry: 9 calorie values give index 4.
        view.openCaloriesPicker(calories, calories.length / 2);
    }

    private void showInitialScreen() {

        // goalType 0 counts as no goal chosen yet, so the chooser is shown instead of home.
        if (settings.getGoalType() != 0)
            view.openHome(editMode);
        else
            view.showGoalChooser();
    }


}
