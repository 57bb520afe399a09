/*
 * Launcher card that shows today's activity goal progress as an icon, a label and a progress bar.
 * SummaryPresenter reads the figures off the main thread and calls back one of the three show
 * methods, which set the icon and label and then share updateProgress. The presenter runs on every
 * resume and on every activity event from the Mover algorithms while the fragment is resumed;
 * onPause cancels it and removes the listener.
 */
package pt.fraunhofer.mover.ui.views.summaries;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

import pt.fraunhofer.activitylevel.data.ActivityLevelStore;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.mover.algorithms.adl.ActivityMetrics;
import pt.fraunhofer.mover.algorithms.listeners.ActivityListener;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadExecutor;
import pt.fraunhofer.smartcompanion.lib.executor.BackgroundExecutor;

public class MoverLauncherWidgetFragment extends Fragment implements ActivityListener, SummaryPresenter.SummaryView {
    @BindView(R.id.goal_type_icon)
    ImageView mGoalTypeIcon;
    @BindView(R.id.goal_progress_bar)
    ProgressBar mGoalProgressBar;
    @BindView(R.id.goal_label)
    TextView mGoalLabel;


    private SummaryPresenter summaryPresenter;
    private Drawable progressDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mover_launcher_widget, container, false);
        ButterKnife.bind(this, root);
        // Loaded once per view and reused for every progress update.
        progressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.mover_blue_progress_bar);
        // Created after the views are bound, with this fragment as the view the presenter reports
        // to.
        summaryPresenter = new SummaryPresenter(
                BackgroundExecutor.getInstance(),
                MainThreadExecutor.getInstance(),
                new ActivityLevelStore(getContext(),
                        SettingsManager.getInstance().getRepository().getActivityMonitoringSettings()),
                this
        );

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        summaryPresenter.execute();
        try {
            Mover.getInstance().getActivityMonitor().getAlgorithms().addListener(this);
        } catch (MoverNotCreatedException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A run still in progress skips its post once it reaches a cancelled check.
        summaryPresenter.markCancelled();
        try {
            Mover.getInstance().getActivityMonitor().getAlgorithms().removeListener(this);
        } catch (MoverNotCreatedException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onActivity(ActivityMetrics metrics) {
        summaryPresenter.execute();
    }

    @Override
    public void showSteps(int value, int goal) {
        // Results arrive through a posted runnable that can run after the fragment is detached;
        // isAdded skips the update then.
        if (isAdded()) {
            mGoalTypeIcon.setImageResource(R.drawable.ic_activity_steps_front);
            // Value 3500 and goal 5000 give "3500/5000" followed by a space and the lower-cased
            // unit string.
            mGoalLabel.setText(String.format(Locale.getDefault(), "%d/%d %s", value, goal, getString(R.string.activity_level_steps).toLowerCase()));
            updateProgress(value, goal);
        }
    }

    @Override
    public void showCalories(int value, int goal) {
        if (isAdded()) {
            mGoalTypeIcon.setImageResource(R.drawable.ic_activity_calories_front);
            mGoalLabel.setText(String.format(Locale.getDefault(), "%d/%d %s", value, goal, getString(R.string.kcal).toLowerCase()));
            updateProgress(value, goal);
        }
    }

    @Override
    public void showVigorous(int value, int goal) {
        if (isAdded()) {
            mGoalTypeIcon.setImageResource(R.drawable.ic_activity_vigorous_front);
            // Percentage of the goal, rounded and capped at 100: value 45 with goal 60 gives 75,
            // and value 90 with goal 60 gives 150, shown as 100.
            int progress = (int) Math.round(((double) value / (double) goal * 100));
            if (progress > 100) {
                progress = 100;
            }
            mGoalLabel.setText(String.format(Locale.getDefault(), "%d%s", progress, "%"));
            updateProgress(value, goal);
        }
    }


    private void updateProgress(int value, int goal) {
        if (isAdded()) {
            mGoalProgressBar.setProgressDrawable(progressDrawable);
            // The max is the goal itself, so value and goal need no scaling; ProgressBar clamps a
            // value above the goal to a full bar.
            mGoalProgressBar.setMax(goal);

            // The animated setProgress overload exists only from API level 24 (N).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mGoalProgressBar.setProgress(value, true);
            } else {
                mGoalProgressBar.setProgress(value);
            }
        }
    }
}
