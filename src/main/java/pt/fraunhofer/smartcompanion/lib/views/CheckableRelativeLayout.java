/*
 * A RelativeLayout that acts as one checkable item. After inflation it collects every Checkable
 * among its descendants, and setChecked or toggle pushes the same state to all of them. setChecked
 * notifies the registered listener but toggle does not. While setCheckable(false) is in effect,
 * both calls are ignored and the current state stays.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean checked;
    private boolean checkable = true;
    /**
     * Filled only in onFinishInflate, so views added afterwards are not kept in step.
     */
    private List<Checkable> checkables;
    private OnCheckedChangeListener listener;

    public CheckableRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initState(attributeSet);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initState(attributeSet);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Only if this view is checkable, it will be checked
        if (!checkable) return;

        checked = isChecked;
        for (Checkable checkable : checkables) {
            checkable.setChecked(isChecked);
        }

        if (listener != null) {
            // Notified on every call, even when the state is unchanged.
            listener.onCheckedChanged(this, isChecked);
        }
    }

    @Override
    public void toggle() {
        // Only if this view is checkable, it will be checked
        if (!checkable) return;

        // Each child is set to the new value, and the listener is not notified.
        checked = !checked;
        // Children take the new value, so they stay in step with this layout.
        for (Checkable checkable : checkables) {
            checkable.setChecked(checked);
        }
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Recursively find all Checkables
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            collectCheckables(getChildAt(i));
        }
    }

    private void initState(AttributeSet attributeSet) {
        // The attribute set is not read, so the layout always starts unchecked and checkable.
        checked = false;
        checkables = new ArrayList<>(5);
    }

    private void collectCheckables(View view) {
        if (view instanceof Checkable) {
            checkables.add((Checkable) view);
        }

        if (view instanceof ViewGroup) {
            // Recursive call
            final ViewGroup viewGroup = (ViewGroup) view;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                collectCheckables(viewGroup.getChildAt(i));
            }
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableRelativeLayout view, boolean isChecked);
    }
}
