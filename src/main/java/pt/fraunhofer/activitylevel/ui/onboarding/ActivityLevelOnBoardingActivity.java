/*
 * Hosts the goal-choosing screen, which shows a loading view until the presenter decides where to
 * go. The presenter is built in onCreate from a GoalPicker over the activity-monitoring settings
 * and the edit-mode flag, and makes every navigation choice. This activity only starts the
 * step-by-step onboarding screen or a WheelPickerActivity for a result and hands each result back
 * to the presenter. The presenter finally leads to the home screen, and this activity finishes
 * then.
 */
package pt.fraunhofer.activitylevel.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pt.fraunhofer.activitylevel.data.GoalPicker;
import pt.fraunhofer.activitylevel.ui.home.ActivityLevelHomeActivity;
import pt.fraunhofer.activitylevel.ui.pickers.WheelPickerActivity;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.mover.ui.MoverDependentActivity;

public class ActivityLevelOnBoardingActivity extends MoverDependentActivity implements OnBoardingContract.OnBoardingView {

    private static final String TAG = ActivityLevelOnBoardingActivity.class.getSimpleName();
    /**
     * onCreate checks only whether this extra is present, so its value is ignored.
     */
    private static final String EXTRA_EDIT_MODE = TAG + ".edit_mode";
    private OnBoardingContract.OnBoardingPresenter presenter;

    @BindView(R.id.content)
    LinearLayout mContentView;

    @BindView(R.id.loading_view)
    View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_on_boarding_activity);

        // Gives a white status bar with the light-status-bar flag so its icons stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            View view = window.getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Binding must come before the presenter is built, because its constructor may call
        // showGoalChooser right away and that touches the bound views.
        ButterKnife.bind(this);

        this.presenter = new ActivityLevelOnBoardingPresenter(this, new GoalPicker(SettingsManager.getInstance().getRepository().getActivityMonitoringSettings()), getIntent().hasExtra(EXTRA_EDIT_MODE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each request code pairs with one startActivityForResult below: 223 onboarding steps, 428
        // steps picker, 866 calories picker, 164 weight picker.
        if (requestCode == 223) {
            // Finishing onboarding leads to the goal chooser through presenter.onBackPressed;
            // cancelling it leaves this screen entirely.
            if (resultCode == RESULT_OK)
                presenter.onBackPressed();
            else
                finish();
        } else if (requestCode == 428) {
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK results are passed on, with -1 if the extra is missing; a
                // cancelled picker just leaves the chooser showing.
                presenter.onStepsPicked(data.getIntExtra(WheelPickerActivity.EXTRA_PICKED_OPTION, -1));
            }
        } else if (requestCode == 866) {
            if (resultCode == RESULT_OK) {
                presenter.onCaloriesPicked(data.getIntExtra(WheelPickerActivity.EXTRA_PICKED_OPTION, -1));
            }
        } else if (requestCode == 164) {
            if (resultCode == RESULT_OK)
                presenter.onWeightPicked(data.getIntExtra(WheelPickerActivity.EXTRA_PICKED_OPTION, -1));
        }
    }

    @Override
    public void showGoalChooser() {
        Log.d(TAG, "showGoalChooser() called");

        // Swaps the loading view for the chooser content.
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void openOnBoarding() {
        startActivityForResult(new Intent(this, ActivityLevelOnBoardingStepsActivity.class), 223);
    }

    @Override
    public void openStepsPicker(String[] stepGoals, int defaultSelectedIndex) {
        startActivityForResult(WheelPickerActivity.createIntent(this, R.string.activity_level_steps, R.plurals.steps, true, R.string.daily_picker_description, stepGoals, defaultSelectedIndex), 428);
    }

    @Override
    public void openCaloriesPicker(String[] caloriesGoals, int defaultSelectedIndex) {
        startActivityForResult(WheelPickerActivity.createIntent(this, R.string.calories, R.string.calories, false, R.string.daily_picker_description, caloriesGoals, defaultSelectedIndex), 866);
    }

    @Override
    public void openHome(boolean isEditMode) {
        // Finishing here keeps the back key on the home screen from returning to the chooser.
        startActivity(ActivityLevelHomeActivity.createIntent(this, isEditMode));
        finish();
    }

    @Override
    public void openWeightPicker(String[] weightValues, int defaultValue, String unit) {
        startActivityForResult(WheelPickerActivity.createIntentWithUnit(this, R.string.preference_personal_weight, unit, R.string.weight_picker_description, weightValues, defaultValue), 164);
    }

    @OnClick(R.id.weekly_button)
    public void onClickWeeklyGoal() {
        presenter.onWeeklyGoalClicked();
    }

    @OnClick(R.id.steps_button)
    public void onClickStepsGoal() {
        presenter.onStepsGoalClicked();
    }

    /**
     * The calories button starts the weight picker first; the calories picker follows from
     * onWeightPicked.
     */
    @OnClick(R.id.calories_button)
    public void onClickCaloriesGoal() {
        presenter.onWeightGoalClicked();
    }

    /**
     * The extra makes the presenter show the chooser even when goals already exist.
     */
    public static Intent createEditIntent(Context context) {
        Intent intent = new Intent(context, ActivityLevelOnBoardingActivity.class);
        intent.putExtra(ActivityLevelOnBoardingActivity.EXTRA_EDIT_MODE, true);
        return intent;
    }


    @Override
    public boolean requiresFallRisk() {
        return false;
    }

}
