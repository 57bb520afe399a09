/*
 * Radio button for one weekday that can report three custom drawable states, completed,
 * current_day and future_day, so a state-list resource can style each day. The setters keep
 * completed and futureDay from both being true: setting one true clears the other, while setting
 * one false leaves the other as it is.
 */
package pt.fraunhofer.activitylevel.ui.home;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import pt.fraunhofer.homesmartcompanion.R;

public class WeekdayRadioButton extends AppCompatRadioButton {
    private static final int[] COMPLETED_STATE_SET = {R.attr.completed};
    private boolean completed = false;

    private static final int[] CURRENT_DAY_STATE_SET = {R.attr.current_day};
    // Never set to true, only cleared by the other states
    private boolean currentDay = false;

    private static final int[] FUTURE_DAY_STATE_SET = {R.attr.future_day};
    private boolean futureDay = false;

    public WeekdayRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserve room for the three custom states
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        if (completed) {
            mergeDrawableStates(drawableState, COMPLETED_STATE_SET);
        }

        if (currentDay) {
            mergeDrawableStates(drawableState, CURRENT_DAY_STATE_SET);
        }

        if (futureDay) {
            mergeDrawableStates(drawableState, FUTURE_DAY_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Pass refresh as false to batch changes; the new look appears only once refreshDrawableState
     * runs, which calls onCreateDrawableState again.
     */
    public void setCompleted(boolean isCompleted, boolean refresh) {
        completed = isCompleted;
        if (completed) {
            currentDay = false;
            futureDay = false;
        }
        if (refresh) {
            refreshDrawableState();
        }
    }

    /**
     * Mirror of setCompleted: a true future state clears completed, and false leaves it unchanged.
     */
    public void setFutureDay(boolean isFuture, boolean refresh) {
        futureDay = isFuture;
        if (futureDay) {
            completed = false;
            currentDay = false;
        }
        if (refresh) {
            refreshDrawableState();
        }
    }
}
