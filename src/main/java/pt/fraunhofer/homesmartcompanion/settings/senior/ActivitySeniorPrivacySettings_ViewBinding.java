/*
 * Connects ActivitySeniorPrivacySettings to its layout for ButterKnife. The constructor finds each
 * required view under the source view, checks its type and stores it in the activity's fields, and
 * it gives only the save button a click listener, which calls saveClick. unbind clears those
 * fields and that listener and can run only once.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatRadioButton;

public class ActivitySeniorPrivacySettings_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which marks the binding as cleared.
   */
  private ActivitySeniorPrivacySettings target;

  /**
   * Kept only so unbind can remove the save button's click listener.
   */
  private View viewSaveButton;

  public ActivitySeniorPrivacySettings_ViewBinding(final ActivitySeniorPrivacySettings target,
      View source) {
    this.target = target;

    View view;
    // Every lookup is required: a missing id or a view of the wrong type throws, naming the field
    // in the description string.
    target.mHideableQuestionsContainer = Utils.findRequiredView(source, R.id.hideable_questions_container, "field 'mHideableQuestionsContainer'");
    target.mRgShareLocation = Utils.findRequiredViewAsType(source, R.id.rgShareLocation, "field 'mRgShareLocation'", RadioGroup.class);
    target.mShareLocationYes = Utils.findRequiredViewAsType(source, R.id.share_location_yes, "field 'mShareLocationYes'", FlatRadioButton.class);
    target.mShareLocationNo = Utils.findRequiredViewAsType(source, R.id.share_location_no, "field 'mShareLocationNo'", FlatRadioButton.class);
    target.mRgSendAlertPhoneProblem = Utils.findRequiredViewAsType(source, R.id.rgSendAlertPhoneProblem, "field 'mRgSendAlertPhoneProblem'", RadioGroup.class);
    target.mPhoneProblemYes = Utils.findRequiredViewAsType(source, R.id.alert_phone_problem_yes, "field 'mPhoneProblemYes'", FlatRadioButton.class);
    target.mPhoneProblemNo = Utils.findRequiredViewAsType(source, R.id.alert_phone_problem_no, "field 'mPhoneProblemNo'", FlatRadioButton.class);
    target.mRgRemoteMenuConfiguration = Utils.findRequiredViewAsType(source, R.id.rgAllowRemoteMainMenuConfiguration, "field 'mRgRemoteMenuConfiguration'", RadioGroup.class);
    target.mAllowConfigurationYes = Utils.findRequiredViewAsType(source, R.id.allow_configuration_yes, "field 'mAllowConfigurationYes'", FlatRadioButton.class);
    target.mAllowConfigurationNo = Utils.findRequiredViewAsType(source, R.id.allow_configuration_no, "field 'mAllowConfigurationNo'", FlatRadioButton.class);
    // The save button is looked up and cast separately because the same view also gets a listener.
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'mSaveButton' and method 'saveClick'");
    target.mSaveButton = Utils.castView(view, R.id.save_btn, "field 'mSaveButton'", FlatButton.class);
    viewSaveButton = view;
    // The debouncing listener drops quick repeat taps, so the activity saves and finishes once per
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivitySeniorPrivacySettings target = this.target;
    // The second unbind call hits this check, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHideableQuestionsContainer = null;
    target.mRgShareLocation = null;
    target.mShareLocationYes = null;
    target.mShareLocationNo = null;
    target.mRgSendAlertPhoneProblem = null;
    target.mPhoneProblemYes = null;
    target.mPhoneProblemNo = null;
    target.mRgRemoteMenuConfiguration = null;
    target.mAllowConfigurationYes = null;
    target.mAllowConfigurationNo = null;
    target.mSaveButton = null;

    // Detaching the listener stops further taps from calling saveClick on an activity that is
    // being torn down.
    viewSaveButton.setOnClickListener(null);
    viewSaveButton = null;
  }
}
