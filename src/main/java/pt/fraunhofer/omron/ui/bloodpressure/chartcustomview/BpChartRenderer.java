/*
 * Draws blood pressure measures on the generic chart thread, one vertical marker per measure.
 * Values map to screen rows through 20-unit sections counted down from above the largest systolic
 * value. The value range comes from the lowest diastolic and the highest systolic reading. Each
 * item carries an animation state in states: 0 becomes 1 on the next frame, 1 grows a circle over
 * a 500 ms span, 2 spreads systolic and diastolic markers out from the midpoint over a 1000 ms
 * span, and 3 keeps drawing the spread markers.
 */
package pt.fraunhofer.omron.ui.bloodpressure.chartcustomview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Locale;

import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartRenderThread;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartUtils;

public class BpChartRenderer extends ChartRenderThread<IBloodPressureMeasure> {

    public BpChartRenderer(Context context, SurfaceHolder holder) {
        super(context, holder);
    }

    @Override
    protected void layoutItems() {

        // Section size in value units; formatLabel subtracts it once per label index.
        this.step = 20;
    }

    @Override
    protected void prepareItems() {

        // Needs at least one item, since indexes 0 and size-1 are read; with a single item both
        // labels show the same date.
        firstLabel = dateFormat.format(items.get(0).getMeasureTimestamp());
        lastLabel = dateFormat.format(items.get(items.size() - 1).getMeasureTimestamp());
    }

    @Override
    protected int valueToY(double value) {
        // Worked case with value 125, maxValue 140 and sectionHeight 80: stepHeight is 20 - 5 = 15
        // and stepOffset is 80 - 60 = 20. startValue is 180, so the loop first matches at ii = 3
        // (125 >= 120), giving headerHeight + 240 - 20.
        int stepHeight = (int) (20.0F - (int) (value % 20.0));
        int stepOffset = (int) (sectionHeight - stepHeight * sectionHeight / 20.0F);

        // Top boundary rounds maxValue down to a multiple of 20 and adds two sections, e.g. 147
        // becomes 180.
        int startValue = (int) (maxValue - (maxValue % 20.0) + 40.0);
        for (int ii = 0; ii < sectionCount; ii++)
            if (value >= startValue - (ii * 20))
                return ((int) (headerHeight + ii * sectionHeight - stepOffset));

        // Reached when value lies below every one of the sectionCount boundaries.
        return 0;
    }

    @Override
    protected boolean hitTest(int x, int y, int i) {
        // Hit box spans 2 radii either side of the item's x, and vertically from the systolic row
        // to the diastolic row, each widened by 2 radii; it relies on systolic mapping above
        // diastolic.
        return x >= xPositions.get(i) - 2 * circleRadius && x <= xPositions.get(i) + 2 * circleRadius
                && y >= valueToY(items.get(i).getSystolicVal()) - 2 * circleRadius && y <= valueToY(items.get(i).getDiastolicVal()) + 2 * circleRadius;
    }

    @Override
    protected int getItemY(int i) {
        return valueToY(items.get(i).getSystolicVal());
    }

    @Override
    protected double computeMin(List<IBloodPressureMeasure> list) {
        // An empty list leaves Integer.MAX_VALUE as the minimum.
        int min = Integer.MAX_VALUE;
        for (IBloodPressureMeasure e : list)
            if (min > e.getDiastolicVal())
                min = e.getDiastolicVal();
        return min;
    }

    @Override
    protected double computeMax(List<IBloodPressureMeasure> list) {
        // An empty list yields 0.
        short max = 0;
        for (IBloodPressureMeasure e : list)
            if (max < e.getSystolicVal())
                max = e.getSystolicVal();
        return max;
    }

    @Override
    protected String formatLabel(int idx, double value, float x) {
        // With step 20, value 180 and idx 2 give "140".
        return String.format(Locale.US, "%d", (int) (value - (idx * step)));
    }

    @Override
    protected void drawContent(final Canvas canvas) {
        for (int ii = 0; ii < items.size(); ii++) {
            // Start times are staggered: item ii gets a timestamp ii * 300 ms ahead of now, so
            // item 2 is 600 ms ahead.
            if (states.get(ii) == 0) {
                //Not Initialised
                elapsedTimes[ii] = 0;
                states.set(ii, 1);
                timestamps.set(ii, System.currentTimeMillis() + ii * 300);

            }

            // Negative elapsed times are clamped to 0 before any drawing.
            if (elapsedTimes[ii] < 0) {
                elapsedTimes[ii] = 0;
            }

        }

        for (int ii = 0; ii < items.size(); ii++) {
            final IBloodPressureMeasure item = items.get(ii);
            // Midpoint uses integer division, e.g. 121 and 80 give 100; both animations are drawn
            // around this row.
            int yPos = valueToY((item.getSystolicVal() + item.getDiastolicVal()) / 2);
            if (states.get(ii) == 1) {
                drawPulse(canvas, ii, yPos);
            } else if (states.get(ii) == 2 || states.get(ii) == 3) {
                drawRipple(canvas, ii, yPos);
            }
        }
    }

    private void drawPulse(Canvas canvas, int i, int yPos) {
        // At 500 ms the item moves to state 2 with a timestamp 1000 ms ahead, and elapsed is
        // pinned at 500 so this frame draws at the end of the 500 ms span.
        if (elapsedTimes[i] >= 500) {
            timestamps.set(i, System.currentTimeMillis() + 1000);
            states.set(i, 2);
            elapsedTimes[i] = 500;
        }
        canvas.drawCircle(xPositions.get(i), yPos, ChartUtils.getEllipseY(elapsedTimes[i], 0, circleRadius, 500), borderPaint);
    }

    private void drawRipple(Canvas canvas, int i, int yPos) {
        int yPosSystolic = valueToY(items.get(i).getSystolicVal());
        int yPosDiastolic = valueToY(items.get(i).getDiastolicVal());

        // Clamped to the end of the 1000 ms span so the markers are placed from that end point.
        if (elapsedTimes[i] > 1000) {
            elapsedTimes[i] = 1000;
        }

        // The selected item is drawn with lightPaint, all others with borderPaint.
        final Paint circlePaint = (i == selectedIndex) ? lightPaint : borderPaint;

        //Systolic
        canvas.drawCircle(xPositions.get(i), ChartUtils.getEllipseY(elapsedTimes[i], yPos, yPosSystolic - yPos, 1000), circleRadius, circlePaint);
        canvas.drawLine(xPositions.get(i), yPos, xPositions.get(i), ChartUtils.getEllipseY(elapsedTimes[i], yPos, yPosSystolic - yPos, 1000), circlePaint);

        //Diastolic
        canvas.drawCircle(xPositions.get(i), ChartUtils.getEllipseY(elapsedTimes[i], yPos, yPosDiastolic - yPos, 1000), circleRadius, circlePaint);
        canvas.drawLine(xPositions.get(i), yPos, xPositions.get(i), ChartUtils.getEllipseY(elapsedTimes[i], yPos, yPosDiastolic - yPos, 1000), circlePaint);

        // The move to state 3 happens once the clamp has pinned elapsed at exactly 1000.
        if (elapsedTimes[i] == 1000 && states.get(i) == 2) {
            states.set(i, 3);
        }
    }

}
