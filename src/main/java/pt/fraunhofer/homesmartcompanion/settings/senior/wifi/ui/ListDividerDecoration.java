/*
 * Draws the theme's list divider drawable as a horizontal line beneath each visible RecyclerView
 * child. Each line spans the parent's width minus its left and right padding. The drawable is
 * resolved once, at construction, from android.R.attr.listDivider and reused on every draw pass.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };
    private final Drawable divider;

    /**
     * Default divider will be used
     */
    public ListDividerDecoration(Context context) {
        // Reads the single listDivider attribute from the current theme; the TypedArray must be
        // recycled after use.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider begins just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height. No item offsets are reserved for it.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

}
