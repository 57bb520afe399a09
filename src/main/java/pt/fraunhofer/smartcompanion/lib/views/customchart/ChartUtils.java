/*
 * Holds static helpers for the chart code. They convert resource dimensions and sp text sizes to
 * pixels, measure text, rasterise drawables into bitmaps, and compute a point on an ellipse.
 */
package pt.fraunhofer.smartcompanion.lib.views.customchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ChartUtils {
    public static float measureTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }

    public static float measureTextHeight(String text, Paint paint) {
        Rect result = new Rect();
        // Measures only the first character, so text must be non-empty.
        paint.getTextBounds(text, 0, 1, result);
        return result.height();
    }

    public static int getDimensionPixelSize(Context context, int ID) {
        return context.getResources().getDimensionPixelSize(ID);
    }

    public static float spToPx(Context context, int sp) {
        return  context.getResources().getDisplayMetrics().scaledDensity * sp;
    }

    public static Bitmap drawableToBitmap (Drawable drawable, int height, int width) {
        // A BitmapDrawable returns its own bitmap at its own size, and the requested size is
        // ignored.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static float getEllipseY(float value, float to, float ra, float max) {
        // diff runs from -1 to 0 as value goes from 0 to max, so the result goes from 'to' up to
        // 'to + ra'. For value = max/2, the result is to + 0.866·ra. Values beyond 2·max give NaN.
        float diff = value / max - 1f;
        return  ra * (float) Math.sqrt(1f - diff * diff) + to;

    }

}
