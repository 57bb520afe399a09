package pt.fraunhofer.smartcompanion.lib.views.recycler;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider under each visible child, except avatar and add-field rows and rows directly
 * above an add-field row.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	private Drawable divider = null;
	/**
	 * -1 means no drawable resource is loaded in the draw pass.
	 */
	private final int dividerResId;

	public DividerDecoration(int dividerResId) {
		this.dividerResId = dividerResId;
	}

	/**
	 * The drawable is reloaded on each pass when a resource id is given. Each divider spans the
	 * parent's width inside its padding.
	 */
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		if (dividerResId != -1) {
			divider = ContextCompat.getDrawable(parent.getContext(), dividerResId);
		}
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			// the position passed on is the one of the following child
			boolean visible = shouldDrawDivider(i + 1, child, parent);
			if (!visible)
			    continue;

			RecyclerView.LayoutParams params =
					(RecyclerView.LayoutParams) child.getLayoutParams();

			// Placed below the bottom margin and offset by the child's translation, so it moves
			// with animating rows.
			int top = child.getBottom() + params.bottomMargin +
					(int) child.getTranslationY();
			int bottom = top + divider.getIntrinsicHeight();

			// Fades with the row, e.g. child alpha 0.5 gives 127.
			divider.setAlpha((int) (child.getAlpha() * 255.0f));
			divider.setBounds(left + (int) child.getTranslationX(), top, right + (int) child.getTranslationX(), bottom);
			divider.draw(c);

		}
	}

	protected boolean shouldDrawDivider(int position, View view, RecyclerView parent) {
		RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
		if (holder instanceof AvatarHolder || holder instanceof AddFieldHolder) {
			return false;
		}

		// Called with i + 1, so this is the index of the next attached child.
		if (position > 0) {
			View nextView = parent.getChildAt(position);
			// Past the last child there is no view, so the last row still gets a divider.
			if (nextView != null) {
				RecyclerView.ViewHolder nextHolder = parent.getChildViewHolder(nextView);
				return !(nextHolder instanceof AddFieldHolder);
			}
		}

		return true;
	}

}
