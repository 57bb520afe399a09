/*
 * Paints a divider drawable across the padded width of a RecyclerView, under rows of the contact
 * details list whose view holder types come from ContactDetailsAdapter. onDraw runs before the
 * item views are drawn. It walks the attached children, measures each child's bottom edge, and
 * asks shouldDrawDivider whether that child gets a divider. shouldDrawDivider decides from the
 * child's own holder type and the holder type of the next attached child.
 */
package pt.fraunhofer.contacts.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import pt.fraunhofer.contacts.details.ContactDetailsAdapter;

/**
 * Draws a divider below list items, skipping avatar and add-field rows.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;

    /**
     * Uses the given drawable as divider.
     */
    public DividerItemDecoration(final Context context, final int drawableId) {
        // The drawable's intrinsic height sets the divider thickness, so the drawable must define
        // one.
        this.divider = ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        // Left and right respect the list's padding, so dividers line up with the content.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops one short of the last attached child, so no divider is drawn under the bottom-most
        // row on screen.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);

            // i + 1 is the index of the next attached child, which shouldDrawDivider checks for an
            // add-field row.
            if (shouldDrawDivider(i + 1, child, parent)) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                // Placed just below the child's bottom margin. Positions come from the laid-out
                // child, so dividers move with scrolling.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + this.divider.getIntrinsicHeight();
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(c);
            }
        }
    }

    private boolean shouldDrawDivider(final int position, final View view, final RecyclerView parent) {

        // don't draw divider for these
        final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        if (holder instanceof ContactDetailsAdapter.AvatarViewHolder ||
                holder instanceof ContactDetailsAdapter.AddFieldViewHolder) {
            return false;
        }

        // don't draw divider before AddField
        if (position > 0) {
            // position is an index among currently attached views, not an adapter position.
            final View nextView = parent.getChildAt(position);
            if (nextView != null) {
                if (parent.getChildViewHolder(nextView) instanceof ContactDetailsAdapter.AddFieldViewHolder) {
                    return false;
                }
            }
        }

        // draw divider for the rest
        return true;
    }
}
