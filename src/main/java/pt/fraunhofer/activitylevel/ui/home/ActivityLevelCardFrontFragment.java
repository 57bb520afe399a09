/*
 * Shows the front of an activity-level card: a circular progress chart toward a goal, plus either
 * activity minutes or a single daily value (steps or calories). One of three static factories
 * stores the values in the arguments Bundle. onViewCreated binds the views, picks a display method
 * from which value key exists, and then sets a medal badge from the goal level. Each display
 * method decides which of two data containers is visible, fills the texts and sets the chart
 * progress as a percentage of the goal capped at 100. A details button forwards clicks to a
 * Listener set from outside.
 */
package pt.fraunhofer.activitylevel.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.Locale;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.CircularSeekBar;

public class ActivityLevelCardFrontFragment extends Fragment {

    /**
     * Namespaces the argument keys, for example "ActivityLevelCardFrontFragment.goal". The
     * goal-level key used below is a literal without this prefix, written and read the same way
     * everywhere.
     */
    private static final String prefix = ActivityLevelCardFrontFragment.class.getSimpleName();
    private static final String moderateActivityKey = prefix + ".moderate_activity";
    private static final String vigorousActivityKey = prefix + ".vigorous_activity";
    private static final String currentGoalKey = prefix + ".current_goal";
    private static final String goalKey = prefix + ".goal";
    private static final String stepsKey = prefix + ".steps";
    private static final String caloriesKey = prefix + ".calories";
    
    /**
     * Progress chart that also carries the medal badge.
     */
    @BindView(R.id.circular_chart) CircularSeekBar mChart;
    @BindView(R.id.unit) TextView mUnitView;
    @BindView(R.id.goal) TextView mGoalView;
    @BindView(R.id.goal_icon) ImageView mIconGoalView;
    @BindView(R.id.card_title) TextView mTitleView;
    @BindView(R.id.vigorous_activity_minutes) TextView mVigorousActivityView;
    @BindView(R.id.moderate_activity_minutes) TextView mModerateActivityMinutes;
    /**
     * Each display method shows exactly one of these two containers: daily_data for steps or
     * calories, activity_data for minutes.
     */
    @BindView(R.id.daily_data) View mDailyDataContainer;
    @BindView(R.id.activity_data) View mActivityDataContainer;

