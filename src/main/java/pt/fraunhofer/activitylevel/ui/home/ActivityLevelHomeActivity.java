/*
 * Shows one activity card at a time for a chosen day or week, with a date line and a weekday
 * selector, and passes date, weekday and card actions to an ActivityLevelHomePresenter. onCreate
 * builds that presenter from the background and main-thread executors, an ActivityLevelStore, the
 * Mover activity algorithms and the reset-goal flag of the launching intent. The presenter answers
 * through the HomeView methods: replaceCard swaps in front cards and flipCard swaps in back cards.
 * Each of these calls also rewrites the title and the date text, which re-syncs the weekday
 * selector. onResume refreshes the presenter and onStop pauses it.
 */
package pt.fraunhofer.activitylevel.ui.home;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pt.fraunhofer.activitylevel.data.ActivityLevelStore;
import pt.fraunhofer.activitylevel.ui.ActivityLevelSettingsActivity;
import pt.fraunhofer.activitylevel.ui.goal.GoalAchievedActivity;
import pt.fraunhofer.activitylevel.ui.home.HomeContract.HomePresenter;
import pt.fraunhofer.activitylevel.ui.home.HomeContract.HomeView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.ui.MoverDependentActivity;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;

public class ActivityLevelHomeActivity extends MoverDependentActivity
        implements DatePickerDialog.OnDateSetListener, ActivityLevelCardBackFragment.Listener, ActivityLevelCardFrontFragment.Listener, HomeView {

    private static final String TAG = ActivityLevelHomeActivity.class.getSimpleName();

    /**
     * Visible until the first card arrives; hideLoadingView hides it and nothing here shows it
     * again.
     */
    @BindView(R.id.loading_container)
    View mLoadingView;

    /**
     * Same id as the fragment container, so making it visible reveals whichever card was committed
     * there.
     */
    @BindView(R.id.card_container)
    View mContentView;

    @BindView(R.id.activity_title)
    TextView mActivityTitle;

    @BindView(R.id.date_picker_date)
    TextView mDateView;

    @BindView(R.id.week_day_selector)
    WeekdaySelector mWeekDaySelector;

    private HomePresenter mPresenter;

    /**
     * onCreate checks only whether this key is present, not its value; with the current class name
     * the key reads "ActivityLevelHomeActivity.reset_goal".
     */
    private static final String RESET_GOAL_EXTRA = TAG  + ".reset_goal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which finds the @BindView views in it.
        setContentView(R.layout.activity_level_home_activity);

        ButterKnife.bind(this);

        // If Mover was never created, the activity finishes with no presenter; since finish() is
        // called inside onCreate, Android moves straight to onDestroy, so onResume and onStop
        // never touch the null mPresenter.
        try {
            mPresenter = new ActivityLevelHomePresenter(BackgroundExecutor.getInstance(), MainThreadExecutor.getInstance(),
                    this, new ActivityLevelStore(this, SettingsManager.getInstance().getRepository().getActivityMonitoringSettings()),
                    Mover.getInstance().getActivityMonitor().getAlgorithms(), getIntent().hasExtra(RESET_GOAL_EXTRA));
        } catch (MoverNotCreatedException e) {
            Log.w(TAG, "Unable to access mover, should close");
            finish();
            return;
        }

        Calendar now = Calendar.getInstance();
        // The screen opens on today; the date is stored before the first refresh, which onResume
        // triggers.
        mPresenter.setDate(now);

        updateWeekdaySelector(now);

        // Registered after the first updateWeekdaySelector, so that call's setChecked does not
        // report today to the presenter as a choice; later updates that check a different day do
        // fire it.
        mWeekDaySelector.setOnClickListener(new WeekdaySelector.OnDaySelectedListener() {
            @Override
            public void onDaySelected(int day) {
                mPresenter.onWeekdaySelected(day);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() called");
        // Runs on every return to the foreground, including after the settings or goal screens
        // close, so the card is reloaded each time.
        mPresenter.refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.pause();
    }

    /**
     * Both the title time and the calendar icon land here; the presenter decides the date and
     * calls back showDatePicker.
     */
    @OnClick({R.id.title_time, R.id.date_picker_icon})
    public void onClickDatePicker() {
        mPresenter.onDatePickerClicked();
    }

    @OnClick(R.id.settings_button)
    public void onClickSettings() {
        startActivity(new Intent(this, ActivityLevelSettingsActivity.class));
    }

    @Override
    public void showDatePicker(Calendar availableDate) {
        // The activity is the OnDateSetListener, so the chosen date comes back through onDateSet;
        // Calendar.MONTH is zero-based like the dialog's month, so no conversion is needed.
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.CustomDatePickerDialogTheme, this,
                availableDate.get(Calendar.YEAR), availableDate.get(Calendar.MONTH), availableDate.get(Calendar.DAY_OF_MONTH));
        // Caps the dialog at the current moment so no future day can be picked.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }

    @Override
    public void showDailyGoalAchieved(int newGoal) {
        // The second argument tells GoalAchievedActivity which goal was reached: 1 weekly
        // minutes, 2 steps, 3 calories.
        Intent intent = GoalAchievedActivity.createIntent(this, 1, newGoal);
        startActivity(intent);
    }

    @Override
    public void showWeeklyGoalAchieved(int newGoal) {
        Intent intent = GoalAchievedActivity.createIntent(this, 2, newGoal);
        startActivity(intent);
    }

    @Override
    public void showStepsGoalAchieved(int newGoal) {
        Intent intent = GoalAchievedActivity.createIntent(this, 3, newGoal);
        startActivity(intent);
    }

    @Override
    public void showDailyActivityFrontCard(Calendar cal, int moderate, int vigorous, int currentGoalValue, int previousDayGoal, int goalLevel, boolean animate) {
        Log.d(TAG, "showDailyActivityFrontCard() called with: cal = [" + cal + "], moderateActivity = [" + moderate + "], vigorousActivity = [" + vigorous + "], currentGoalValue = [" + currentGoalValue + "], goal = [" + previousDayGoal + "], goalLevel = [" + goalLevel + "], animate = [" + animate + "]");

        // The factory takes goalLevel before the previous goal, the reverse of this method's
        // parameter order.
        ActivityLevelCardFrontFragment frontFragment = ActivityLevelCardFrontFragment.newInstanceWithActivity(moderate, vigorous, currentGoalValue, goalLevel, previousDayGoal);
        frontFragment.setListener(this);

        mActivityTitle.setText(R.string.activity_daily_activity_title);
        replaceCard(frontFragment, animate);
        updateDateText(cal, false);
    }

    @Override
    public void showWeeklyFrontCard(Calendar cal, int moderateActivity, int vigorousActivity, int currentGoalValue, int previousWeekGoal, int goalLevel, boolean animate) {
        Log.d(TAG, "showWeeklyFrontCard() called with: cal = [" + cal + "], moderateActivity = [" + moderateActivity + "], vigorousActivity = [" + vigorousActivity + "], currentGoalValue = [" + currentGoalValue + "], goal = [" + previousWeekGoal + "], animate = [" + animate + "]");
        // Same argument reordering as the daily card: goalLevel goes before the previous week's
        // goal.
        ActivityLevelCardFrontFragment frontFragment = ActivityLevelCardFrontFragment.newInstanceWithActivity(moderateActivity, vigorousActivity, currentGoalValue, goalLevel, previousWeekGoal);
        frontFragment.setListener(this);

        replaceCard(frontFragment, animate);
        mActivityTitle.setText(R.string.activity_weekly_activity_title);
        updateDateText(cal, true);
    }

    @Override
    public void showStepsFrontCard(Calendar cal, int steps, int previousDayGoal, int currentGoalValue, boolean animate) {
        Log.d(TAG, "showStepsFrontCard() called with: cal = [" + cal + "], steps = [" + steps + "], goal = [" + previousDayGoal + "], animate = [" + animate + "]");
        // newInstanceWithSteps takes the current goal before the previous day's goal, the reverse
        // of this method's parameters.
        ActivityLevelCardFrontFragment frontFragment = ActivityLevelCardFrontFragment.newInstanceWithSteps(steps, currentGoalValue, previousDayGoal);
        frontFragment.setListener(this);

        replaceCard(frontFragment, animate);
        mActivityTitle.setText(R.string.activity_daily_steps_title);
        updateDateText(cal, false);
    }

    @Override
    public void showCaloriesFrontCard(Calendar cal, int calories, int previousDayGoal, int currentGoalValue, boolean animate) {
        Log.d(TAG, "showCaloriesFrontCard() called with: cal = [" + cal + "], calories = [" + calories + "], goal = [" + previousDayGoal + "], animate = [" + animate + "]");
        // As with steps, the current goal is passed ahead of the previous day's goal.
        ActivityLevelCardFrontFragment frontFragment = ActivityLevelCardFrontFragment.newInstanceWithCalories(calories, currentGoalValue, previousDayGoal);
        frontFragment.setListener(this);

        replaceCard(frontFragment, animate);
        mActivityTitle.setText(R.string.activity_daily_calories_title);
        updateDateText(cal, false);
    }

    @Override
    public void showActivityBackCard(Calendar cal, int vigorous, int moderate, float distance, float speed, boolean weekSelected, boolean animate) {
        // The view receives vigorous first, but this factory takes moderate first.
        ActivityLevelCardBackFragment backFragment = ActivityLevelCardBackFragment.newInstance(moderate, vigorous, distance, speed);
        backFragment.setListener(this);

        flipCard(backFragment, animate);
        // Only the activity back card can cover a whole week; weekSelected picks both the title
        // and whether the date line shows a range.
        if (weekSelected) {
            mActivityTitle.setText(R.string.activity_weekly_activity_title);
        } else {
            mActivityTitle.setText(R.string.activity_daily_activity_title);
        }
        updateDateText(cal, weekSelected);
    }

    @Override
    public void showCaloriesBackCard(Calendar cal, int vigorous, int moderate, int calories, float distance, float speed, boolean animate) {
        ActivityLevelCardBackFragment backFragment = ActivityLevelCardBackFragment.newInstanceWithSteps(vigorous, moderate, calories, distance, speed);
        backFragment.setListener(this);

        flipCard(backFragment, animate);
        mActivityTitle.setText(R.string.activity_daily_calories_title);
        updateDateText(cal, false);
    }

    @Override
    public void showStepsBackCard(Calendar cal, int vigorous, int moderate, int steps, float distance, float speed, boolean animate) {
        ActivityLevelCardBackFragment backFragment = ActivityLevelCardBackFragment.newInstanceWithCalories(vigorous, moderate, steps, distance, speed);
        backFragment.setListener(this);

        flipCard(backFragment, animate);
        mActivityTitle.setText(R.string.activity_daily_steps_title);
        updateDateText(cal, false);
    }

    /**
     * hideLoadingView tells whether this is the first card. On the first call the loading view was
     * VISIBLE, so flipCards is true and the fragment is added to the empty container without
     * animation. On later calls flipCards is false and the old card is replaced, with the left
     * flip when animate is set.
     */
    private void replaceCard(Fragment fragment, boolean animate) {
        boolean flipCards = hideLoadingView();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate && !flipCards) {
            transaction.setCustomAnimations(R.anim.card_flip_left_in, R.anim.card_flip_left_out);
        }

        if (flipCards) {
            transaction.add(R.id.card_container, fragment);
        } else {
            transaction.replace(R.id.card_container, fragment);
        }
        // Unlike commit, this does not throw if the activity has already saved its state; the card
        // change may then be lost if the activity is restored later.
        transaction.commitAllowingStateLoss();
    }

    private void flipCard(Fragment fragment, boolean animate) {
        // Always a replace, with the right-hand flip when animate is set, mirroring the left-hand
        // flip replaceCard uses for front cards; the loading view is left as it is.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out);
        }
        transaction.replace(R.id.card_container, fragment).commitAllowingStateLoss();
    }

    public void updateWeekdaySelector(Calendar date) {
        mWeekDaySelector.updateForDate(date);
    }

    private boolean hideLoadingView() {
        // Reads the visibility before changing it, so the result is true only for the call that
        // first reveals the content and false afterwards, since the view then stays GONE.
        int visibility = mLoadingView.getVisibility();
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        return visibility == View.VISIBLE;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Starting from now keeps the current time of day; only the date fields are replaced.
        // Calendar.set defers recomputation until the next read, so setting all three fields first
        // never passes through an invalid date such as the 31st of a 30-day month.
        Calendar selected = Calendar.getInstance();
        selected.set(Calendar.YEAR, year);
        selected.set(Calendar.MONTH, month);
        selected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The date is stored before refresh so the reload uses it.
        mPresenter.setDate(selected);
        mPresenter.refresh();
    }

    /**
     * Writes either one date or a Monday-to-Sunday range into the date line, then re-syncs the
     * weekday selector.
     */
    private void updateDateText(Calendar calendar, boolean weekSelected) {
        if (weekSelected) {
            // The clones keep the caller's calendar unchanged while moving to the week's Monday
            // and Sunday. The clones treat Monday as the first day of the week, so Sunday always
            // comes after Monday.
            Calendar calendarAux = (Calendar) calendar.clone();
            Calendar calendarAux2 = (Calendar) calendar.clone();
            calendarAux.setFirstDayOfWeek(Calendar.MONDAY);
            calendarAux2.setFirstDayOfWeek(Calendar.MONDAY);

            calendarAux.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            calendarAux2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            // Monday's day without padding, the localized "to" word, then Sunday in full: a week
            // whose Monday is the 8th gives "8 <to> 14 <month> <year>", with the month name
            // following the default locale.
            mDateView.setText(String.format(Locale.getDefault(), "%d %s %s", calendarAux.get(Calendar.DAY_OF_MONTH), getString(R.string.to), sdf.format(calendarAux2.getTime())));
        } else {
            // A single day uses the short month name, e.g. "05 <short month> <year>".
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            mDateView.setText(sdf.format(calendar.getTime()));
        }
        // Uses the caller's calendar, not the Monday or Sunday clones, so the selected day stays
        // the one checked.
        updateWeekdaySelector(calendar);
    }

    /**
     * The front card's details action and the back card's back action both end in the same
     * presenter call, which chooses the card to show next.
     */
    @Override
    public void onDetailsClicked() {
        mPresenter.onCardTapped();
    }

    @Override
    public void onBack() {
        mPresenter.onCardTapped();
    }

    @Override
    public boolean requiresFallRisk() {
        return false;
    }

    /**
     * The extra is added only when resetGoal is true because onCreate tests for its presence, so a
     * stored false would still read as a reset.
     */
    public static Intent createIntent(Context context, boolean resetGoal) {
        Intent intent = new Intent(context, ActivityLevelHomeActivity.class);
        if (resetGoal) {
            intent.putExtra(RESET_GOAL_EXTRA, true);
        }
        // If this screen is already running in the task, the activities above it are closed
        // instead of another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
