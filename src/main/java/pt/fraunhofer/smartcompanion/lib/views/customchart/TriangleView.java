/*
 * Fills a downward-pointing triangle whose base spans the top edge of the view and whose apex sits
 * at the bottom centre.
 */
package pt.fraunhofer.smartcompanion.lib.views.customchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import pt.fraunhofer.smartcompanion.lib.R;

public class TriangleView extends View {

    private Path path;
    private Paint fillPaint;

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawing();
    }

    private void initDrawing() {
        path = new Path();
        fillPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is rebuilt on every draw from the current size, so it follows layout changes.
        // The colour is read from the resource on each draw.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() / 2, getHeight());
        path.close();
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.medium_background_color));

        canvas.drawPath(path, fillPaint);
    }

}
