/*
 * Render thread that draws the weight chart. All weights pass through the bridge's unit conversion
 * before min, max, y position or hit testing use them. layoutItems picks a grid step from the
 * value range, and valueToY maps a value onto the grid sections below the header. drawContent
 * animates the items in turn through the inherited states list: 1 is a growing dot, 2 is a line
 * growing toward the next item, and 3 is finished. Ending state 2 starts the next item at state 1,
 * so the chart draws left to right.
 */
package pt.fraunhofer.omron.ui.scale.chartcustomview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Locale;

import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.domain.NavigationHelper;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartRenderThread;
import pt.fraunhofer.smartcompanion.lib.views.customchart.ChartUtils;

public class WeightChartRenderer extends ChartRenderThread<IWeightMeasure> {
    private NavigationHelper unitConverter;

    public WeightChartRenderer(Context context, SurfaceHolder surfaceHolder) {
        super(context, surfaceHolder);
        unitConverter = OmronRegistry.getInstance().getBridge();
    }

    @Override
    protected void layoutItems() {

        // The step grows with the converted range. For example, min 70.2 and max 72.9 give a range
        // of 2.7, which is under 4, so the step is 0.5. A range of 0.5 gives 0.1, and a range of
        // 30 gives 5.
        if (maxValue - minValue < 0.8f) {
            step = 0.1f;
        } else if (maxValue - minValue < 4) {
            step = 0.5f;
        } else if (maxValue - minValue < 8) {
            step = 1f;
        } else if (maxValue - minValue < 40) {
            step = 5f;
        } else {
            step = 10f;
        }

    }

    @Override
    protected void prepareItems() {

        // items must not be empty here, since index 0 is read. The labels are the dates of the
        // first and last items.
        firstLabel = dateFormat.format(items.get(0).getMeasureTimestamp());
        lastLabel = dateFormat.format(items.get(items.size() - 1).getMeasureTimestamp());
    }


    @Override
    protected int valueToY(double value) {

        // Works in tenths so the step becomes a whole number. For example, 72.3 with step 0.5
        // gives 723, a remainder of 723 % 5 = 3, and differenceToCorrect = sectionHeight -
        // 2*sectionHeight/5, which is 3/5 of a section.
        double selectValue = value * 10;
        int remainder = (int) (selectValue % (step * 10));
        int differenceToCorrect = sectionHeight - ((int) (step * 10) - remainder) * sectionHeight / (int) (step * 10);
        // Top grid line in tenths is the max rounded down to a step, plus two steps. For example,
        // max 72.9 with step 0.5 gives 729 - 4 + 10 = 735, which is 73.5.
        int maxSectorValue = (int) (maxValue * 10 - maxValue * 10 % (step * 10) + step * 20);

        for (int i = 0; i < sectionCount; i++) {
            int correctedMaxValueY = maxSectorValue - (int) (i * 10 * step);
            if ((int) selectValue >= correctedMaxValueY) return headerHeight + i * sectionHeight - differenceToCorrect;
        }
        // A value below every grid line gets 0, the top of the surface.
        return 0;
    }

    @Override
    protected boolean hitTest(int x, int y, int index) {
        // The hit box is a square four radii wide around the point, using the same converted value
        // and valueToY as the drawing.
        double value = unitConverter.convertWeight(items.get(index).getWeight());

        return ((x >= xPositions.get(index) - circleRadius * 2) && (x <= xPositions.get(index) + circleRadius * 2)) &&
                ((y >= valueToY(value) - circleRadius * 2) && (y <= valueToY(value) + circleRadius * 2));
    }


    @Override
    protected int getItemY(int index) {
        return valueToY(unitConverter.convertWeight(items.get(index).getWeight()));
    }

    @Override
    protected double computeMin(List<IWeightMeasure> list) {
        // Starting from Integer.MAX_VALUE lets any converted weight replace it; an empty list
        // returns that start value.
        double value = Integer.MAX_VALUE;

        for (IWeightMeasure item : list) {
            if (value > unitConverter.convertWeight(item.getWeight())) {
                value = unitConverter.convertWeight(item.getWeight());
            }
        }
        return value;
    }

