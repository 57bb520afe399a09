/*
 * Hosts a data chart on a SurfaceView whose drawing runs on a separate ChartRenderThread built by
 * the subclass. The view owns the thread's life: it creates the thread, starts it on the first
 * setValues call, stops and joins it when the surface is destroyed, and replaces it if the surface
 * comes back after the thread has ended. Touches are forwarded to the thread only while data is
 * present.
 */
package pt.fraunhofer.smartcompanion.lib.views.customchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public abstract class ChartCustomView<T> extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    private static final String LOG_TAG = "ChartCustomView";
    private List<T> values;
    private ChartRenderThread<T> renderThread;
    private boolean threadRunning = false;
    /**
     * Must be set before the surface is created, because surfaceCreated calls onChartReady on it
     * without a null check.
     */
    private ChartCallback callback;

    public ChartCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppLog.logVerbose(LOG_TAG, "#constructor(context, attrs)");
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        renderThread = createRenderThread(holder);
        setOnTouchListener(this);
    }

    public void setCallback(ChartCallback callback) {
        this.callback = callback;
        renderThread.setListener(callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLog.logVerbose(LOG_TAG, "surfaceCreated(holder)");
        // A finished Thread cannot be started again, so a new one is built and values is cleared;
        // that makes the next setValues call start the new thread.
        if (renderThread.getState() == Thread.State.TERMINATED) {
            renderThread = createRenderThread(holder);
            renderThread.setListener(callback);
            values = null;
            AppLog.logVerbose(LOG_TAG, "Creating new AnimationThread");
        }
        // Clears the fresh surface to transparent before any data arrives, then tells the callback
        // the chart can take data.
        Canvas canvas = holder.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT);
        holder.unlockCanvasAndPost(canvas);
        callback.onChartReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop and then joins, retrying on interrupt until the render thread has really
        // ended, so it never draws on a surface that is gone.
        if (threadRunning) {
            boolean retry = true;
            renderThread.setRunning(false);
            while (retry) {
                Log.d(LOG_TAG, "surfaceDestroyed: running");
                try {
                    renderThread.join();
                    AppLog.logVerbose(LOG_TAG, "Destroyed Thread!");
                    retry = false;
                    threadRunning = false;
                } catch (InterruptedException e) {
                    AppLog.logVerbose(LOG_TAG, "Failed to destroy the Thread. Retrying");
                }
            }
        }
    }

    public void releaseThread() {
        // The holder argument is not used by surfaceDestroyed, so null is passed.
        surfaceDestroyed(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (values != null && values.size() > 0) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                renderThread.handleTouch((int) event.getX(), (int) event.getY(), false);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                renderThread.handleTouch((int) event.getX(), (int) event.getY(), true);
            }
        }
        // Every event is consumed so that the ACTION_UP belonging to a handled ACTION_DOWN is
        // still delivered here.
        return true;
    }


    public void setValues(List<T> values, boolean showBack, boolean showNext) {
        boolean started;
        // A null previous list means the thread has not been started yet; later calls only swap
        // the data.
        started = this.values != null;
        this.values = values;
        AppLog.logVerbose(LOG_TAG, "#setLst(list)");
        renderThread.setData(this.values, showBack, showNext);
        if (!started) {
            renderThread.start();
            threadRunning = true;
        }
    }

    public void pauseRendering() {
        renderThread.pause();

    }

    protected abstract ChartRenderThread<T> createRenderThread(SurfaceHolder holder);

    public boolean isThreadAlive() {
        AppLog.logDebugWithTag(LOG_TAG, "Is Thread alive? " + threadRunning);
        return threadRunning;
    }
}
