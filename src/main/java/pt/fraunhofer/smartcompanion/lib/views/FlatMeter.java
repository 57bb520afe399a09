/*
 * Shows a full-circle or three-quarter-circle meter built from a fixed background ProgressBar and
 * a foreground one, plus an image and an optional numeric label. The constructors inflate the
 * layout first and then read the XML attributes, which write into those inflated views. Each
 * progress value, whether from XML, setProgress or animateProgress, is multiplied by
 * progressScale. On a three-quarter arc that caps the fill at 75 of the bar's range, the same
 * value the background track is set to. onMeasure keeps both bars square and rotates them to suit
 * the arc type.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pt.fraunhofer.smartcompanion.lib.R;

public class FlatMeter extends RelativeLayout {
	
	private static final String TAG = FlatMeter.class.getSimpleName();

    private TextView valueLabel;
    private ImageView image;

    private ProgressBar progressBar;
    private ProgressBar progressBarBackground;
    
    private LinearLayout meterLabel;
    
    /**
     * Holds the scaled value last applied, not the caller's input.
     */
    private int progress;
    
    /**
     * 1 for a full circle and 0.75 otherwise; fixed once the attributes are read.
     */
    private float progressScale;
    private boolean fullCircle;

    public FlatMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run first, because initAttributes writes into progressBar,
        // progressBarBackground and image.
        initViews(context);
        initAttributes(context, attrs, 0);
    }

    public FlatMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        initAttributes(context, attrs, defStyle);
	}

	private void initAttributes(Context context, AttributeSet attrSet, int defStyle) {

        TypedArray typedArray = context.obtainStyledAttributes(attrSet,
        		R.styleable.Meter, defStyle, 0);

        progress = typedArray.getInteger(R.styleable.Meter_progress, 0);
        fullCircle = typedArray.getBoolean(R.styleable.Meter_isFullCircle, false);

        int imageId = typedArray.getResourceId(R.styleable.Meter_img, 0);

        if (fullCircle) {
        	progressScale = 1f;
        } else {
        	progressScale = .75f;
        }
        
        // XML progress 80 on a three-quarter meter gives 60; the cast truncates, so 85 gives 63.
        progress = (int) (progress * progressScale);
        progressBar.setProgress(progress);
    	// The background shows the whole track: 75 for a three-quarter meter and 100 for a full
    	// circle.
    	progressBarBackground.setProgress((int) (100 * progressScale));
        
        if (imageId != 0) {
            image.setImageDrawable(ContextCompat.getDrawable(context, imageId));
        }

        // Recycled after the last read; the array must not be touched afterwards.
        typedArray.recycle();

    }
	
	 public void applyNegativeDrawable() {
		 progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.semi_circular_progressbar_negative));
	    }

    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(R.layout.flat_meter, this, true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarBackground = (ProgressBar) findViewById(R.id.progressBarBackground);
        
        valueLabel = (TextView) findViewById(R.id.value_label);
        meterLabel = (LinearLayout) findViewById(R.id.meter_label);
        image = (ImageView) findViewById(R.id.img);

    }

    /**
     * Animates the progress bar from 0 to the given progress (capped at 100,
     * then scaled to the meter's arc).
     * 
     * @param duration
     * @param progress
     */
	public void animateProgress(int duration, int progress) {
    	// Values above 100 are capped before scaling, so 150 on a three-quarter meter animates to
    	// 75.
    	progress = progress > 100 ? 100 : progress;
    	this.progress = (int) (progress * progressScale);
        // Animates the ProgressBar's progress property starting from 0 on every call, not from the
        // current value.
        ObjectAnimator progressActivityMid = ObjectAnimator.ofInt(progressBar,
                "progress", 0, this.progress);
        progressActivityMid.setDuration(duration);
        progressActivityMid.setInterpolator(new AccelerateDecelerateInterpolator());
        progressActivityMid.start();
    }

    public void setProgress(int progress) {
    	this.progress = progress;
    	// Scaled with truncation like the XML value, so 40 on a three-quarter meter shows 30.
    	this.progress = (int) (this.progress * progressScale);
        progressBar.setProgress(this.progress);
    }

    public void setTintedDrawable(Drawable drawable, int colorID, Context context) {
    	image.setImageDrawable(drawable);
    	// colorID is a color resource id, resolved through the given context and applied as a
    	// color filter over the image.
    	image.setColorFilter(ContextCompat.getColor(context, colorID));
    }
    
    public void setDrawable(Drawable drawable) {
    	image.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the smaller of the two spec sizes; a 300 by 200 spec gives 200 for both
        // bars.
        int minimumSide = View.MeasureSpec.getSize(widthMeasureSpec);
        
        if (View.MeasureSpec.getSize(heightMeasureSpec) < minimumSide){
        	minimumSide = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        // Layout params are set before super.onMeasure so the children are measured at the square
        // size.
        progressBar.getLayoutParams().height = minimumSide;
        progressBar.getLayoutParams().width = minimumSide;

        progressBarBackground.getLayoutParams().height = minimumSide;
        progressBarBackground.getLayoutParams().width = minimumSide;
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Rotation 135 for the three-quarter arc and 90 for the full circle sets where both bars'
        // arcs start.
        if (!fullCircle){
        	progressBarBackground.setRotation(135);
        	progressBar.setRotation(135);
        }else{
        	progressBarBackground.setRotation(90);
        	progressBar.setRotation(90);
        }
    }
    
    public void setValueLabel(int value){
    	valueLabel.setText(String.valueOf(value));
    	// Makes the label container visible along with the new value.
    	meterLabel.setVisibility(View.VISIBLE);
    }
}
