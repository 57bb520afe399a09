/*
 * Connects the onboarding activity's view fields and click handlers to its layout. The constructor
 * looks up each view by id, assigns the activity's fields, and attaches listeners that call the
 * matching activity method. The clickable views are kept so unbind can detach their listeners and
 * clear every reference.
 */
package pt.fraunhofer.activitylevel.ui.onboarding;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class ActivityLevelOnBoardingActivity_ViewBinding implements Unbinder {
    private ActivityLevelOnBoardingActivity target;

    private View weeklyButton;
    private View stepsButton;
    private View caloriesButton;

    public ActivityLevelOnBoardingActivity_ViewBinding(final ActivityLevelOnBoardingActivity target, View source) {
        this.target = target;

        View view;
        // ButterKnife's findRequiredView throws, naming the field, when the id is not in the
        // layout.
        target.mLoadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentView'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.weekly_button, "method 'onClickWeeklyGoal'");
        weeklyButton = view;
        // The debouncing listener makes a quick double tap run the handler once, so a picker or
        // screen is not opened twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickWeeklyGoal();
            }
        });
        view = Utils.findRequiredView(source, R.id.steps_button, "method 'onClickStepsGoal'");
        stepsButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickStepsGoal();
            }
        });
        view = Utils.findRequiredView(source, R.id.calories_button, "method 'onClickCaloriesGoal'");
        caloriesButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCaloriesGoal();
            }
        });
    }

    @Override
    public void unbind() {
        ActivityLevelOnBoardingActivity target = this.target;
        // target is checked and nulled first, so a second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoadingView = null;
        target.mContentView = null;

        // Removing the listener stops the view from still reaching the activity through the
        // handler.
        weeklyButton.setOnClickListener(null);
        weeklyButton = null;
        stepsButton.setOnClickListener(null);
        stepsButton = null;
        caloriesButton.setOnClickListener(null);
        caloriesButton = null;
    }
}
