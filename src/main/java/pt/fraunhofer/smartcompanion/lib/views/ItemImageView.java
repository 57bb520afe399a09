/*
 * Image view that, when marked as a video item, draws a full-size overlay and a centred play icon
 * over its image. The overlay bounds follow the view size from onSizeChanged, and the icon bounds
 * are recomputed in onMeasure. onDraw uses both after the image has been drawn.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import pt.fraunhofer.smartcompanion.lib.R;

/**
 * This ImageView displays a Video icon if this is a video item or a photo otherwise. The icon is
 * shown in center of the view (this view should fill the parent frame).
 */
public class ItemImageView extends ImageView {

    private boolean videoItem;
    /**
     * Covers the whole view and is set from onSizeChanged; the overlay is stretched to fill it.
     */
    private final Rect contentBounds = new Rect();
    private final Rect iconBounds = new Rect();
    private Drawable playIcon;
    private Drawable overlayDrawable;

    public ItemImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        videoItem = false;
        playIcon = ContextCompat.getDrawable(context, R.drawable.ic_play);
        overlayDrawable = ContextCompat.getDrawable(context, R.drawable.touchable_overlay_background);
    }

    public void setVideoItem(final boolean isVideoItem) {
        videoItem = isVideoItem;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int iconWidth = playIcon.getIntrinsicWidth();
        final int iconHeight = playIcon.getIntrinsicHeight();
        // Centres the icon at its intrinsic size: a 200×100 view with a 48×48 icon gives left 76
        // and top 26, so the icon spans 76 to 124 across and 26 to 74 down.
        final int left = getMeasuredWidth() / 2 - iconWidth / 2;
        final int top = getMeasuredHeight() / 2 - iconHeight / 2;

        iconBounds.set(left, top, left + iconWidth, top + iconHeight);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Both drawables go on top of the image that super.onDraw just drew; for photos nothing is
        // added.
        if (videoItem) {
            overlayDrawable.setBounds(contentBounds);
            overlayDrawable.draw(canvas);

            playIcon.setBounds(iconBounds);
            playIcon.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        contentBounds.set(0,0, w, h);
    }

    @Override
    public ScaleType getScaleType() {
        // Always reports CENTER_INSIDE, whatever scale type was set.
        return ScaleType.CENTER_INSIDE;
    }
}
