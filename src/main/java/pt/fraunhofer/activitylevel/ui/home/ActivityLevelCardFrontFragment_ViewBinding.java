/*
 * Connects the front-card fragment's annotated fields and its details click handler to views in
 * the inflated layout, and reverses that on unbind. The constructor assigns each required view to
 * its field and installs a debounced listener on the details view. unbind clears the fields and
 * that listener, and throws if it is called twice.
 */
package pt.fraunhofer.activitylevel.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.CircularSeekBar;

public class ActivityLevelCardFrontFragment_ViewBinding implements Unbinder {
  private ActivityLevelCardFrontFragment target;

  /**
   * Kept so that unbind can detach the listener it installed.
   */
  private View detailsButton;

  public ActivityLevelCardFrontFragment_ViewBinding(final ActivityLevelCardFrontFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or, for the typed lookups, if the view is not of the
    // given class.
    target.mChart = Utils.findRequiredViewAsType(source, R.id.circular_chart, "field 'mChart'", CircularSeekBar.class);
    target.mUnitView = Utils.findRequiredViewAsType(source, R.id.unit, "field 'mUnitView'", TextView.class);
    target.mGoalView = Utils.findRequiredViewAsType(source, R.id.goal, "field 'mGoalView'", TextView.class);
    target.mIconGoalView = Utils.findRequiredViewAsType(source, R.id.goal_icon, "field 'mIconGoalView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.card_title, "field 'mTitleView'", TextView.class);
    target.mVigorousActivityView = Utils.findRequiredViewAsType(source, R.id.vigorous_activity_minutes, "field 'mVigorousActivityView'", TextView.class);
    target.mModerateActivityMinutes = Utils.findRequiredViewAsType(source, R.id.moderate_activity_minutes, "field 'mModerateActivityMinutes'", TextView.class);
    target.mDailyDataContainer = Utils.findRequiredView(source, R.id.daily_data, "field 'mDailyDataContainer'");
    target.mActivityDataContainer = Utils.findRequiredView(source, R.id.activity_data, "field 'mActivityDataContainer'");
    view = Utils.findRequiredView(source, R.id.details, "method 'onClickDetails'");
    detailsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDetails();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityLevelCardFrontFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChart = null;
    target.mUnitView = null;
    target.mGoalView = null;
    target.mIconGoalView = null;
    target.mTitleView = null;
    target.mVigorousActivityView = null;
    target.mModerateActivityMinutes = null;
    target.mDailyDataContainer = null;
    target.mActivityDataContainer = null;

    // Dropping the listener releases the view's reference to the fragment, held through the
    // anonymous class.
    detailsButton.setOnClickListener(null);
    detailsButton = null;
  }
}
