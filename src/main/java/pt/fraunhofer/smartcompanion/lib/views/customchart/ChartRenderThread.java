/*
 * Draws a navigable chart frame by frame on a SurfaceHolder, leaving the plotted items to
 * subclasses. setData trims the list, resets the per-item state, asks the subclass to prepare and
 * lay out the items, and derives the horizontal grid sections and their value labels. The run loop
 * then draws, in order, the background grid, the header bar with its navigation line and back and
 * next buttons, and the subclass content. setData and each frame lock on the holder, so the data
 * is never swapped in the middle of a frame. Touches from the UI thread are turned into press
 * states, button clicks and tooltip show or hide calls on the callback.
 */
package pt.fraunhofer.smartcompanion.lib.views.customchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public abstract class ChartRenderThread<T> extends Thread {

    protected Paint borderPaint;
    private Paint gridPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint highlightPaint;
    private Paint darkPaint;
    private final SurfaceHolder holder;
    private Bitmap nextIcon;
    private Bitmap backIcon;
    /**
     * Unlike the other fields, this is written from the UI thread and read by the render loop,
     * hence volatile.
     */
    private static final String LOG_TAG = "a";
    protected Paint lightPaint;
    private List<String> xLabels;
    private final Context context;
    protected List<T> items;
    private float labelWidth;
    protected SimpleDateFormat dateFormat;
    protected double minValue;
    protected double maxValue;
    private float buttonRadius;
    private float midNavRadius;
    protected float circleRadius;
    protected String firstLabel;
    protected String lastLabel;

    protected int headerHeight = 0;

    protected int sectionHeight = 0;

    private boolean showBack;
    private boolean showNext;
    private int backButtonX;
    private int nextButtonX;

    protected List<Long> timestamps;
    protected long[] elapsedTimes;
    protected List<Integer> states;

    private boolean[] buttonPressed = new boolean[]{false, false};

    protected int sectionCount = 0;

    protected float step = 0;
    private float labelHeight;

    protected int selectedIndex = -1;

    protected List<Integer> xPositions;

    private int previousSelected = -1;

    private ChartCallback<T> callback;
    /**
     * Unlike the other fields, this is written from the UI thread and read by the render loop,
     * hence volatile.
     */
    private volatile boolean running = true;
    private boolean paused = false;
    /**
     * Set when the item count changes, so that xPositions is rebuilt on the next frame.
     */
    private boolean needsLayout = true;
    private boolean pauseNotified = false;

    protected ChartRenderThread(Context context, SurfaceHolder holder) {
        this.context = context;
        this.holder = holder;
        initPaints();
    }

    public void setListener(ChartCallback<T> listener) {
        this.callback = listener;
    }

    private void initPaints() {

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.negative_dialog_border));
        borderPaint.setStrokeWidth(6f);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(ContextCompat.getColor(context, R.color.negative_dialog_border));

        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setColor(ContextCompat.getColor(context, R.color.light_primary_color));
        lightPaint.setStrokeWidth(6f);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.background_color));
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_color));
        textPaint.setTextSize(ChartUtils.spToPx(context, 15));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.primary_color));
        fillPaint.setStyle(Paint.Style.FILL);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setStrokeWidth(1);
        highlightPaint.setTextSize(ChartUtils.spToPx(context, 12));

        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        highlightPaint.setColorFilter(filter);

        darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int darkColor = ContextCompat.getColor(context, R.color.dark_primary_color);
        darkPaint.setColor(darkColor);
        filter = new PorterDuffColorFilter(darkColor, PorterDuff.Mode.SRC_ATOP);
        darkPaint.setColorFilter(filter);

        // Dimension sizes are diameters, so each is halved to give a radius.
        circleRadius = ChartUtils.getDimensionPixelSize(context, R.dimen.omron_circle_size) / 2;

        buttonRadius = ChartUtils.getDimensionPixelSize(context, R.dimen.round_button_size) / 2;
        midNavRadius = ChartUtils.getDimensionPixelSize(context, R.dimen.omron_circle_mid_nav_size) / 2;

        dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
    }

    @Override
    public void run() {
        // When lockCanvas returns null, because the surface is not ready, the loop simply tries
        // again.
        while (running) {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas(null);
                // Shares this lock with setData, so a frame always sees one consistent data set.
                synchronized (holder) {
                    if (canvas != null)
                        drawFrame(canvas);
                }
            } finally {
                // Posting in finally releases the canvas even if a draw step throws.
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void drawFrame(Canvas canvas) {
        // running is checked again before each step, so a stop during the frame skips the rest of
        // it.
        if (!paused && running) {
            if (items != null && items.size() > 0) {

                if (canvas != null)
                    drawGrid(canvas);

                if (canvas != null && running)
                    drawButtons(canvas);

                if (canvas != null && running) {
                    updateElapsed();
                    drawContent(canvas);
                }
            }
        }
        // onPaused fires once per pause call, and only after a canvas could be locked.
        if (paused && !pauseNotified) {
            callback.onPaused();
            pauseNotified = true;

        }
    }


    private void drawGrid(Canvas canvas) {
        // The plot spans the middle five sevenths of the width and is split into n+1 slots. For a
        // width of 700 with 4 items: marginStart 100, dataWidth 500/5 = 100, giving x positions
        // 200, 300, 400 and 500.
        int marginStart = canvas.getWidth() / 7;
        int marginLength = 5 * canvas.getWidth() / 7;
        int dataWidth = marginLength / (items.size() + 1);

        if (needsLayout) {
            xPositions = new ArrayList<>();
            int size = items.size();
            for (int i = 0; i < size + 1; i++) {
                if (i >= size)
                    break;
                int x = (i + 1) * dataWidth + marginStart;
                xPositions.add(x);
            }
            needsLayout = false;
        }

        // headerHeight is still 0 on the first frame, so that first fill starts at the top of the
        // canvas.
        canvas.drawRect(0f, headerHeight, canvas.getWidth(), canvas.getHeight(), backgroundPaint);

        if (headerHeight == 0)
            headerHeight = ChartUtils.getDimensionPixelSize(context, R.dimen.header_height);

        if (sectionHeight == 0) {
            AppLog.logVerbose(LOG_TAG, "Recalculating mVerticalSectionHeight");
            // Cached until setData resets it to 0. For a height of 800, a header of 100 and 7
            // sections, each section is 100.
            sectionHeight = (canvas.getHeight() - headerHeight) / sectionCount;
        }

        // draw grid
        for (int i = 1; i < sectionCount; i++) {
            canvas.drawLine(marginStart, headerHeight + i * sectionHeight, canvas.getWidth(), headerHeight + i * sectionHeight, gridPaint);
        }
        // draw labels
        int xLabel = marginStart * 9 / 10;
        int j = 0;
        for (String label : xLabels) {
            // Labels end just left of the plot area and sit on each grid line, shifted down by
            // half the label height so they are centred on it.
            canvas.drawText(label, xLabel - labelWidth, headerHeight + sectionHeight * (j + 1) + labelHeight / 2f, textPaint);
            j++;
        }
    }

    private void drawButtons(Canvas canvas) {
        canvas.drawRect(0f, 0f, canvas.getWidth(), headerHeight, fillPaint);
        // draw navigation line and circles
        float startNavX = xPositions.get(0);
        float offsetY = headerHeight / 2;
        // A line links the first and last item positions at mid-header height, with a small circle
        // at each item.
        canvas.drawLine(startNavX, offsetY, xPositions.get(xPositions.size() - 1), headerHeight / 2, highlightPaint);
        for (int i = 0; i < xPositions.size(); i++) {
            canvas.drawCircle(xPositions.get(i), headerHeight / 2, midNavRadius, highlightPaint);
        }

        // The icons and button positions are computed once, on the first frame that has a layout.
        // With a first circle at 200 and a buttonRadius of 40, startSpace is 180 and backButtonX
        // is 90.
        if(backIcon == null) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_back);
            backIcon = ChartUtils.drawableToBitmap(drawable, 3 * (int) buttonRadius / 2, 3 * (int) buttonRadius / 2);
            int firstCircleX = xPositions.get(0);
            int startSpace = (int) (firstCircleX - (buttonRadius) / 2);
            backButtonX = startSpace / 2;
        }
        if(showBack) {
            // A pressed button swaps the circle and icon paints, showing inverted colours.
            canvas.drawCircle(backButtonX, headerHeight / 2, buttonRadius, buttonPressed[0] ? highlightPaint : darkPaint);
            canvas.drawBitmap(backIcon, backButtonX - (buttonRadius * 3f / 4f), headerHeight / 2 - (buttonRadius * 3f / 4f), buttonPressed[0] ? darkPaint : highlightPaint);
        }

        if(nextIcon == null) {
            int lastCircleX = xPositions.get(xPositions.size() - 1);
            // With a width of 700, a last circle at 500 and a radius of 40, endSpace is 220 and
            // nextButtonX is 610.
            int endSpace = (int) (canvas.getWidth() - lastCircleX + buttonRadius / 2);
            nextButtonX = lastCircleX + endSpace / 2;
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_next);
            nextIcon = ChartUtils.drawableToBitmap(drawable, 3 * (int) buttonRadius / 2, 3 * (int) buttonRadius / 2);
        }

        if(showNext) {
            canvas.drawCircle(nextButtonX, headerHeight / 2, buttonRadius, buttonPressed[1] ? highlightPaint : darkPaint);
            canvas.drawBitmap(nextIcon, nextButtonX - (buttonRadius * 3f / 4f), headerHeight / 2 - (buttonRadius * 3f / 4f), buttonPressed[1] ? darkPaint : highlightPaint);
        }
        drawLabels(canvas);
    }


    private void updateElapsed() {
        int size = states.size();
        // Sized from the state count, and grown when a larger data set arrives.
        if (elapsedTimes == null || elapsedTimes.length < size)
            elapsedTimes = new long[size];
        // timestamps start at 0 from setData, so elapsed equals now for any timestamp that has not
        // been filled in.
        long now = System.currentTimeMillis();
        for (int i = 0; i < size; i++) {
            elapsedTimes[i] = now - timestamps.get(i);
        }
    }

    public void setRunning(boolean run) {
        AppLog.logVerbose(LOG_TAG, "#setIsRunning(boolean) : " + run);
        int length = states.size();
        // Starting sets every state to 0 and clears the selection and the pause. Stopping marks
        // every state -1 and ends the run loop after the current frame.
        if (run) {
            for (int i = 0; i < length; i++) {
                states.set(i, 0);
            }

            selectedIndex = -1;
            previousSelected = -1;
            this.running = true;
            this.paused = false;
        } else {
            for (int i = 0; i < length; i++) {
                states.set(i, -1);
            }
            this.running = false;
        }
    }

    public void pause() {
        AppLog.logVerbose(LOG_TAG, "#pause()");
        paused = true;
        // Re-arms the one-time onPaused notification for this pause.
        pauseNotified = false;
    }

    public void setData(List<T> data, boolean showBack, boolean showNext) {
        synchronized (holder) {
        // The comparison uses the stored list, which may already be trimmed.
        if (this.items != null && data.size() != this.items.size()) {
            needsLayout = true;
        }

        this.items = data;
        int length = this.items.size();
        this.showNext = showNext;
        this.showBack = showBack;
        // The extremes come from the full list, before trimming.
        updateExtremes();
        // keep only the latest whole tens of items
        if (length > 10) {
            // Keeps the newest whole multiple of ten. For 23 items, remaining is 2, so the items
            // at indices 3 to 22 are kept, 20 in total. The states and timestamps lists below stay
            // sized to the untrimmed count.
            int remaining = length / 10;
            int itemsLessThanTen = remaining * 10;
            this.items = this.items.subList(length - itemsLessThanTen, length);
        }
        states = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            states.add(-1);
        }

        timestamps = new ArrayList<>(Collections.nCopies(length, 0l));

        prepareItems();

        layoutItems();

        // The span is rounded up to whole steps plus three extra sections. With min 60, max 137
        // and step 20: ceil(3.85) + 3 = 7 sections, giving 6 grid lines and 6 labels.
        sectionCount = (int) Math.ceil((maxValue - minValue) / step) + 3;

        // Forces drawGrid to recompute the section height for the new section count.
        sectionHeight = 0;

        double valueFromVerticalLine2;
        // This gives the value two steps above the step multiple at or below max. For a step of at
        // least 1, max 137 and step 20 give 137 - 17 + 40 = 160. For a step below 1, the values
        // are scaled by ten to use integer modulo: max 7.34 and step 0.5 give (73.4 - 3 + 10) / 10
        // = 8.04.
        if (step < 1)
            valueFromVerticalLine2 = (maxValue * 10 - ((int) (maxValue * 10) % (int) (step * 10)) + (2 * step * 10)) / 10;
        else
            valueFromVerticalLine2 = maxValue - (maxValue % step) + (2 * step);

        xLabels = new ArrayList<>();

        for (int i = 1; i < sectionCount; i++) {
            xLabels.add(formatLabel(i, valueFromVerticalLine2, step));
        }

        if (!xLabels.isEmpty()) {
            // Both metrics come from the first label only, and the height uses only its first
            // character.
            labelHeight = ChartUtils.measureTextHeight(xLabels.get(0), textPaint);
            labelWidth = ChartUtils.measureTextWidth(xLabels.get(0), textPaint);
        }

        setRunning(true);
        }

    }

    protected abstract double computeMin(List<T> data);

    protected abstract double computeMax(List<T> data);
    protected abstract int valueToY(double value);
    protected abstract int getItemY(int index);
    protected abstract String formatLabel(int count, double valueFromVerticalLine2, float step);
    protected abstract void layoutItems();

    protected abstract void drawContent(Canvas canvas);

    protected abstract boolean hitTest(int x, int y, int i);

    protected abstract void prepareItems();

    public void handleTouch(int x, int y, boolean pressed) {
        // Touches above headerHeight go to the navigation buttons, and the rest go to the items.
        if (y < headerHeight)
            handleButtonTouch(x, y, pressed);
        else
            handleItemTouch(x, y, pressed);

        // On release, both buttons show unpressed again. The selection is kept only while a
        // tooltip is open, which previousSelected records.
        if(!pressed) {
            buttonPressed[0] = buttonPressed[1] = false;
            if(previousSelected == -1) {
                selectedIndex = -1;
            }
        }
    }

    private void handleButtonTouch(int x, int y, boolean pressed) {
        if(showBack) {
            // The hit area is the square around the button circle. A back hit returns early, so it
            // wins if the two areas overlap.
            if (x > backButtonX - buttonRadius && x < backButtonX + buttonRadius) {
                if (y > headerHeight / 2 - buttonRadius && y < headerHeight / 2 + buttonRadius) {
                    buttonPressed[0] = pressed;
                    if (!pressed)
                        callback.onBackClicked();
                    return;
                }
            }
        }

        if(showNext) {
            if (x > nextButtonX - buttonRadius && x < nextButtonX + buttonRadius) {
                if (y > headerHeight / 2 - buttonRadius && y < headerHeight / 2 + buttonRadius) {
                    buttonPressed[1] = pressed;
                    if (!pressed)
                        callback.onNextClicked();
                }
            }
        }

    }

    private void handleItemTouch(int x, int y, boolean pressed) {
        boolean touched = false;
        // Only the first item that hitTest accepts is handled. A press selects it. A release on
        // the selected item opens its tooltip the first time and closes it the second time. The
        // tooltip is anchored at the item's x and one circle diameter above its y.
        for (int i = 0, size = items.size(); i < size; i++) {
            if (!hitTest(x, y, i))
                continue;
            touched = true;

            if (pressed) {
                selectedIndex = i;
            } else {
                if (selectedIndex == i) {
                    if (previousSelected == i) {
                        previousSelected = -1;
                        selectedIndex = -1;
                        callback.hideTooltip();
                    } else {
                        previousSelected = i;
                        callback.showTooltip(xPositions.get(i), getItemY(i) - (int) circleRadius * 2, items.get(i));
                    }
                }
            }
            break;
        }

        // Touching outside every item clears the selection and closes any tooltip.
        if (!touched) {
            selectedIndex = -1;
            previousSelected = -1;
            callback.hideTooltip();

        }
    }

    private void drawLabels(Canvas canvas) {
        // Both labels sit at 7/8 of the header height. firstLabel starts near the first circle,
        // and lastLabel ends near the last circle because its measured width is subtracted.
        canvas.drawText(firstLabel, xPositions.get(0) - buttonRadius / 2, headerHeight * 7 / 8, highlightPaint);
        if (items.size() > 1) {
            float offset = highlightPaint.measureText(lastLabel);
            String label = lastLabel;
            canvas.drawText(label, xPositions.get(xPositions.size() - 1) - offset + buttonRadius / 2, headerHeight * 7 / 8, highlightPaint);
        }
    }

    private void updateExtremes() {
        maxValue = computeMax(items);
        minValue = computeMin(items);
    }

}
