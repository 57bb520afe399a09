/*
 * Connects the onboarding steps activity's pager and three buttons to its layout and routes their
 * clicks to the activity's navigation methods. Each button is looked up once, cast into its field
 * and given a debounced listener, and the view is kept so unbind can later detach the listener.
 * unbind clears the fields and listeners and can run only once.
 */
package pt.fraunhofer.activitylevel.ui.onboarding;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.NonSwipeableViewPager;

public class ActivityLevelOnBoardingStepsActivity_ViewBinding implements Unbinder {
    private ActivityLevelOnBoardingStepsActivity target;

    private View previousButton;
    private View nextButton;
    private View doneButton;

    public ActivityLevelOnBoardingStepsActivity_ViewBinding(final ActivityLevelOnBoardingStepsActivity target, View source) {
        this.target = target;

        View view;
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", NonSwipeableViewPager.class);
        // One lookup serves both the field and the click handler; castView checks that the view
        // really is a Button.
        view = Utils.findRequiredView(source, R.id.previous_button, "field 'mPreviousButton' and method 'onBackPressed'");
        target.mPreviousButton = Utils.castView(view, R.id.previous_button, "field 'mPreviousButton'", Button.class);
        previousButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Previous is routed to onBackPressed, so tapping it acts like the system back
                // key, including cancelling on the first page.
                target.onBackPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onNextPressed'");
        target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", Button.class);
        nextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.done, "field 'mDoneButton' and method 'onClickDone'");
        target.mDoneButton = Utils.castView(view, R.id.done, "field 'mDoneButton'", Button.class);
        doneButton = view;
        // Debouncing keeps a quick double tap on Done from running it twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDone();
            }
        });
    }

    @Override
    public void unbind() {
        ActivityLevelOnBoardingStepsActivity target = this.target;
        // target is checked and nulled first, so a second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mPreviousButton = null;
        target.mNextButton = null;
        target.mDoneButton = null;

        // Detaching the listeners drops the views' last path back to the activity.
        previousButton.setOnClickListener(null);
        previousButton = null;
        nextButton.setOnClickListener(null);
        nextButton = null;
        doneButton.setOnClickListener(null);
        doneButton = null;
    }
}
