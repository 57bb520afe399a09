/*
 * Connects ActivityAdvancedSettingsUnits to its inflated layout. The constructor looks up the
 * summary label and both radio buttons by id and writes them into the activity's fields. It also
 * attaches click listeners that forward metric, imperial, save and back clicks to the matching
 * activity handlers, and it keeps each clicked view so unbind can later detach those listeners.
 * unbind nulls the activity's view fields and the kept views, and it can succeed only once.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatRadioButton;

public class ActivityAdvancedSettingsUnits_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private ActivityAdvancedSettingsUnits target;

  private View metricRadioButtonView;

  private View imperialRadioButtonView;

  private View saveButtonView;

  private View backButtonView;

  public ActivityAdvancedSettingsUnits_ViewBinding(final ActivityAdvancedSettingsUnits target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup gets a description, which is used in the error raised when the id is
    // missing or the view has the wrong type.
    target.mTextSummaryUnitSystem = Utils.findRequiredViewAsType(source, R.id.unit_system_label, "field 'mTextSummaryUnitSystem'", TextView.class);
    view = Utils.findRequiredView(source, R.id.metric_system_radio_button, "field 'mMetricRadioBtn' and method 'onMetricSystemClick'");
    target.mMetricRadioBtn = Utils.castView(view, R.id.metric_system_radio_button, "field 'mMetricRadioBtn'", FlatRadioButton.class);
    metricRadioButtonView = view;
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a fast
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMetricSystemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imperial_system_radio_button, "field 'mImperialRadioBtn' and method 'onImperialSystemClick'");
    target.mImperialRadioBtn = Utils.castView(view, R.id.imperial_system_radio_button, "field 'mImperialRadioBtn'", FlatRadioButton.class);
    imperialRadioButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImperialSystemClick();
      }
    });
    // Save and back are only click targets; no field of the activity holds these views.
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'saveChanges'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.saveChanges();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'backAction'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backAction();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityAdvancedSettingsUnits target = this.target;
    // A second call throws instead of running the teardown again on views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextSummaryUnitSystem = null;
    target.mMetricRadioBtn = null;
    target.mImperialRadioBtn = null;

    // Removing the listeners means the views no longer reach the activity through the anonymous
    // listener objects.
    metricRadioButtonView.setOnClickListener(null);
    metricRadioButtonView = null;
    imperialRadioButtonView.setOnClickListener(null);
    imperialRadioButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
