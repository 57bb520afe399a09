/*
 * Decides, for each child of a RecyclerView, whether the inherited divider decoration draws a
 * divider. Header, add, plain-text and summary rows never get one. Other rows get none when the
 * child found at that index holds an add row.
 */
package pt.fraunhofer.medication.ui.management.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import pt.fraunhofer.smartcompanion.lib.views.recycler.AvatarHolder;
import pt.fraunhofer.smartcompanion.lib.views.recycler.AddFieldHolder;
import pt.fraunhofer.smartcompanion.lib.views.recycler.DividerDecoration;

public class DividerFilter extends DividerDecoration {

    public DividerFilter(final int layoutId) {
        super(layoutId);
    }

    @Override
    protected boolean shouldDrawDivider(final int position, final View view, final RecyclerView parent) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        // These four holder types get no divider at any position.
        if (viewHolder instanceof AvatarHolder || viewHolder instanceof AddFieldHolder || viewHolder instanceof PlainTextHolder || viewHolder instanceof ScheduleSummaryHolder) {
            return false;
        }

        // At position 0, or when no child view exists at that index, the final return draws the
        // divider.
        if (position > 0) {
            View previousView = parent.getChildAt(position);
            if (previousView != null) {
                viewHolder = parent.getChildViewHolder(previousView);
                return !(viewHolder instanceof AddFieldHolder);
            }
        }

        return true;
    }
}