    private Listener listener;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_level_front_card_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        if (args != null) {
            // The keys are checked in this order, so a Bundle with several value keys uses the
            // first match; each factory writes only one of them.
            if (args.containsKey(moderateActivityKey)) {
                showActivityData(args.getInt(moderateActivityKey),
                        args.getInt(vigorousActivityKey),
                        args.getInt(currentGoalKey),
                        args.getInt(goalKey));
            } else if (args.containsKey(stepsKey)) {
                showStepsGoal(args.getInt(stepsKey), args.getInt(goalKey));
            } else if (args.containsKey(caloriesKey)) {
                showCaloriesGoal(args.getInt(caloriesKey), args.getInt(goalKey));
            }

            // The goal level is read for every factory. The values 1, 2 and 3 choose the bronze,
            // silver and gold badges, and any other value, including 0 when the key is missing,
            // leaves the badge unset.
            switch (args.getInt(".goal_level")) {
                case 1:
                    mChart.setBadge(R.drawable.bronze_medal_small);
                    break;
                case 2:
                    mChart.setBadge(R.drawable.silver_medal_small);
                    break;
                case 3:
                    mChart.setBadge(R.drawable.gold_medal_small);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void showActivityData(int activeMinutes, int vigorousMinutes, int dailyGoal, int goal) {
        mDailyDataContainer.setVisibility(View.GONE);
        mActivityDataContainer.setVisibility(View.VISIBLE);
        // A goal of exactly 30 picks the daily-activity title; any other goal picks the
        // card_title_who string.
        if (goal == 30) {
            mTitleView.setText(R.string.card_title_daily_activity);
        } else {
            mTitleView.setText(R.string.card_title_who);
        }
        mModerateActivityMinutes.setText(String.format(Locale.getDefault(), "%d", activeMinutes));
        mVigorousActivityView.setText(String.format(Locale.getDefault(), "%d", vigorousMinutes));

        // Progress is dailyGoal divided by goal, rounded to a whole percent. For example, 20 of 30
        // gives 66.67, which rounds to 67, and 45 of 30 gives 150, which is capped to 100 for the
        // chart.
        int percent = (int) Math.round(((double) dailyGoal / (double) goal) * 100);
        if (percent > 100) {
            percent = 100;
        }
        mChart.setProgress(percent);
    }

    private void showStepsGoal(int steps, int goal) {
        mDailyDataContainer.setVisibility(View.VISIBLE);
        mActivityDataContainer.setVisibility(View.GONE);
        mIconGoalView.setImageResource(R.drawable.ic_activity_steps_front);
        // The title string receives the goal as a format argument.
        mTitleView.setText(getString(R.string.card_title_steps, goal));
        // toLowerCase without arguments uses the default locale's casing rules.
        mUnitView.setText(getString(R.string.activity_level_steps).toLowerCase());
        mGoalView.setText(String.format(Locale.getDefault(), "%d / %d", steps, goal));

        // For example, 7500 steps of 10000 gives 75, while 12000 steps gives 120 and is capped at
        // 100.
        int percent = (int) Math.round(((double) steps / (double) goal) * 100);
        if (percent > 100) {
            percent = 100;
        }
        mChart.setProgress(percent);
    }

    private void showCaloriesGoal(int calories, int goal) {
        mDailyDataContainer.setVisibility(View.VISIBLE);
        mActivityDataContainer.setVisibility(View.GONE);
        mIconGoalView.setImageResource(R.drawable.ic_activity_calories_front);
        mTitleView.setText(getString(R.string.card_title_calories, goal));
        mUnitView.setText(R.string.kcal);
        mGoalView.setText(String.format(Locale.getDefault(), "%d / %d", calories, goal));

        // Same rounding and cap as for steps; for example, 333 of 500 kcal gives 66.6, which
        // rounds to 67.
        int percent = (int) Math.round(((double) calories / (double) goal) * 100);
        if (percent > 100) {
            percent = 100;
        }
        mChart.setProgress(percent);
    }

    /**
     * Forwards straight to the listener, so setListener must be called before the details button
     * can be pressed.
     */
    @OnClick(R.id.details) public void onClickDetails() {
        listener.onDetailsClicked();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onDetailsClicked();
    }

    /**
     * dailyGoal is the value measured against goal for the chart, and goalLevel drives the medal
     * badge.
     */
    public static ActivityLevelCardFrontFragment newInstanceWithActivity(int activeMinutes,
            int vigorousMinutes,
            int dailyGoal,
            int goalLevel,
            int goal) {
        ActivityLevelCardFrontFragment fragment = new ActivityLevelCardFrontFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(moderateActivityKey, activeMinutes);
        bundle.putInt(vigorousActivityKey, vigorousMinutes);
        bundle.putInt(currentGoalKey, dailyGoal);
        bundle.putInt(".goal_level", goalLevel);
        bundle.putInt(goalKey, goal);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Writes no activity keys, so onViewCreated shows the steps goal.
     */
    public static ActivityLevelCardFrontFragment newInstanceWithSteps(int dailySteps,
            int goalLevel,
            int goal) {
        ActivityLevelCardFrontFragment fragment = new ActivityLevelCardFrontFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(stepsKey, dailySteps);
        bundle.putInt(".goal_level", goalLevel);
        bundle.putInt(goalKey, goal);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Writes only the calories value key, so onViewCreated reaches the last branch and shows the
     * calories goal.
     */
    public static ActivityLevelCardFrontFragment newInstanceWithCalories(int dailyCalories,
            int goalLevel,
            int goal) {
        ActivityLevelCardFrontFragment fragment = new ActivityLevelCardFrontFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(caloriesKey, dailyCalories);
        bundle.putInt(".goal_level", goalLevel);
        bundle.putInt(goalKey, goal);
        fragment.setArguments(bundle);
        return fragment;
    }
}
