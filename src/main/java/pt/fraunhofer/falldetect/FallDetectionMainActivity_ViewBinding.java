/*
 * Connects FallDetectionMainActivity to its layout: the constructor finds each required view in
 * the given root, casts it, stores it in the activity's fields, and attaches click listeners that
 * call the matching activity handlers. The four clickable views are also kept here so unbind can
 * detach their listeners. unbind clears the activity fields and these references, and it may run
 * only once because it throws if the target is already null. The click handlers use
 * DebouncingOnClickListener, so a burst of taps triggers a handler once.
 */
package pt.fraunhofer.falldetect;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;
import pt.fraunhofer.smartcompanion.lib.views.FlatRadioButton;

public class FallDetectionMainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a second call.
   */
  private FallDetectionMainActivity target;

  /**
   * The clickable views below are held only so unbind can remove their listeners; the activity
   * keeps no field for save or back.
   */
  private View fallDetectionSwitchView;

  private View sendAlertsToggleView;

  private View saveButtonView;

  private View backButtonView;

  public FallDetectionMainActivity_ViewBinding(final FallDetectionMainActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails fast with this description if the id is missing from the layout, and
    // castView does the same if the view is not a FlatOptionListElement.
    view = Utils.findRequiredView(source, R.id.fall_detection_settings_state, "field 'mFallDetectionSwitchElement' and method 'onFallDetectionSwitchClick'");
    target.mFallDetectionSwitchElement = Utils.castView(view, R.id.fall_detection_settings_state, "field 'mFallDetectionSwitchElement'", FlatOptionListElement.class);
    fallDetectionSwitchView = view;
    // Taps on the switch row go to onFallDetectionSwitchClick, which flips the checkbox itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFallDetectionSwitchClick();
      }
    });
    // These views only need a typed lookup, as they have no click binding here; the activity reads
    // their checked state directly.
    target.mRemovableLayout = Utils.findRequiredViewAsType(source, R.id.removable_content1, "field 'mRemovableLayout'", LinearLayout.class);
    target.mHighSensibilityRadioBtn = Utils.findRequiredViewAsType(source, R.id.high_sensibility_radio_btn, "field 'mHighSensibilityRadioBtn'", FlatRadioButton.class);
    target.mMediumSensibilityRadioBtn = Utils.findRequiredViewAsType(source, R.id.medium_sensibility_radio_btn, "field 'mMediumSensibilityRadioBtn'", FlatRadioButton.class);
    target.mLowSensibilityRadioBtn = Utils.findRequiredViewAsType(source, R.id.low_sensibility_radio_btn, "field 'mLowSensibilityRadioBtn'", FlatRadioButton.class);
    view = Utils.findRequiredView(source, R.id.send_alerts_toggle, "field 'mSendAlertsToggle' and method 'onSendAlertsClick'");
    target.mSendAlertsToggle = Utils.castView(view, R.id.send_alerts_toggle, "field 'mSendAlertsToggle'", FlatOptionListElement.class);
    sendAlertsToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSendAlertsClick();
      }
    });
    // Save and back are bound for clicks only; their views are stored just for unbinding.
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'saveChanges'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveChanges();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backAction();
      }
    });
  }

  @Override
  public void unbind() {
    FallDetectionMainActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, because target is cleared on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFallDetectionSwitchElement = null;
    target.mRemovableLayout = null;
    target.mHighSensibilityRadioBtn = null;
    target.mMediumSensibilityRadioBtn = null;
    target.mLowSensibilityRadioBtn = null;
    target.mSendAlertsToggle = null;

    // Removing listeners before dropping the references stops the views from calling into an
    // activity whose fields are now null.
    fallDetectionSwitchView.setOnClickListener(null);
    fallDetectionSwitchView = null;
    sendAlertsToggleView.setOnClickListener(null);
    sendAlertsToggleView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
