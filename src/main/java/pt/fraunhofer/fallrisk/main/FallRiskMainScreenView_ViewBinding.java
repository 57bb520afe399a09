/*
 * Connects FallRiskMainScreenView's annotated fields and its history click handler to views in the
 * inflated layout, and undoes this in unbind. The constructor looks up each view by id and writes
 * it straight into the activity's package-private fields. It fails if a required view is missing
 * or has the wrong type. The history button's listener calls historyClick; unbind clears the
 * fields and that listener, and may run only once.
 */
package pt.fraunhofer.fallrisk.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatMeter;
import pt.fraunhofer.smartcompanion.lib.views.FlatRoundButton;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class FallRiskMainScreenView_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which marks this binding as cleared.
   */
  private FallRiskMainScreenView target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  private View historyButtonView;

  public FallRiskMainScreenView_ViewBinding(final FallRiskMainScreenView target, View source) {
    this.target = target;

    View view;
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.activity_header, "field 'mHeader'", ActivityHeader.class);
    target.mLevelMeter = Utils.findRequiredViewAsType(source, R.id.fall_risk_meter, "field 'mLevelMeter'", FlatMeter.class);
    target.mRiskMessage = Utils.findRequiredViewAsType(source, R.id.risk_label, "field 'mRiskMessage'", TextView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'mLoading'", LoadingSpinner.class);
    target.mActionButton = Utils.findRequiredViewAsType(source, R.id.action, "field 'mActionButton'", FlatRoundButton.class);
    // The history button is looked up only as a click target; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.fall_risk_history_button, "method 'historyClick'");
    historyButtonView = view;
    // DebouncingOnClickListener ignores a second tap that arrives before the first has been
    // handled, so a quick double tap calls historyClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.historyClick();
      }
    });
  }

  @Override
  public void unbind() {
    FallRiskMainScreenView target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeader = null;
    target.mLevelMeter = null;
    target.mRiskMessage = null;
    target.mLoading = null;
    target.mActionButton = null;

    // Removes the listener so the detached button no longer refers to the activity.
    historyButtonView.setOnClickListener(null);
    historyButtonView = null;
  }
}
