/*
 * Item decoration for a RecyclerView that draws a divider drawable under each child currently
 * attached. The drawable comes either from the theme's listDivider attribute or from a resource
 * id. Each divider spans the parent's width minus its left and right padding.
 */
package pt.fraunhofer.homesmartcompanion.settings.senior.wifi.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import o.ufe91;

public class WifiListDivider extends RecyclerView.aux {

    /**
     * A one-element array, so the single attribute is read back at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private final Drawable mDivider;

    /**
     * Default divider will be used
     */
    public WifiListDivider(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        // Returns the TypedArray to the framework for reuse; the drawable has already been read
        // out of it.
        styledAttributes.recycle();
    }

    /**
     * Custom divider will be used
     */
    public WifiListDivider(Context context, int resId) {
        mDivider = ufe91.ˏ(context, resId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.auX state) {
        // The horizontal bounds depend only on the parent, so every divider gets the same left and
        // right edges.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.u141d params = (RecyclerView.u141d) child.getLayoutParams();
            // Example: a child with bottom 120 and bottomMargin 8, and a drawable with intrinsic
            // height 2, gets a divider from 128 to 130.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
