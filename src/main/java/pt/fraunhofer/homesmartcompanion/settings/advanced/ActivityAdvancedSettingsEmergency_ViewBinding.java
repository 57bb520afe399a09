/*
 * Binds the emergency settings screen. The save button and the number element are stored on the
 * target with their types checked, the number label is stored without a listener, and the back
 * view only gets a click handler. Each clickable view gets a DebouncingOnClickListener that calls
 * the matching target method. unbind nulls the three fields, detaches the three listeners, and
 * throws if the bindings were already cleared.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsEmergency_ViewBinding implements Unbinder {
  private ActivityAdvancedSettingsEmergency target;

  private View saveButtonView;

  private View emergencyNumberView;

  private View backView;

  public ActivityAdvancedSettingsEmergency_ViewBinding(final ActivityAdvancedSettingsEmergency target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'mSaveButton' and method 'saveClick'");
    target.mSaveButton = Utils.castView(view, R.id.save_btn, "field 'mSaveButton'", FlatButton.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveClick();
      }
    });
    // findRequiredViewAsType combines the lookup and the type check, failing if second_label is
    // missing or is not a TextView.
    target.mCurrentEmergencyNumber = Utils.findRequiredViewAsType(source, R.id.second_label, "field 'mCurrentEmergencyNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.emergency_number_element, "field 'mEmergencyNumberLayout' and method 'onEmergencyNrClick'");
    target.mEmergencyNumberLayout = Utils.castView(view, R.id.emergency_number_element, "field 'mEmergencyNumberLayout'", FlatOptionListElement.class);
    emergencyNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEmergencyNrClick();
      }
    });
    // The back view has no target field, so the binder's backView is the only reference used to
    // remove its listener in unbind.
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
    ActivityAdvancedSettingsEmergency target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSaveButton = null;
    target.mCurrentEmergencyNumber = null;
    target.mEmergencyNumberLayout = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    emergencyNumberView.setOnClickListener(null);
    emergencyNumberView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
