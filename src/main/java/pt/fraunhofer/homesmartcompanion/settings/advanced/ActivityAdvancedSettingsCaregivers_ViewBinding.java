/*
 * Wires the caregiver settings screen to its layout. The constructor looks up each required view
 * under source, stores it on the target activity, and attaches a DebouncingOnClickListener that
 * forwards the click to the matching target method. unbind later undoes all of it. The binder
 * keeps its own references to the six clickable views, so their listeners can still be detached
 * after the target's fields are cleared.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.advanced.views.TextWithSummaryView;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class ActivityAdvancedSettingsCaregivers_ViewBinding implements Unbinder {
  /**
   * Activity whose fields and handlers are bound; unbind sets this to null, which is how a
   * repeated unbind is detected.
   */
  private ActivityAdvancedSettingsCaregivers target;

  private View mainCaregiverView;

  private View secondCaregiverView;

  private View thirdCaregiverView;

  private View changeCallCenterView;

  private View callCenterStateView;

  private View cascadingAlarmsView;

  public ActivityAdvancedSettingsCaregivers_ViewBinding(final ActivityAdvancedSettingsCaregivers target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception quoting the description string if the id is absent
    // from source, so a layout without this view breaks at binding time rather than at click time.
    view = Utils.findRequiredView(source, R.id.main_caregiver, "field 'mMainView' and method 'clickMainCaregiver'");
    target.mMainView = view;
    mainCaregiverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickMainCaregiver();
      }
    });
    // The second_caregiver view is stored in mFirstOptView, and further down the third_caregiver
    // view goes to mSecondOptView.
    view = Utils.findRequiredView(source, R.id.second_caregiver, "field 'mFirstOptView' and method 'clickSecondCaregiver'");
    target.mFirstOptView = view;
    secondCaregiverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSecondCaregiver();
      }
    });
    view = Utils.findRequiredView(source, R.id.third_caregiver, "field 'mSecondOptView' and method 'clickThirdCaregiver'");
    target.mSecondOptView = view;
    thirdCaregiverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickThirdCaregiver();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_call_center, "field 'mChangeCallCenter' and method 'changeCallCenterClick'");
    // castView checks that the found view is a TextWithSummaryView before assigning it and fails
    // with the field name if not. The listener still gets the clicked view, which
    // changeCallCenterClick receives as its argument.
    target.mChangeCallCenter = Utils.castView(view, R.id.change_call_center, "field 'mChangeCallCenter'", TextWithSummaryView.class);
    changeCallCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeCallCenterClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_center_state, "field 'mCallCenterState' and method 'onCallCenterStateClick'");
    target.mCallCenterState = Utils.castView(view, R.id.call_center_state, "field 'mCallCenterState'", FlatOptionListElement.class);
    callCenterStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallCenterStateClick();
      }
    });
    // The call center layout is only looked up and type-checked, with no click handler, so unbind
    // has no listener to remove for it.
    target.mCallCenterLayout = Utils.findRequiredViewAsType(source, R.id.call_center_layout, "field 'mCallCenterLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.use_cascading_alarms, "field 'mCascadingAlarms' and method 'onCascadingAlarmsStateClick'");
    target.mCascadingAlarms = Utils.castView(view, R.id.use_cascading_alarms, "field 'mCascadingAlarms'", FlatOptionListElement.class);
    cascadingAlarmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCascadingAlarmsStateClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityAdvancedSettingsCaregivers target = this.target;
    // Because target is cleared first, any later call to unbind lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainView = null;
    target.mFirstOptView = null;
    target.mSecondOptView = null;
    target.mChangeCallCenter = null;
    target.mCallCenterState = null;
    target.mCallCenterLayout = null;
    target.mCascadingAlarms = null;

    // Listeners are removed through the binder's own view references, since the target fields were
    // nulled just above.
    mainCaregiverView.setOnClickListener(null);
    mainCaregiverView = null;
    secondCaregiverView.setOnClickListener(null);
    secondCaregiverView = null;
    thirdCaregiverView.setOnClickListener(null);
    thirdCaregiverView = null;
    changeCallCenterView.setOnClickListener(null);
    changeCallCenterView = null;
    callCenterStateView.setOnClickListener(null);
    callCenterStateView = null;
    cascadingAlarmsView.setOnClickListener(null);
    cascadingAlarmsView = null;
  }
}
