/*
 * Connects a FallRiskSettingsActivity to its inflated layout. The constructor looks up four views
 * by id, assigns the toggle field, and routes each view's clicks to the matching activity method.
 * The views are kept in fields only so that unbind can detach their listeners and release them.
 * Unbind also clears the activity's toggle field.
 */
package pt.fraunhofer.fallrisk.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatOptionListElement;

public class FallRiskSettingsActivity_ViewBinding implements Unbinder {
  private FallRiskSettingsActivity target;

  private View shareToggleView;

  private View backView;

  private View onBoardingView;

  private View saveView;

  public FallRiskSettingsActivity_ViewBinding(final FallRiskSettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the description string names
    // the field or method being bound so the error points to it.
    view = Utils.findRequiredView(source, R.id.share_fall_risk_caregiver, "field 'mShareToggle' and method 'onShareFallRiskClick'");
    target.mShareToggle = Utils.castView(view, R.id.share_fall_risk_caregiver, "field 'mShareToggle'", FlatOptionListElement.class);
    shareToggleView = view;
    // The debouncing listener ignores clicks that arrive before the main thread has handled the
    // previous one, so a double tap cannot toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareFallRiskClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackPressed'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_on_boarding, "method 'openOnBoarding'");
    onBoardingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openOnBoarding();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'onClickSave'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSave();
      }
    });
  }

  @Override
  public void unbind() {
    FallRiskSettingsActivity target = this.target;
    // A second unbind throws, since the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShareToggle = null;

    shareToggleView.setOnClickListener(null);
    shareToggleView = null;
    backView.setOnClickListener(null);
    backView = null;
    onBoardingView.setOnClickListener(null);
    onBoardingView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
