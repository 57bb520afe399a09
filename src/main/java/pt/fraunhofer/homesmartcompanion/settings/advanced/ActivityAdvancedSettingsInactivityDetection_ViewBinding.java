/*
 * Connects the inactivity settings activity to its layout. The constructor looks up each view by
 * id in the source view, stores the ones the activity declares into its fields, and attaches a
 * DebouncingOnClickListener that forwards each tap to the matching activity method. Each clickable
 * view is also kept in a field here so that unbind can detach its listener. unbind clears the
 * activity's fields and these listeners, and it may run only once per binding; a second call
 * throws IllegalStateException.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsInactivityDetection_ViewBinding implements Unbinder {
  /**
   * This field is null after unbind, and the guard in unbind relies on that.
   */
  private ActivityAdvancedSettingsInactivityDetection target;

  private View inactivityDetectionStateView;
  private View alertFrequencyView;
  private View activeDaytimeView;
  private View sendAlertsView;
  private View napDetectionView;
  private View napTimeView;
  private View saveButtonView;
  private View backView;

  public ActivityAdvancedSettingsInactivityDetection_ViewBinding(
      final ActivityAdvancedSettingsInactivityDetection target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout; the description string names
    // the field and method for that error.
    view = Utils.findRequiredView(source, R.id.inactivity_detection_settings_state, "field 'mInactivityDetectionStateElement' and method 'onInactivityDetectionClick'");
    target.mInactivityDetectionStateElement = Utils.castView(view, R.id.inactivity_detection_settings_state, "field 'mInactivityDetectionStateElement'", FlatOptionListElement.class);
    inactivityDetectionStateView = view;
    // DebouncingOnClickListener ignores further taps until it re-enables itself after a handled
    // one, so a quick double tap does not launch a dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInactivityDetectionClick();
      }
    });
    // The removable sections only need a typed lookup, since they have no click handler.
    target.mRemovableLayout1 = Utils.findRequiredViewAsType(source, R.id.removable_content1, "field 'mRemovableLayout1'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.alert_frequency_element, "field 'mAlertFrequencyElement' and method 'onAlertFrequencyClick'");
    target.mAlertFrequencyElement = Utils.castView(view, R.id.alert_frequency_element, "field 'mAlertFrequencyElement'", FlatOptionListElement.class);
    alertFrequencyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAlertFrequencyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.active_day_time_element, "field 'mActiveDaytimeElement' and method 'onDaytimeClick'");
    target.mActiveDaytimeElement = Utils.castView(view, R.id.active_day_time_element, "field 'mActiveDaytimeElement'", FlatOptionListElement.class);
    activeDaytimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDaytimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_alerts_toggle, "field 'mSendAlertsToggle' and method 'onSendAlertsClick'");
    target.mSendAlertsToggle = Utils.castView(view, R.id.send_alerts_toggle, "field 'mSendAlertsToggle'", FlatOptionListElement.class);
    sendAlertsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendAlertsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.naps_settings_state, "field 'mNapDetectionState' and method 'onNapDetectionClick'");
    target.mNapDetectionState = Utils.castView(view, R.id.naps_settings_state, "field 'mNapDetectionState'", FlatOptionListElement.class);
    napDetectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNapDetectionClick();
      }
    });
    target.mRemovableLayout2 = Utils.findRequiredViewAsType(source, R.id.removable_content2, "field 'mRemovableLayout2'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.nap_time_element, "field 'mNapTimeElement' and method 'onNaptimeClick'");
    target.mNapTimeElement = Utils.castView(view, R.id.nap_time_element, "field 'mNapTimeElement'", FlatOptionListElement.class);
    napTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNaptimeClick();
      }
    });
    // Save and back have listeners but no activity fields, so only the local view references are
    // kept, for unbind to use.
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'saveChanges'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveChanges();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backAction();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityAdvancedSettingsInactivityDetection target = this.target;
    // Guards against a second unbind, which would otherwise find the view fields already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInactivityDetectionStateElement = null;
    target.mRemovableLayout1 = null;
    target.mAlertFrequencyElement = null;
    target.mActiveDaytimeElement = null;
    target.mSendAlertsToggle = null;
    target.mNapDetectionState = null;
    target.mRemovableLayout2 = null;
    target.mNapTimeElement = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // activity after unbind.
    inactivityDetectionStateView.setOnClickListener(null);
    inactivityDetectionStateView = null;
    alertFrequencyView.setOnClickListener(null);
    alertFrequencyView = null;
    activeDaytimeView.setOnClickListener(null);
    activeDaytimeView = null;
    sendAlertsView.setOnClickListener(null);
    sendAlertsView = null;
    napDetectionView.setOnClickListener(null);
    napDetectionView = null;
    napTimeView.setOnClickListener(null);
    napTimeView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
