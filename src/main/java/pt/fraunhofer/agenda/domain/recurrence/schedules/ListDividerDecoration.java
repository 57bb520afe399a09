/*
 * Draws a horizontal divider under rows of the schedule list, spanning the list's padded width and
 * as tall as the drawable's intrinsic height. Each row's divider is decided from the view holder
 * types of ScheduleListAdapter, so header and add rows stay undivided.
 */
package pt.fraunhofer.agenda.domain.recurrence.schedules;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private final Drawable divider;

    /**
     * The drawable is loaded once from the given resource and reused for every divider; only its
     * bounds change on each draw.
     */
    public ListDividerDecoration(final Context context, final int drawableResId) {
        divider = ContextCompat.getDrawable(context, drawableResId);
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops one short of the last visible child, so nothing is drawn after the final row; with
        // a header, two schedules and the add row, only i = 1 gets a divider.
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);
            if (shouldDrawDivider(i+1, child, parent)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Here i is the index of the following child; a divider is suppressed below a header or add
     * row, and above the add row.
     */
    private boolean shouldDrawDivider(final int i, final View child, final RecyclerView parent) {
        final RecyclerView.ViewHolder childViewHolder = parent.getChildViewHolder(child);
        if(childViewHolder instanceof ScheduleListAdapter.HeaderHolder || childViewHolder instanceof ScheduleListAdapter.AddFieldHolder){
            return false;
        }
        if(i > 0){
            final View innerChild = parent.getChildAt(i);
            if(innerChild != null) {
                final RecyclerView.ViewHolder innerChildViewHolder = parent.getChildViewHolder(innerChild);
                if (innerChildViewHolder instanceof ScheduleListAdapter.AddFieldHolder) {
                    return false;
                }
            }
        }
        return true;
    }
}
