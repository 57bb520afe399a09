/*
 * Binds the onboarding activity's pager and its three buttons to the inflated layout, wires each
 * button's click to its handler, and clears everything again in unbind. Each button is looked up
 * once and used both as the typed field and as the click target. Its plain View reference is kept
 * so unbind can remove the listener. A missing or mistyped view fails at bind time rather than on
 * first use.
 */
package pt.fraunhofer.fallrisk.onboarding;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.NonSwipeableViewPager;

public class FallRiskOnBoardingActivity_ViewBinding implements Unbinder {
  private FallRiskOnBoardingActivity target;

  private View previousButtonView;

  private View nextButtonView;

  private View doneButtonView;

  public FallRiskOnBoardingActivity_ViewBinding(final FallRiskOnBoardingActivity target,
      View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", NonSwipeableViewPager.class);
    // The previous button is routed to onBackPressed, so it behaves exactly like system back.
    view = Utils.findRequiredView(source, R.id.previous_button, "field 'mPreviousButton' and method 'onBackPressed'");
    // castView checks that the view found is a Button before storing it in the field.
    target.mPreviousButton = Utils.castView(view, R.id.previous_button, "field 'mPreviousButton'", Button.class);
    previousButtonView = view;
    // Debounced like the other buttons, so a fast double tap moves back only one page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onClickNext'");
    target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNext();
      }
    });
    // The done button calls onClickDone, which saves the flag and finishes with RESULT_OK.
    view = Utils.findRequiredView(source, R.id.done, "field 'mDoneButton' and method 'onClickDone'");
    target.mDoneButton = Utils.castView(view, R.id.done, "field 'mDoneButton'", Button.class);
    doneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDone();
      }
    });
  }

  @Override
  public void unbind() {
    FallRiskOnBoardingActivity target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPreviousButton = null;
    target.mNextButton = null;
    target.mDoneButton = null;

    // Each listener is removed so the detached buttons no longer refer to the activity.
    previousButtonView.setOnClickListener(null);
    previousButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
  }
}