    @Override
    protected double computeMax(List<IWeightMeasure> list) {
        // Starting from 0 means the result is never negative; an empty list returns 0.
        double value = 0;

        for (IWeightMeasure item : list) {
            if (value < unitConverter.convertWeight(item.getWeight())) {
                value = unitConverter.convertWeight(item.getWeight());
            }

        }
        return value;
    }

    @Override
    protected String formatLabel(int i, double value, float step) {
        // The parameter step picks whole or one-decimal labels, while the subtraction uses the
        // field this.step. For example, value 73.5, step 0.5 and i=2 give "72.5".
        if (step >= 1) {
            return String.format(Locale.US, "%d", (int) (value - i * this.step));
        } else {
            return String.format(Locale.US, "%.1f", value - i * this.step);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Starts the chain once: item 0 enters state 1 with its timer at 0 and a fresh timestamp.
        if (states.get(0) == 0) {
            elapsedTimes[0] = 0L;
            states.set(0, 1);
            timestamps.set(0, System.currentTimeMillis());
        }

        for (int i = 0; i < items.size(); i++) {
            // Negative elapsed times are clamped to 0 before drawing.
            if (elapsedTimes[i] < 0) {
                elapsedTimes[i] = 0;
            }

            if (states.get(i) == 1) {
                drawAnimatedPoint(canvas, i);
            } else if (states.get(i) == 2 || states.get(i) == 3) {
                drawSegment(canvas, i);
            }
        }
    }


    private void drawAnimatedPoint(Canvas canvas, int index) {
        // Once 500 ms have passed, the dot is full size. The item moves to state 2 with a new
        // timestamp so its line animation starts from zero.
        if (elapsedTimes[index] >= 500L) {
            timestamps.set(index, System.currentTimeMillis());
            states.set(index, 2);
            elapsedTimes[index] = 500L;
        }
        // The radius comes from getEllipseY with start 0, span circleRadius and a 500 ms duration.
        canvas.drawCircle(
                xPositions.get(index),
                valueToY(unitConverter.convertWeight(items.get(index).getWeight())),
                ChartUtils.getEllipseY(elapsedTimes[index], 0,
                        circleRadius, 500f),
                borderPaint);
    }

    private void drawSegment(Canvas canvas, int index) {
        if (elapsedTimes[index] > 500L) {
            elapsedTimes[index] = 500L;
        }

        // Only the dot shows selection through lightPaint; the line always uses borderPaint.
        Paint paint = index == selectedIndex ? lightPaint : borderPaint;

        int baseY = valueToY(unitConverter.convertWeight(items.get(index).getWeight()));

        // The last item has no line. The line's end moves from this point toward the next item's x
        // and y, with both spans passed to getEllipseY over 500 ms.
        if (index != items.size() - 1) {
            canvas.drawLine(xPositions.get(index), baseY, ChartUtils.getEllipseY(
                            elapsedTimes[index], xPositions.get(index),
                            xPositions.get(index + 1) - xPositions.get(index),
                            500f),
                    ChartUtils.getEllipseY(elapsedTimes[index], baseY,
                            valueToY(unitConverter.convertWeight(items.get(index + 1).getWeight())) - baseY, 500f), // Y
                    borderPaint);
        }

        // Happens once per item: finishing the line in state 2 starts the next item at state 1 and
        // sets this one to 3, so the hand-off is not repeated.
        if (elapsedTimes[index] == 500L && states.get(index) == 2) {
            if (index != items.size() - 1) {
                elapsedTimes[index + 1] = 0;
                states.set(index + 1, 1);
                timestamps.set(index + 1, System.currentTimeMillis());
            }
            states.set(index, 3);
        }

        // The dot is drawn after the line so it sits on top.
        canvas.drawCircle(xPositions.get(index), baseY, circleRadius, paint);

    }
}
