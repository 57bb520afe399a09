/*
 * ButterKnife view binding for ActivityLevelSettingsActivity. The constructor finds each required
 * view in source, assigns the two FlatOptionListElement fields and wires six click targets to the
 * activity's handler methods. Each clicked view is also kept in a field, so unbind can detach its
 * listener and drop the reference, after which the binding rejects a second unbind.
 */
package pt.fraunhofer.activitylevel.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityLevelSettingsActivity_ViewBinding implements Unbinder {
  private ActivityLevelSettingsActivity target;

  private View viewShareWithCaregiverToggle;

  private View viewInactivityDetectionSettingsState;

  private View viewChangeGoal;

  private View viewOnBoarding;

  private View viewSaveBtn;

  private View viewBack;

  /**
   * Utils.findRequiredView throws if an id is missing, and the quoted description naming the field
   * or method goes into that error message. castView does the same when the view is not a
   * FlatOptionListElement.
   */
  public ActivityLevelSettingsActivity_ViewBinding(final ActivityLevelSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    // This view is both a bound field and a click target, so it is looked up once and reused for
    // both.
    view = Utils.findRequiredView(source, R.id.share_with_caregiver_toggle, "field 'mShareWithCaregiverToggle' and method 'onShareWithCaregiverClick'");
    target.mShareWithCaregiverToggle = Utils.castView(view, R.id.share_with_caregiver_toggle, "field 'mShareWithCaregiverToggle'", FlatOptionListElement.class);
    viewShareWithCaregiverToggle = view;
    // DebouncingOnClickListener forwards the click through doClick and filters out repeated clicks
    // in quick succession, so one tap calls onShareWithCaregiverClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareWithCaregiverClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.inactivity_detection_settings_state, "field 'mInactivityDetectionElement' and method 'onInactivityDetectionActionClick'");
    target.mInactivityDetectionElement = Utils.castView(view, R.id.inactivity_detection_settings_state, "field 'mInactivityDetectionElement'", FlatOptionListElement.class);
    viewInactivityDetectionSettingsState = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInactivityDetectionActionClick();
      }
    });
    // The remaining four views are click targets only, and no activity field is assigned for them.
    view = Utils.findRequiredView(source, R.id.change_goal, "method 'changeGoal'");
    viewChangeGoal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeGoal();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_on_boarding, "method 'openOnBoarding'");
    viewOnBoarding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openOnBoarding();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'saveChanges'");
    viewSaveBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveChanges();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backAction();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the target field be cleared first, so a second unbind sees null and
    // throws IllegalStateException.
    ActivityLevelSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShareWithCaregiverToggle = null;
    target.mInactivityDetectionElement = null;

    // Listeners are removed before the view fields are nulled, so the views no longer hold
    // handlers that reference the activity.
    viewShareWithCaregiverToggle.setOnClickListener(null);
    viewShareWithCaregiverToggle = null;
    viewInactivityDetectionSettingsState.setOnClickListener(null);
    viewInactivityDetectionSettingsState = null;
    viewChangeGoal.setOnClickListener(null);
    viewChangeGoal = null;
    viewOnBoarding.setOnClickListener(null);
    viewOnBoarding = null;
    viewSaveBtn.setOnClickListener(null);
    viewSaveBtn = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
