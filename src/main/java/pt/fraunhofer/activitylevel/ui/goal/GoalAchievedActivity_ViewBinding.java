/*
 * ButterKnife view binding for GoalAchievedActivity. It assigns the text and medal views and
 * routes taps on the done button to onClickDone until unbind clears them.
 */
package pt.fraunhofer.activitylevel.ui.goal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class GoalAchievedActivity_ViewBinding implements Unbinder {
  private GoalAchievedActivity target;

  private View viewDone;

  public GoalAchievedActivity_ViewBinding(final GoalAchievedActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both looks up and casts the view, throwing with the quoted
    // description if the id is missing or the view has the wrong type.
    target.mGoalText = Utils.findRequiredViewAsType(source, R.id.goal_value_text, "field 'mGoalText'", TextView.class);
    target.mGoalMedal = Utils.findRequiredViewAsType(source, R.id.goal_value_medal, "field 'mGoalMedal'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.done, "method 'onClickDone'");
    viewDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDone();
      }
    });
  }

  @Override
  public void unbind() {
    GoalAchievedActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGoalText = null;
    target.mGoalMedal = null;

    viewDone.setOnClickListener(null);
    viewDone = null;
  }
}
