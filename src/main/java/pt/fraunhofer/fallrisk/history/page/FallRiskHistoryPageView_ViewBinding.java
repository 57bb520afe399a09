/*
 * Binds the history fragment's three cards, its spinner and its content layout from the view tree,
 * and wires each card's click to the matching fragment handler; unbind undoes all of this. Each
 * lookup is required, so a missing id or a view of the wrong type throws during binding, with the
 * field named in the message. The card views are kept in their own fields so that unbind can
 * remove the listeners. unbind may run only once, since a second call throws
 * IllegalStateException.
 */
package pt.fraunhofer.fallrisk.history.page;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.fallrisk.history.FallRiskElement;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.spinners.LoadingSpinner;

public class FallRiskHistoryPageView_ViewBinding implements Unbinder {
  private FallRiskHistoryPageView target;

  private View asymmetryCardView;

  private View speedCardView;

  private View activityCardView;

  public FallRiskHistoryPageView_ViewBinding(final FallRiskHistoryPageView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.asymmetry_card, "field 'mAsymmetryCard' and method 'onAsymmetryClick'");
    target.mAsymmetryCard = Utils.castView(view, R.id.asymmetry_card, "field 'mAsymmetryCard'", FallRiskElement.class);
    asymmetryCardView = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // opens the details screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAsymmetryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.speed_card, "field 'mSpeedCard' and method 'onSpeedClick'");
    target.mSpeedCard = Utils.castView(view, R.id.speed_card, "field 'mSpeedCard'", FallRiskElement.class);
    speedCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSpeedClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_card, "field 'mActivityCard' and method 'onActivityClick'");
    target.mActivityCard = Utils.castView(view, R.id.activity_card, "field 'mActivityCard'", FallRiskElement.class);
    activityCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActivityClick();
      }
    });
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'mSpinner'", LoadingSpinner.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.smiles, "field 'mContent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FallRiskHistoryPageView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so a repeated unbind fails the null check above
    // instead of clearing the fields twice.
    this.target = null;

    target.mAsymmetryCard = null;
    target.mSpeedCard = null;
    target.mActivityCard = null;
    target.mSpinner = null;
    target.mContent = null;

    // Removing the listeners drops their references to the fragment, so the card views no longer
    // hold the fragment after unbind.
    asymmetryCardView.setOnClickListener(null);
    asymmetryCardView = null;
    speedCardView.setOnClickListener(null);
    speedCardView = null;
    activityCardView.setOnClickListener(null);
    activityCardView = null;
  }
}
