package pt.fraunhofer.guide_me.navigation_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.medication.domain.image.ImageCodec;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * 
 * This class extends from a SurfaceView and draws an arrow rotated
 * towards the heading to the destination. <br>
 * The drawing is done by a separate {@link RenderThread}.
 * <br><br>
 * Example usage:
 * <pre> 
 * HeadingArrowView view = (HeadingArrowView) findViewById(...);
 * RenderThread renderThread = view.getThread();
 * renderThread.setTargetAngle(desiredAngle);
 * </pre>
 *
 */
public class HeadingArrowView extends SurfaceView implements SurfaceHolder.Callback {
 
    private static final String TAG = HeadingArrowView.class.getSimpleName(); 
 
    private RenderThread renderThread;
    

    public HeadingArrowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Transparent background on the canvas
        setZOrderOnTop(true);
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
                
        // Created here so that getThread() works before the surface exists.
        renderThread = new RenderThread(holder, context);
    }

    public RenderThread getThread()
    {
        return renderThread;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // do nothing
    } 
 
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // A finished Thread cannot be started again, so a recreated surface gets a new one. The
        // new thread starts with target angle 0 and the green arrow, and references taken earlier
        // from getThread() still point at the old thread.
        if (!renderThread.isAlive())
            renderThread = new RenderThread(holder, SmartCompanionApplication.getAppContext());
        
        // When the Surface is created, let's start drawing (thread
        // already set)
        renderThread.setRunning(true);
        
        try
        {
            // Throws IllegalThreadStateException if this thread was already started. The error is
            // logged, and the running flag was already set above.
            renderThread.start();
        }
        catch (IllegalThreadStateException e) {
            AppLog.logErrorWithTag(TAG, "Thread not starting: " + e.getMessage());
        }
        
        AppLog.logVerbose(TAG, "Heading Arrow: Surface Created");
    }
 
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        renderThread.setRunning(false);
        
        // We try to finish thread
        boolean retry = true;
        // Blocks until run() leaves its loop, so nothing draws to the surface after this returns.
        // An interrupt does not abort the wait; join is simply retried.
        while (retry){
            
            try{
                renderThread.join();
                retry = false;
            }
            catch (InterruptedException e){
                // we will try it again and again...
            	e.printStackTrace();
            }
        }
        
        AppLog.logVerbose(TAG, "Heading Arrow: Surface Destroyed");
    }
    
    /**
     *    The thread controlling the animation of the heading arrow.
     *
     *    It moves the current heading angle towards the target one by a
     *    step that depends on how far apart they are. When one angle is
     *    near 0 degrees and the other near 360 degrees, it rotates across
     *    0/360 degrees. When the current angle matches the target one, it
     *    stays idle, waiting for the next target angle.
     *
     */
    
    public class RenderThread extends Thread
    {
        // Cached arrow bitmap and its size
        private Bitmap arrowBitmap = null;
        private int bitmapWidth; 
        private int bitmapHeight;
        
        // Keeps the render loop going
        private volatile boolean running = false;
 
        private final SurfaceHolder holder;
        public final Context context;
        private final Paint paint;
        
        /**
         * Whole degrees. After a forward or backward step currentAngle is in 0..359.
         */
        private int targetAngle;
        private int currentAngle;
        /**
         * Degrees moved per frame, kept in 1..8 by updateStep.
         */
        private int step = 1;
        private boolean animating = false;
        /**
         * Starts true, so the first frame loads the arrow bitmap before drawing.
         */
        private boolean needsReload = true;
        
        private int arrowResId = R.drawable.ic_arrow_green;
 
        public RenderThread(SurfaceHolder surfaceHolder, Context context) {
            this.holder = surfaceHolder;
            this.context = context;
 
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }
        
        public void setRunning(boolean running) {
            this.running = running;
        }
        
 
        @Override
        public void run() 
        {
            Canvas canvas;
            while (running) {

                canvas = null;
                
                try {
                    // lockCanvas returns null while the surface is unavailable. drawArrow then
                    // throws, the exception is logged, and the finally block skips unlocking.
                    canvas = holder.lockCanvas(null);

                    synchronized (holder) 
                    {                     
                        if (needsReload)
                            loadArrowBitmap();

                        updateAngle();
                        drawArrow(canvas);                        
                    }               
                } 
                catch (Exception e) {
                    AppLog.logErrorWithTag(TAG, "HeadingArrow Error: " + e.getMessage());
                } 
                finally  {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (canvas != null) {                    
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        
        /**
         * Also caches the bitmap size, which drawArrow uses as the rotation pivot.
         */
        private synchronized void loadArrowBitmap() 
        {
            arrowBitmap = ImageCodec.loadDrawableBitmap(context, arrowResId);
            bitmapWidth = arrowBitmap.getWidth();
            bitmapHeight = arrowBitmap.getHeight();
            
            needsReload = false;
        }


        /**
         * Called from the sensor side on every magnetometer event. An unchanged id triggers no
         * reload, so the bitmap is only decoded when the colour really changes.
         */
        public void setArrowResource(int arrowResId) {
            
            if (arrowResId != this.arrowResId) {
                this.arrowResId = arrowResId;
                needsReload = true;
            }
        }


        /**
         * A new animation starts only when the target is more than 3 degrees away, so small jitter
         * does not move the arrow. Once started, it runs until both angles are exactly equal.
         */
        private void updateAngle() 
        {
            // Current animation done            
            if (currentAngle == targetAngle)
                animating = false;            
            
            // Check if a new animation is required
            if (animating || computeAngleDelta() > 3)
            {
                animating = true;
                updateStep();
                
                // forward increment
                if ( (targetAngle > currentAngle && (currentAngle > 60 || targetAngle < 300)) ||
                     (currentAngle >= 300 && targetAngle <= 60)) {
                    
                    // Reached when the target is ahead and no wrap is involved, or when current is
                    // 300 or more and target is 60 or less. For example, 350 toward 10 moves 350,
                    // 358, 4, 7, 8, 9, 10.
                    currentAngle += step;
                    if (currentAngle >= 360)
                        currentAngle -= 360;                    
                }
                // backward increment
                else {                                     
                    // Wraps only below 0, so currentAngle stays in 0..359.
                    currentAngle -= step;
                    if (currentAngle < 0)                        
                        currentAngle += 360;                    
                }

            }
        }

        
        /**
         * Half the remaining distance, clamped to 1..8 degrees; e.g. 20 degrees left gives 8, 6
         * left gives 3. Half never overshoots the target.
         */
        private void updateStep() 
        {
            // increment depends on how far we are
            step = computeAngleDelta()/2;

            if (step < 1)
                step = 1;
            else if (step > 8)
                step = 8;
        }

        
        /**
         * Adds 360 only when one angle is 60 or less and the other is 300 or more. So 10 and 350
         * give 20, but 100 and 350 give 250.
         */
        private int computeAngleDelta() 
        {
            int deltaCurrent = currentAngle;
            int deltaTarget = targetAngle;
            int res = 0;
            
            // comparing would be easier if one 
            // of these angles is not near 0
            if (currentAngle <= 60 && targetAngle >= 300) {
                deltaCurrent += 360;
            } 
            else if (currentAngle >= 300 && targetAngle <= 60) {
                deltaTarget += 360;
            }
            
            res = Math.abs(deltaTarget - deltaCurrent);
            
            return res;
        }


        private void drawArrow(Canvas canvas) 
        {                   
            // Compute bg color        
            canvas.drawColor(getResources().getColor(R.color.background_color));
            
            canvas.save();
            // Rotate the image
            float pivotX = bitmapWidth/2.0f;
            float pivotY = bitmapHeight/2.0f;
            // The bitmap is drawn at the top-left corner, so the pivot is the bitmap's centre, not
            // the canvas's.
            canvas.rotate(currentAngle, pivotX, pivotY);
                    
            canvas.drawBitmap(arrowBitmap, 0, 0, paint);
            // To restore so that for the next iteration we have a default Canvas orientation
            canvas.restore();
        }

 
        public void setTargetAngle(int targetAngle) 
        {
            // Expected in 0..359 degrees; the wrap handling in updateAngle and computeAngleDelta
            // assumes that range.
            this.targetAngle = targetAngle;
        }
    }
}
